/*
 * Calls Main.main with bad arguments and checks the explanation it prints to the console.
 */
package renveRia.main;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * What Main answers when it can't start.
 */
class MainTest {

    private static String printedBy(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured and restored in finally, so a throwing main still gives System.out
        // back.
        System.setOut(new PrintStream(printed, true));
        try {
            Main.main(args);
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    void wrongStartsAreExplained() throws Exception {
        assertTrue(printedBy("player").contains("Invalid mode. Please provide 'server' or 'client' as the first parameter."));
        // With no arguments, Main reports the out-of-range index instead of failing.
        assertTrue(printedBy().contains("ArrayIndexOutOfBoundsException caught"));
        // The socket holds a free port open until the check ends, so the server Main tries to
        // start finds it taken.
        try (ServerSocket taken = new ServerSocket(0)) {
            int port = taken.getLocalPort();
            assertTrue(printedBy("server", String.valueOf(port))
                    .contains("Port " + port + " is already in use. Please choose a different port."));
        }
    }
}
