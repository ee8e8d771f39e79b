/*
 * A JavaFX client for a card game played over a line-based socket connection. start opens the
 * socket, sends the username, starts a daemon thread that reads server lines, and shows the first
 * screen. Each received line is passed to the JavaFX thread, where handleMessage parses it with
 * NetworkProtocol and calls the current controller according to its "type". Outgoing actions, from
 * handleInput or from controllers through the static client, become key/value maps that the
 * synchronized sendMessage writes as one line each. start must run before any send, and a
 * controller must be registered through setController before messages are handled.
 */
package renveRia.client;

import renveRia.gui.JavaFXController;
import renveRia.gui.View;
import renveRia.gui.ViewSwitcher;
import renveRia.main.Main;
import renveRia.network.NetworkProtocol;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Client connects to the server, sends the player's actions as NetworkProtocol messages
 * and hands every message of the server to the controller of the screen that is shown.
 */
public class Client extends Application {
    private static final Logger eLogger = LogManager.getLogger(Client.class);
    /**
     * Inside this class, the bare name Logger resolves to this field rather than the type, so
     * Logger.info logs to "InfoLogger".
     */
    private static final Logger Logger = LogManager.getLogger("InfoLogger");
    /**
     * Printed by handleInput for any unknown command.
     */
    private static final String COMMANDS = "Commands: /changeUsername NAME, /createLobby NAME, /joinLobby NAME, "
            + "/leaveLobby, /lobbyList, /playerList, /startGame, /playCard N, /highScore, /broadcast TEXT";

    public static Client client; // the running client, used by the controllers
    private BufferedWriter bufferedWriter;
    private JavaFXController controller;
    private String username;
    /**
     * Tracked locally: joinLobby sets it and leaveLobby resets it, without waiting for the server
     * to confirm.
     */
    private String lobby = "startLobby";

    /**
     * Connects to Main.hostAddress:Main.port, sends the username and shows the Start screen.
     *
     * @param stage the client's one window.
     * @throws IOException If the server can't be reached or a screen can't be loaded.
     */
    @Override
    public void start(Stage stage) throws IOException {
        Logger.info("Client.start starts");
        // Assigned first so that controllers created by switchTo below can already reach this
        // instance.
        client = this;
        username = Main.username;
        Socket socket = new Socket(Main.hostAddress, Main.port);
        bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        // bufferedWriter must be set before this call, because sendMessage writes through it.
        sendMessage("NAME", "sender", username); // the server reads the username from the first line

        // readLine blocks, so reading runs off the JavaFX thread; as a daemon, this thread does
        // not keep the JVM alive.
        Thread listenerThread = new Thread(() -> listenForMessages(bufferedReader));
        listenerThread.setDaemon(true);
        listenerThread.start();

        // The empty Pane is only a placeholder; switchTo replaces the root. setScene must come
        // first because switchTo uses the stored scene.
        Scene scene = new Scene(new Pane(), 1000, 700);
        ViewSwitcher.setScene(scene);
        stage.setScene(scene);
        stage.setTitle("RenveRia");
        ViewSwitcher.switchTo(View.START);
        stage.show();
        Logger.info("Client.start ends");
    }

    /**
     * Closing the window ends the client.
     */
    @Override
    public void stop() {
        // Exits the whole JVM, which also ends the listener thread and the socket.
        System.exit(0);
    }

    private void listenForMessages(BufferedReader bufferedReader) {
        try {
            String line;
            // readLine returns null once the server closes the stream, which ends the loop.
            while ((line = bufferedReader.readLine()) != null) {
                String message = line;
                // The copy above is effectively final, so the lambda can capture it. runLater
                // queues handling on the JavaFX thread in arrival order.
                Platform.runLater(() -> handleMessage(message));
            }
        } catch (IOException e) {
            eLogger.error("Client.listenForMessages " + e.getMessage());
        }
        System.out.println("Connection to the server closed");
    }

    /**
     * Hands a message of the server to the current controller. Runs on the JavaFX thread.
     *
     * @param line the line received from the server.
     */
    private void handleMessage(String line) {
        Logger.info("Client.handleMessage " + line);
        HashMap<String, String> msg = NetworkProtocol.stringToHashMap(line);
        String message = msg.get("message");
        try {
            // A line without a type maps to "" and is treated as chat by the default branch.
            switch (msg.getOrDefault("type", "")) {
                case "NAME" -> {
                    username = msg.get("name");
                    controller.setUsername(username);
                }
                case "LLST" -> {
                    System.out.println(readable(message));
                    // The console gets the readable form, while the controller gets the raw list
                    // with its separators.
                    controller.updateLobbyList(message);
                }
                case "PLST" -> {
                    System.out.println(readable(message));
                    controller.updatePlayerList(message);
                }
                case "ANGS" -> {
                    System.out.println(message);
                    controller.newGame();
                    controller.displayChatMessage(message);
                }
                case "TCRD" -> {
                    System.out.println("Karte: " + message);
                    controller.setTableCard(Integer.parseInt(message));
                }
                case "PHPC" -> {
                    // Each entry is [card, player]. For example, "12°+°+°+p1°-°-°-7°+°+°+p2" calls
                    // otherPlayerCard("p1", 12) and then otherPlayerCard("p2", 7).
                    for (String[] entry : entries(message)) {
                        System.out.println(entry[1] + ": " + entry[0]);
                        controller.otherPlayerCard(entry[1], Integer.parseInt(entry[0]));
                    }
                }
                case "HWTC" -> {
                    System.out.println("Round winner: " + message);
                    controller.wonTableCard(message);
                }
                case "CRGS" -> {
                    // Here entries are [player, points], the reverse of the PHPC order.
                    for (String[] entry : entries(message)) {
                        System.out.println(entry[0] + ": " + entry[1] + " points");
                        controller.setCurrentGameState(Integer.parseInt(entry[1]), entry[0]);
                    }
                }
                case "GWNR" -> {
                    String[][] ranking = entries(message); // lowest points first
                    String topPoints = ranking[ranking.length - 1][1];
                    // of those with the top points, the first is the one the server stores as the winner
                    String[] winner = Arrays.stream(ranking).filter(entry -> entry[1].equals(topPoints)).findFirst().get();
                    System.out.println(winner[0] + " has won with " + winner[1] + " points!");
                    controller.switchToEnd();
                    // The controller field is read again here, so gameEnded goes to whichever
                    // controller is registered after switchToEnd.
                    controller.gameEnded(Integer.parseInt(winner[1]), winner[0]);
                }
                default -> {
                    // If there is no "message" key, the whole raw line is shown instead.
                    String text = readable(message == null ? line : message);
                    if (msg.containsKey("sender")) {
                        text = msg.get("sender") + ": " + text;
                    }
                    System.out.println(text);
                    controller.displayChatMessage(text);
                }
            }
        } catch (IOException e) {
            eLogger.error("Client.handleMessage " + e.getMessage());
        }
    }

    /**
     * Splits a list into rows on "°-°-°-" and each row into fields on "°+°+°+". split drops
     * trailing empty strings, and "" yields one row holding [""].
     */
    private static String[][] entries(String list) {
        String[] lines = list.split("°-°-°-");
        String[][] entries = new String[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            // Each + is escaped because split takes a regex and + is a quantifier; the '-' in the
            // row separator needs no escaping.
            entries[i] = lines[i].split("°\\+°\\+°\\+");
        }
        return entries;
    }

    private static String readable(String list) {
        // replace is literal, so no escaping is needed. For example, "a°+°+°+1°-°-°-b°+°+°+2"
        // becomes "a 1", a line break, then "b 2".
        return list.replace("°-°-°-", System.lineSeparator()).replace("°+°+°+", " ");
    }

    /**
     * synchronized so that messages sent from different threads do not interleave in the writer.
     * Arguments are key/value pairs; an odd count throws ArrayIndexOutOfBoundsException, and a
     * repeated key keeps its last value.
     */
    private synchronized void sendMessage(String type, String... keysAndValues) {
        HashMap<String, String> msg = new HashMap<>();
        msg.put("type", type);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            msg.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        try {
            bufferedWriter.write(NetworkProtocol.convertHashMapToString(msg));
            // The line break ends the message for the line-reading server, and flush sends it at
            // once.
            bufferedWriter.newLine();
            bufferedWriter.flush();
        } catch (IOException e) {
            // Failures are only logged; callers are not told that nothing was sent.
            eLogger.error("Client.sendMessage " + e.getMessage());
        }
    }

    /**
     * Handles a line typed on the console: a command or a chat message to the lobby.
     *
     * @param input the typed line.
     */
    public void handleInput(String input) {
        Logger.info("Client.handleInput starts");
        // Any input not starting with "/", including an empty line, is sent as chat.
        if (!input.startsWith("/")) {
            handleChatInput(input);
            return;
        }
        // The limit of 2 keeps spaces inside the argument: "/broadcast hi all" gives "hi all".
        String[] commandAndArgument = input.split(" ", 2);
        String argument = commandAndArgument.length > 1 ? commandAndArgument[1].trim() : "";
        switch (commandAndArgument[0]) {
            case "/changeUsername" -> {
                if (!argument.isEmpty() && !argument.equals(username)) { // as on the Start screen
                    sendChangeUsername(argument);
                    // The local name changes without waiting for the server; a later NAME message
                    // from the server overwrites it.
                    changeUsername(argument);
                }
            }
            case "/createLobby" -> createLobby(argument);
            case "/joinLobby" -> joinLobby(argument);
            case "/leaveLobby" -> leaveLobby();
            case "/lobbyList" -> requestLobbyList();
            case "/playerList" -> requestPlayerList();
            case "/startGame" -> startGame();
            // Sends the argument text unchecked, as the card number, under this client's own
            // username.
            case "/playCard" -> playACard(username, argument);
            case "/highScore" -> sendMessage("HSCR");
            case "/broadcast" -> sendMessage("TOAL", "message", argument);
            default -> System.out.println(COMMANDS);
        }
    }

    public void setController(JavaFXController controller) {
        this.controller = controller;
    }

    public String getUsername() {
        return username;
    }

    public void changeUsername(String newUsername) {
        username = newUsername;
    }

    public void sendChangeUsername(String newUsername) {
        sendMessage("CHUN", "newUsername", newUsername);
    }

    public void createLobby(String lobbyName) {
        sendMessage("CRLB", "lobby", lobbyName);
    }

    public void joinLobby(String lobbyName) {
        // Set before sending, whether or not the server accepts the join.
        lobby = lobbyName;
        sendMessage("JOIN", "lobby", lobbyName);
    }

    public String getLobby() {
        return lobby;
    }

    public void requestLobbyList() {
        sendMessage("LLST");
    }

    public void requestPlayerList() {
        sendMessage("PLLS");
    }

    public void leaveLobby() {
        lobby = "startLobby";
        sendMessage("LEFT");
    }

    public void startGame() {
        sendMessage("GAME");
    }

    public void handleChatInput(String message) {
        sendMessage("CHAT", "sender", username, "message", message);
    }

    public void playACard(String name, String card) {
        sendMessage("CARD", "name", name, "number", card);
    }
}
