package renveRia.server;

import renveRia.game.highScore.GameScoresManager;
import renveRia.game.players.Player;
import renveRia.network.NetworkProtocol;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * ClientHandler is a class that implements the Runnable interface to handle
 * client connections for the Holsderkartenspiel server. It manages communication
 * between the server and a specific client, handling various messages such as
 * chat messages, lobby management, and game actions.
 */
public class ClientHandler implements Runnable {
    private static final Logger eLogger = LogManager.getLogger(ClientHandler.class);

    private static final Logger Logger = LogManager.getLogger("InfoLogger");

    private final Server server;
    private Player player;
    /**
     * Milliseconds allowed between ping and pong before handlePong disconnects.
     */
    private static final int PING_TIMEOUT = 5000;
    private final Socket socket;
    private BufferedWriter bufferedWriter;
    private BufferedReader bufferedReader;
    private String username;
    /**
     * Static, so every handler shares the list passed to the most recent constructor. Iteration
     * over it is synchronized on the list itself.
     */
    private static List<ClientHandler> clients;
    private long lastPingSentTime;
    /**
     * Cleared by disconnect(). The finally block in run skips the leave message once it is false.
     */
    private boolean connected;

    /**
     * Constructor for the ClientHandler class. Initializes the client handler with
     * the specified socket, client list, and server.
     *
     * @param socket The socket for communication with the client.
     * @param clients The list of connected clients.
     * @param server The server instance this handler is associated with.
     */
    public ClientHandler(Socket socket, List<ClientHandler> clients, Server server) {
        this.server = server;
        this.socket = socket;
        ClientHandler.clients = clients;
        connected = true;
        try {
            // If either stream cannot be opened, the exception is only printed and the field stays
            // null.
            this.bufferedWriter = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            this.bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the user's username back to the client.
     *
     * @throws IOException If an I/O error occurs while sending the message.
     */
    private void returnUsername() throws IOException {
        Logger.info("ClientHandler.returnUsername()" + username);
        HashMap<String, String> returnUserNameMessage = new HashMap<>();
        returnUserNameMessage.put("type", "NAME");
        returnUserNameMessage.put("name", username);

        String messageToSend = NetworkProtocol.convertHashMapToString(returnUserNameMessage);
        sendMessage(messageToSend);
    }

    /**
     * Retrieves the username of this client handler.
     *
     * @return The username of the client.
     */
    public String getUserName() {
        return this.username;
    }

    /**
     * The run method is executed when the thread starts. It handles incoming messages
     * from the client and processes them accordingly.
     */
    @Override
    public void run() {
        String messageFromClient;
        try {
            // The first line must be a protocol message carrying the desired name under "sender".
            String usernameFromClient = bufferedReader.readLine();
            if (usernameFromClient == null) {
                // Handle the situation when the client disconnected before sending a username
                System.out.println("Client disconnected before sending a username.");
                return;
            }
            HashMap<String, String> messageMap = NetworkProtocol.stringToHashMap(usernameFromClient);

            this.username = messageMap.get("sender");
            // Deduplicate before the lobby entry is made, since lobby membership is keyed by the
            // final name.
            setUniqueUsername(username);
            System.out.println(username);

            //when a new player arrives - player needs to be set in the start lobby
            server.lobby.addPlayerToLobby(this, "startLobby");
            // Repeated on every connection. Setting "open" again has no further effect.
            server.lobby.setLobbyStatus("startLobby", "open");


            // Registered before broadcasting, because broadcastMessage finds recipients through
            // the server's username map. The join notice is not sent to this client itself.
            server.addClient(this, username);
            Logger.info("ClientHandler.run adds name to server.usernameMap " + server.getUserNameMap());
            broadcastMessage(username + " joined the Chat");
            // The name may have gained a suffix, e.g. "bob_001".
            returnUsername(); //server returns username to check if client side username needs to be updated

            while ((messageFromClient = bufferedReader.readLine()) != null) {
                System.out.println("Received message from client: " + messageFromClient);

                HashMap<String, String> msg = NetworkProtocol.stringToHashMap(messageFromClient);
                System.out.println(msg);

                // A switch on a null String throws NullPointerException, so every message after
                // the first needs a "type" key.
                switch (msg.get("type")) {
                    //the server checks which type of message has been sent from the client and calls the needed methods
                    //TODO: do we need TOAL or is this being sent upon updateLobbies?
                    case "TOAL" -> {
                        String message = msg.get("message");
                        broadcastToAll(username + ": " + message);
                    }
                    case "LLST" -> sendLobbyList();
                    case "CRLB" -> {
                        Logger.info("CRLB starts");
                        String lobbyname = msg.get("lobby");
                        Logger.info("CRLB " + lobbyname);
                        if (lobbyname != null) {
                            //a Lobby can only be created when it does not already exist
                            if (!server.lobby.doesLobbyExist(lobbyname)) {
                                // Only the status is recorded. The creator stays in its current
                                // lobby.
                                server.lobby.setLobbyStatus(lobbyname, "open");
                            } else {
                                //if lobbyname already exists
                                sendMessage("Lobby already exists!");
                            }
                        } else {
                            sendMessage("Enter a Lobby Name!");
                        }
                        Logger.info("CRLB ends");
                    }
                    case "JOIN" -> {
                        String lobbyName = msg.get("lobby");
                        Logger.info("JOIN " + lobbyName);
                        if (lobbyName != null) {
                            Logger.info("JOIN " + server.lobby.doesLobbyExist(lobbyName));
                            //another player can only join the lobby if it already exists
                            if (server.lobby.doesLobbyExist(lobbyName)) {
                                // The player is moved first so the broadcast reaches the members
                                // of the joined lobby. Only existence is checked, so a lobby with
                                // any status, including closed, can be joined.
                                server.lobby.addPlayerToLobby(this, lobbyName);
                                HashMap<String, String> msgMap = new HashMap<>();
                                msgMap.put("type", "JOIN");
                                msgMap.put("message", username + " has entered the lobby");
                                broadcastMessage(NetworkProtocol.convertHashMapToString(msgMap));
                                sendMessage("You entered lobby: " + lobbyName);
                            } else {
                                //if the lobby does not exist
                                sendMessage("Lobby is not active!");
                            }
                        }
                    }

                    case "LEFT" -> {
                        //TODO: Send Lobbylist - Anzeige z. B.:
                        //si 1 +++ open +++ (+++ 2 / 4 players) °-°-°-
                        //si 2 +++ closed +++ (+++ 4 / 4 players) °-°-°-
                        //si 3 +++ open +++ (+++ 3 / 4 players)
                        HashMap<String, String> msgMap = new HashMap<>();
                        msgMap.put("type", "LEFT");
                        msgMap.put("message", username + " has left the lobby");
                        // Sent before the move so it reaches the lobby being left rather than
                        // startLobby.
                        broadcastMessage(NetworkProtocol.convertHashMapToString(msgMap)); // to the lobby that is left
                        server.lobby.addPlayerToLobby(this, "startLobby");
                        sendMessage("You left the Lobby and are in the start lobby!");
                        if (player != null) {
                            player.clear();
                        }
                    }

                    case "CHUN" -> {
                        String oldUsername = username;
                        String newUsername = msg.get("newUsername");
                        //update list on server side and sets a unique username
                        if (!Objects.equals(oldUsername, newUsername)) {
                            // Keeping one's own name skips this check. Otherwise it would find the
                            // name in use by this handler and add a suffix.
                            setUniqueUsername(newUsername);
                        }
                        // Moves the lobby entry from the old key to the new one. A player with no
                        // entry ends up mapped to null.
                        server.lobby.playersInLobby.put(username, server.lobby.playersInLobby.remove(oldUsername));
                        server.addClient(this, username);
                        // update list on all clients
                        broadcastToAll(oldUsername + "'s username has been changed to: " + username);
                    }
                    case "CARD" -> {
                        Logger.info("ClientHandler CARD " + msg.get("name") + " " + msg.get("number"));
                        handleCardInput(msg.get("name"), msg.get("number"));
                    }
                    case "HSCR" -> sendHighScore();
                    case "PLLS" -> sendPlayerList();
                    case "GAME" -> {
                        Logger.info("ClientHandler GAME");
                        // Marks whichever lobby this client is in, including startLobby, before
                        // the game starts.
                        server.lobby.setLobbyStatus(server.lobby.getPlayerLobby(this), "ongoing");
                        server.startANewGame(this);
                    }
                    default -> {
                        //Chat function
                        if (msg.containsKey("sender")) {
                            // The sender is overwritten with the name held by the server, so
                            // clients cannot post under another name. Messages without a sender
                            // are forwarded unchanged.
                            msg.put("sender", username);
                            broadcastMessage(NetworkProtocol.convertHashMapToString(msg));
                        } else {
                            broadcastMessage(messageFromClient);
                        }
                    }
                }
            }
        } catch (IOException e) {
            System.err.println("Error handling client: " + e.getMessage());
        } finally {
            if(connected && username != null) { // a client that never sent its name never joined the chat
                broadcastToAll(username + " left the chat.");
            }
            // Runs both on end of stream and after an IOException.
            closeEverything(socket, bufferedWriter, bufferedReader);
        }
    }

    /**
     * Sends the high score information to all connected clients.
     */
    private void sendHighScore() {
        HashMap<String, String> messageMap = new HashMap<>();
        GameScoresManager gameScoresManager = new GameScoresManager("game_scores.csv");
        messageMap.put("type", "HSCR");
        messageMap.put("message", gameScoresManager.sortScores());
        String msg = NetworkProtocol.convertHashMapToString(messageMap);
        // Sent to every connected client, not only the requester. The list lock keeps the list
        // from changing during iteration.
        synchronized (clients) {
        for (ClientHandler client : clients) {
            try {
                client.sendMessage(msg);
            } catch (IOException e) {
                System.err.println("Error broadcasting message to client: " + e.getMessage());
            }
        }
        }
    }

    /**
     * Handles player input for a card played in the game.
     *
     * @param name The name of the player.
     * @param card The card played by the player.
     * @throws IOException If an I/O error occurs while sending the message.
     */
    private void handleCardInput(String name, String card) throws IOException {
        Logger.info("ClientHandler.handleCardInput starts");

        // The Player is created from the first CARD message's name. Later names do not replace it.
        if (player == null){
            player = new Player(name);
        }
        if (!verifyIntegerInput(card, name)) {
            return;
        }
        // A non-empty reply means the card was rejected. It is whispered back and the card never
        // reaches the game.
        String messageFromPlayer = player.addCard(Integer.parseInt(card));
        Logger.info("handleCardInput" + messageFromPlayer);
        if (!messageFromPlayer.isEmpty()) {
            sendWhisperMessage(name, messageFromPlayer);
            System.out.println("Player input was invalid");
            return;
        }

            // roundWinner runs after the card is added so the new card counts.
            server.addCardToGame(this, Integer.parseInt(card));
            server.roundWinner(this); // could also be called inside server.addCardToGame?

        Logger.info("ClientHandler.handleCardInput: We added the playerCard");
        Logger.info("ClientHandler.handleCardInput ends");
    }


    /**
     * Verifies that the provided message is an integer.
     *
     * @param message The message to verify.
     * @param name The name of the player sending the message.
     * @return True if the message is an integer, false otherwise.
     * @throws IOException If an I/O error occurs while sending the whisper message.
     */
    private boolean verifyIntegerInput(String message, String name) throws IOException {
        try {
            // Integer.parseInt also throws NumberFormatException for null, so a missing number is
            // rejected the same way as "1.5".
            Integer.parseInt(message);
            return true;
        } catch (NumberFormatException e) {
            sendWhisperMessage(name, "Card-Input must be of type Integer");
            return false;
        }
    }

    /**
     * Broadcasts a message from the server to the GUI.
     *
     * @param message The message to broadcast.
     * @param type The type of the message.
     * @param client The client who triggered the message.
     */
    public void broadcastMessageServerToGUI(String message, String type, ClientHandler client){
        HashMap<String, String> msg = new HashMap<>();
        msg.put("type", type);
        msg.put("message", message);
        // TODO: Feedback so we can evaluate if it's works
        Set<String> userNamesInSameLobby = server.lobby.getPlayersInSameLobby(client);
        Set<ClientHandler> playersInSameLobby = new HashSet<>();
        HashMap<ClientHandler, String> userNameMap = server.getUserNameMap();
        for (String name : userNamesInSameLobby){
            for (Map.Entry<ClientHandler, String> entry : userNameMap.entrySet()){
                // Usernames are mapped back to handlers by a linear scan of the username map for
                // each name.
                if (entry.getValue().equals(name)){
                    playersInSameLobby.add(entry.getKey());
                }
            }
        }
        for (ClientHandler receivingClient : playersInSameLobby){
            try {
                receivingClient.sendMessage(NetworkProtocol.convertHashMapToString(msg));
            } catch (IOException e) {
                System.err.println("Error broadcasting message to client: " + e.getMessage());
            }
        }
    }
    /**
     * Sets a unique username for the client if necessary.
     *
     * @param username The desired username.
     */
    public void setUniqueUsername(String username) {
        HashMap<ClientHandler, String> userNameMap = server.getUserNameMap();
        // The check includes this handler's own current entry in the username map.
        if (userNameMap.containsValue(username)) {
            int count = 1;
            String newUsername;
            do {
                // Example: if "bob" is taken the name becomes "bob_001", then "bob_002" if that is
                // taken too. Past 999 the suffix grows to four digits.
                newUsername = username + "_" + String.format("%03d", count); // Formats the count with leading zeros
                count++;
            } while (userNameMap.containsValue(newUsername)); // Continue until a unique username is found

            this.username = newUsername;
        } else {
            this.username = username;
        }
    }

    /**
     * Sends a whisper message to a specific recipient.
     *
     * @param recipient The recipient of the whisper message.
     * @param message The message to send.
     * @throws IOException If an I/O error occurs while sending the message.
     */
    public void sendWhisperMessage(String recipient, String message) throws IOException {
        HashMap<String, String> whisperMessage = new HashMap<>();
        whisperMessage.put("sender", "[SERVER]");
        whisperMessage.put("type", "WHIS");
        whisperMessage.put("recipient", recipient);
        whisperMessage.put("message", message);
        String msg = NetworkProtocol.convertHashMapToString(whisperMessage);
        // Written to this handler's own socket only. The recipient just travels inside the
        // message.
        sendMessage(msg);
    }

    /**
     * Broadcasts a message to all players in the same lobby.
     *
     * @param message The message to broadcast.
     */
    private void broadcastMessage(String message) {
        // The sender is excluded at the end. A client with no lobby reaches nobody.
        Set<String> userNamesInSameLobby = server.lobby.getPlayersInSameLobby(this);
        Set<ClientHandler> playersInSameLobby = new HashSet<>();
        HashMap<ClientHandler, String> userNameMap = server.getUserNameMap();
        for (String name : userNamesInSameLobby){
            for (Map.Entry<ClientHandler, String> entry : userNameMap.entrySet()){
                if (entry.getValue().equals(name)){
                    playersInSameLobby.add(entry.getKey());
                }
            }
        }
        playersInSameLobby.remove(this); //TODO Optional - we discussed that we would send to everyone so we can test locally
        for (ClientHandler client : playersInSameLobby) {
            try {
                client.sendMessage(message);
            } catch (IOException e) {
                System.err.println("Error broadcasting message to client: " + e.getMessage());
            }
        }
    }

    /**
     * Broadcasts a message to all connected clients.
     *
     * @param message The message to broadcast.
     */
    public void broadcastToAll(String message) {
        HashMap<String, String> msgToSend = new HashMap<>();
        msgToSend.put("type", "TOAL");
        msgToSend.put("message", message);
        String stringToSend = NetworkProtocol.convertHashMapToString(msgToSend);
        // Wraps the text as a TOAL message for every client, ignoring lobbies.
        synchronized (clients) {
        for (ClientHandler client : clients) {
                try {
                    client.sendMessage(stringToSend);
                } catch (IOException e) {
                    System.err.println("Error broadcasting message to client: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Sends the current lobby list to the client.
     */
    private void sendLobbyList() {
        try {
            // startLobby is added to the status map on every connection, so the map is never empty
            // once any client has joined.
            String lobbyListString = getCombinedStrings(server.lobby.getLobbyStatus(), server.lobby.getNumberOfPlayersPerLobby());
            HashMap<String, String> messageToSend = new HashMap<>();
            messageToSend.put("type", "LLST");
            messageToSend.put("message", lobbyListString);
            String msg = NetworkProtocol.convertHashMapToString(messageToSend);
            sendMessage(msg);
        } catch (IOException e) {
            eLogger.error("Error sending lobby list", e);
        }
    }

    /**
     * Combines lobby status and player count into a formatted string.
     *
     * @param lobbyStatusMap The map of lobby statuses.
     * @param playersInLobbyMap The map of player counts per lobby.
     * @return A formatted string representing the lobby information.
     */
    public static String getCombinedStrings(HashMap<String, String> lobbyStatusMap, HashMap<String, Integer> playersInLobbyMap){
        // The final substring strips the six characters of the last "°-°-°-". With an empty status
        // map it would be called with a negative end and throw StringIndexOutOfBoundsException.
        StringBuilder returnString = new StringBuilder();
        for (String lobbyName : lobbyStatusMap.keySet()) {
            String lobbyStatus = lobbyStatusMap.get(lobbyName);
            // a lobby without players has no entry in the player count map
            int numberOfPlayersInLobby = playersInLobbyMap.getOrDefault(lobbyName, 0);

            // Example: lobbyA, open, 2 players gives "lobbyA°+°+°+open°+°+°+(°+°+°+2 /4)". Entries
            // are joined by "°-°-°-".
            returnString.append(lobbyName)
                    .append("°+°+°+")
                    .append(lobbyStatus)
                    .append("°+°+°+")
                    .append("(")
                    .append("°+°+°+")
                    .append(numberOfPlayersInLobby)
                    .append(" /4)")
                    .append("°-°-°-");
        }
        // Remove the last "°-°-°-" delimiter
         return returnString.substring(0, returnString.length() - 6);
    }

    /**
     * Sends a list of players and their respective lobbies to the client.
     * This method constructs a string representation of the player list, capturing each player's
     * username and the lobby they are currently in. The list is created by iterating over a map
     * that contains each client handler as the key and its username as the value.
     * The constructed string is then sent to the client via the `sendMessage` method, which formats
     * it according to the network protocol specification.
     *
     * The resulting player list format is a string where each player entry is separated by a specific
     * delimiter ("°-°-°-") and the player's username and lobby are separated by "°+°+°+". For example:
     *
     * <pre>
     * player1°+°+°+lobbyA°-°-°-player2°+°+°+lobbyB
     * </pre>
     *
     * The last delimiter is removed before sending the string to the client.
     *
     * If there is an error during the message sending process, an exception is logged.
     */
    public void sendPlayerList() {
        StringBuilder playerListString = new StringBuilder();

        HashMap<ClientHandler, String> map = server.getUserNameMap();
        Logger.info("ClientHandler.sendPlayerList" + map);

        for (Map.Entry<ClientHandler, String> entry : map.entrySet()) {
            ClientHandler client = entry.getKey();
            String userName = entry.getValue(); // Retrieve the username directly

            // A client without a lobby entry is listed with the text "null".
            playerListString.append(userName)
                    .append("°+°+°+")
                    .append(server.lobby.getPlayerLobby(client))
                    .append("°-°-°-");
        }

        // Remove the last extra "°-°-°-" characters
        if (playerListString.length() >= 6) {
            // The length check keeps an empty username map from producing a negative length.
            playerListString.setLength(playerListString.length() - 6);
        }

        HashMap<String, String> messageToSend = new HashMap<>();
        messageToSend.put("type", "PLST");
        messageToSend.put("message", playerListString.toString());

        String msg = NetworkProtocol.convertHashMapToString(messageToSend);

        try {
            sendMessage(msg);
        } catch (IOException e) {
            eLogger.error("Error sending player list to client: " + e.getMessage());
        }
    }
    /**
     * Sends a message to the client.
     *
     * @param message The message to send.
     * @throws IOException If an I/O error occurs while sending the message.
     */
    public synchronized void sendMessage(String message) throws IOException {
        // Synchronized because other handlers' threads write here during broadcasts, and the lock
        // keeps each message on its own line. The newline ends the message for the reader's
        // readLine.
        bufferedWriter.write(message);
        bufferedWriter.newLine();
        bufferedWriter.flush();
    }

    /**
     * Disconnects the client handler.
     */
    public void disconnect(){
        connected = false;
    }

    /**
     * Handles sending a ping message to the client and records the time it was sent.
     * If an error occurs during the process, an error message is printed to the console.
     */
    private void handlePing() {
        try {
            sendMessage("PING");
            lastPingSentTime = System.currentTimeMillis();
        } catch (IOException e) {
            System.err.println("Error sending ping message to client: " + e.getMessage());

        }
    }

    /**
     * Handles the response to a ping request from the server to check for connection latency.
     * It calculates the time difference between when the ping was sent and when the pong was received.
     *
     * If the latency exceeds a predefined timeout, the connection is closed and the user is disconnected.
     * If the response is within acceptable time limits, a confirmation is logged to the console.
     */
    private void handlePong() {
        // Calculate latency by comparing current time with the time the ping was sent
        long currentTime = System.currentTimeMillis();
        // Example: a pong 6000 ms after the ping exceeds 5000 and closes the connection.
        // lastPingSentTime starts at 0, so a pong before any ping also disconnects.
        if (currentTime - lastPingSentTime > PING_TIMEOUT) {
            // Handle disconnection for the client with high latency
            System.out.println("Client " + username + " has high latency. Disconnecting...");
            closeEverything(socket, bufferedWriter, bufferedReader); // Close socket
        } else {
            System.out.println("Received PONG from client: " + username);
        }
    }

    /**
     * Closes all resources associated with a socket connection to a client.
     * This includes closing the BufferedWriter, BufferedReader, and the Socket.
     *
     * If any resource is null, the method skips closing it.
     *
     * @param socket The socket connection to be closed.
     * @param bufferedWriter The BufferedWriter associated with the socket.
     * @param bufferedReader The BufferedReader associated with the socket.
     */
    public void closeEverything(Socket socket, BufferedWriter bufferedWriter, BufferedReader bufferedReader) {
        try {
            if (bufferedReader != null) {
                // Closes the reader first, then the writer, then the socket.
                bufferedReader.close();
            }
            if (bufferedWriter != null) {
                bufferedWriter.close();
            }
            if (socket != null && !socket.isClosed()) { //close socket if its not been closed before
                socket.close();
            }
            // Only reached if none of the closes throws. Otherwise connected stays true.
            disconnect();
        } catch (IOException e) {
            System.err.println("Error closing streams or socket: " + e.getMessage());
            e.printStackTrace(); // Optionally print the stack trace for debugging purposes
        }
    }

}
