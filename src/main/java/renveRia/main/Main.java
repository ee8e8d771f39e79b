package renveRia.main;

import renveRia.client.Client;
import renveRia.server.Server;

import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.util.Scanner;

import javafx.application.Application;

/**
 * The Main class serves as the entry point of the Holsderkartenspiel application.
 * It handles the initialization and startup of either the server or client component
 * based on user input parameters.
 *
 *
 */
public class Main {
    public static String serverOrClient; //determines if the program runs as a server or a client.
    public static String hostAddress;
    public static int port;
    public static String username;

    /**
     * The main method is the entry point of the application.
     * It parses input arguments to decide whether to start the server or client.
     *
     * @param args Command-line arguments provided to the application.
     */
    public static void main(String[] args) {
        try {
            //The user can provide command-line arguments to specify whether the application runs as a server or client,
            // and ne client can provide its own username as an optional parameter.
            serverOrClient = args[0];
            // The third argument only names a client. A server, or a client given just two
            // arguments, takes the OS user name.
            if (serverOrClient.equals("client") && args.length > 2) {
                username = args[2].trim();
            } else{
                username = System.getProperty("user.name").trim();
            }

            if (serverOrClient.equals("server")) {
                // This local port shadows the static field, which stays 0 in server mode.
                int port = Integer.parseInt(args[1]);
                startServer(port);
            } else if (serverOrClient.equals("client")) {
                // Expects host:port, e.g. localhost:8080. Without a colon, hostAndPort[1] throws
                // ArrayIndexOutOfBoundsException, which is caught below.
                String[] hostAndPort = args[1].split(":");
                hostAddress = hostAndPort[0];
                port = Integer.parseInt(hostAndPort[1]);
                // Application.launch blocks until the GUI exits, so the console thread has to
                // start before it.
                startConsoleInputThread();
                startClientGUI();
            } else {
                System.out.println("Invalid mode. Please provide 'server' or 'client' as the first parameter.");
            }
        } catch (ArrayIndexOutOfBoundsException | IOException e) {
            System.out.println("ArrayIndexOutOfBoundsException caught");
        }
    }

    /**
     * Starts the server on the specified port.
     *
     * @param port The port number on which the server will listen for connections.
     */
    private static void startServer(int port) {
        ServerSocket serverSocket = null;
        try {
            serverSocket = new ServerSocket(port);
            Server server = new Server(serverSocket);
            server.startServer();
        } catch (BindException e) {
            System.out.println("Port " + port + " is already in use. Please choose a different port.");
        } catch (IOException e) {
            e.printStackTrace(); // Print exception for other IOExceptions
        } finally {
            try {
                // Reached once startServer returns or throws. The socket is closed only if it was
                // opened and is still open.
                if (serverSocket != null && !serverSocket.isClosed()) {
                    serverSocket.close(); // Close the ServerSocket in the finally block
                    System.out.println("Server socket closed successfully.");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Launches the graphical user interface (GUI) for the client application.
     *
     * @throws IOException If there is an error initializing the GUI.
     */
    private static void startClientGUI() throws IOException {
        Application.launch(Client.class);
    }

    private static void startConsoleInputThread() {
        Thread consoleInputThread = new Thread(() -> {
            Scanner scanner = new Scanner(System.in);
            System.out.println("Connected to Server");
            while (true) {
                String input = scanner.nextLine();

                // Blank lines are skipped. The loop never ends on its own, and as a non-daemon
                // thread it keeps the JVM alive after the GUI closes.
                if (!input.isEmpty()) {
                    Client.client.handleInput(input);
                }
            }
        });

        consoleInputThread.start();
    }


}
