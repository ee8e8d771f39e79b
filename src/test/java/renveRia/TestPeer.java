package renveRia;

import renveRia.network.NetworkProtocol;
import renveRia.server.Server;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * Starts the real Server on a free local port, and talks to it as a client does, line by line.
 */
public class TestPeer {
    private final BufferedWriter writer;
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    public final List<String> seen = new ArrayList<>(); // every line that await took
    public final String name;

    /**
     * Port 0 lets the system pick a free port. Binding happens before the thread starts, so
     * clients that connect right after the return wait in the backlog and are not refused.
     */
    public static int startServer() throws IOException {
        ServerSocket serverSocket = new ServerSocket(0);
        Thread serverThread = new Thread(() -> new Server(serverSocket).startServer());
        // As a daemon, the still-running server does not keep the test JVM alive.
        serverThread.setDaemon(true);
        serverThread.start();
        return serverSocket.getLocalPort();
    }

    public TestPeer(int port, String username) throws Exception {
        Socket socket = new Socket("localhost", port);
        writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        // Lines are drained into the queue all the time, so nothing is lost while no await is
        // running.
        Thread readerThread = new Thread(() -> {
            try {
                for (String line; (line = reader.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
                // the socket closed
            }
        });
        readerThread.setDaemon(true);
        readerThread.start();
        // The server may give a different name, such as alice_001 when alice is taken, so name
        // comes from its reply and not from the argument.
        send("NAME", "sender", username);
        name = awaitType("NAME").get("name");
    }

    /** Sends a NetworkProtocol line with the type and the keys and values. */
    public void send(String type, String... keysAndValues) throws IOException {
        HashMap<String, String> msg = new HashMap<>();
        msg.put("type", type);
        // Keys and values must come in pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            msg.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        writer.write(NetworkProtocol.convertHashMapToString(msg));
        // The server reads line by line, so the newline ends the message and the flush sends it
        // now.
        writer.newLine();
        writer.flush();
    }

    /** Skips lines until one contains the text, and returns it; fails after five seconds. */
    public String await(String text) throws InterruptedException {
        // The deadline is fixed once, so the five seconds cover all skipped lines and not each
        // poll.
        long end = System.currentTimeMillis() + 5000;
        String line;
        do {
            // poll returns null once the time is up, and the assertion then fails.
            line = lines.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            assertNotNull(line, name + " got no line with: " + text);
            // Skipped lines are consumed and cannot be awaited again; seen keeps them for later
            // checks.
            seen.add(line);
        } while (!line.contains(text));
        return line;
    }

    /** Creates the lobby, or is told that it exists, and enters it. */
    public void enterLobby(String lobby) throws Exception {
        // CRLB is refused when the lobby exists, but JOIN works either way, so only JOIN's reply
        // is awaited.
        send("CRLB", "lobby", lobby);
        send("JOIN", "lobby", lobby);
        await("You entered lobby: " + lobby);
    }

    public HashMap<String, String> awaitType(String type) throws InterruptedException {
        // The trailing separator keeps a type from matching a longer type that starts with the
        // same letters.
        return NetworkProtocol.stringToHashMap(await("type:@@:" + type + ",@@,"));
    }

    /** Waits until game_scores.csv, which the server writes after the game's last message, holds the winner. */
    public static void awaitStoredWinner(String winner) throws Exception {
        // 50 tries of 100 ms give about five seconds.
        for (int i = 0; i < 50; i++) {
            // The trailing ", " keeps "al" from matching a line for "alx".
            if (Files.readAllLines(Path.of("game_scores.csv")).stream().anyMatch(line -> line.startsWith(winner + ", "))) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError(winner + " is not stored in game_scores.csv");
    }

    /** Asks for the player list until the player is listed in the lobby. */
    public void awaitPlayerIn(String player, String lobby) throws Exception {
        for (int i = 0; i < 50; i++) {
            // The list is asked for anew each try, since each answer is a snapshot.
            send("PLLS");
            // Wrapping the message in the entry separator makes each player°+°+°+lobby entry match
            // whole, so "gil" in "gilLobby" is not found by asking for "gi" in "gil".
            if (("°-°-°-" + awaitType("PLST").get("message") + "°-°-°-").contains("°-°-°-" + player + "°+°+°+" + lobby + "°-°-°-")) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError(player + " is not in " + lobby);
    }
}
