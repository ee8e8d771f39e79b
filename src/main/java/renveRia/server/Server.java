/*
 * Accepts TCP clients on a listening socket, gives each one a ClientHandler running on its own
 * thread, and keeps every handler in one shared static list. Handlers call back into the
 * synchronized methods to register usernames, start a game for their lobby, and pass cards and
 * round ends to that game. Games are stored by lobby name, so a client must be in a lobby, and
 * that lobby must have a game, before its cards or round winners can reach it. Names are looked up
 * from handler to username, and the reverse lookup is done by scanning the map.
 */
package renveRia.server;

import renveRia.game.RenveRia;
import renveRia.lobby.Lobby;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Server {

    private static final Logger eLogger = LogManager.getLogger(Server.class);
    private static final Logger Logger = LogManager.getLogger("InfoLogger");
    /**
     * Created lazily by getInstance and shared by every handler built in startServer.
     */
    private static Server instance;
    private ServerSocket serverSocket;
    public static final int PORT = 2040;
    /**
     * Static and shared with every handler and with the ping timer, so it is guarded by its own
     * monitor rather than by the server's lock.
     */
    private static final List<ClientHandler> clients = new ArrayList<>();
    private HashMap<ClientHandler, String> usernameMap = new HashMap<>(); // Stores client-username pairs
    /**
     * Keyed by the lobby name from Lobby.getPlayerLobby, holding one game per lobby.
     */
    public HashMap<String, RenveRia> currentGameMap;
    public Lobby lobby = new Lobby();


    public Server(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
        this.currentGameMap = new HashMap<>();
    }

    public HashMap<ClientHandler, String> getUserNameMap() {
        return usernameMap;
    }

    /**
     * The first call creates the instance; later calls ignore their argument and return that first
     * instance, whatever socket is passed.
     */
    public static synchronized Server getInstance(ServerSocket serverSocket) {
        if (instance == null) {
            instance = new Server(serverSocket);
        }
        return instance;
    }

    public void startServer() {
        Logger.info("startServer starts");
        System.out.println("Server is online!");
        try {
            // Runs until the socket closes; closeServerSocket from another thread makes the
            // blocked accept throw, which ends the loop in the catch below.
            while(!serverSocket.isClosed()) {
                Socket socket = serverSocket.accept();
                System.out.println("New client connected: " + socket.getInetAddress().getHostAddress());

                ClientHandler clientHandler = new ClientHandler(socket, clients, getInstance(serverSocket));

                synchronized (clients) { // the handlers' broadcasts walk the list meanwhile
                    clients.add(clientHandler);
                }

                Thread thread = new Thread(clientHandler);
                thread.start();
                Logger.info("startServer ends");
            }
        } catch (IOException e) {
            System.out.println("Error accepting client...");
            e.printStackTrace();
            eLogger.error("startServer Error" + e);
        }
    }

    public synchronized void addClient(ClientHandler client, String username) {
        usernameMap.put(client, username);
    }

    /**
     * The synchronized methods share this server's lock, so game actions from different handler
     * threads run one at a time.
     */
    public synchronized void startANewGame(ClientHandler client) {
        Logger.info("Server.startANewGame starts");
        Set <String> userNameSet = lobby.getPlayersInSameLobby(client);
        Set<ClientHandler> ClientsSet = new HashSet<>();

        // For each name in the caller's lobby, scans every usernameMap value; a name held by two
        // handlers adds both, and a name with no handler adds none.
        for (String name: userNameSet) {
            for (Map.Entry<ClientHandler, String> entry : usernameMap.entrySet()) {
                if (entry.getValue().equals(name)) {
                    ClientsSet.add(entry.getKey());
                }
            }
        }

        String lobbyName = lobby.getPlayerLobby(client);
        Logger.info("Server.startANewGame lobbyName=" + lobbyName + " clientsset" + ClientsSet);

        if (currentGameMap == null) {
            RenveRia game = new RenveRia(ClientsSet, client);
            client.broadcastMessageServerToGUI("A new game starts!", "ANGS",client);
            game.nextRound();
            // put replaces any game already stored under this lobby name.
            currentGameMap.put(lobbyName, game);
            Logger.info("Server.startANewGame ends");
        } else {
            RenveRia game = new RenveRia(ClientsSet, client);
            client.broadcastMessageServerToGUI("A new game starts!", "ANGS", client);
            game.nextRound();
            currentGameMap.put(lobbyName, game);
            Logger.info("Server.startANewGame ends");
        }
    }

    /**
     * Finds the caller's username and lobby and passes the card to that lobby's game; if no game
     * was started for the lobby, get returns null and the call throws.
     */
    public synchronized void addCardToGame(ClientHandler client, int card) {
        Logger.info("Server.addCardToGame starts");
        Logger.info("Server.addCardToGame usernameMap" + usernameMap);
        String username = usernameMap.get(client);
        Logger.info("Server.addCardToGame username" + username);
        String lobbyName = lobby.getPlayerLobby(client);
        Logger.info("Server.addCardToGame lobbyName" + lobbyName);
        RenveRia game = currentGameMap.get(lobbyName);
        game.add(username, card);
        Logger.info("Server.addCardToGame ends");
    }

    /**
     * Routes the round end to the game of the caller's lobby, with the same need for a started
     * game as addCardToGame.
     */
    public synchronized void roundWinner(ClientHandler client) {
        Logger.info("Server.roundWinner starts");
        String lobbyName = lobby.getPlayerLobby(client);
        Logger.info("Server.roundWinner lobbyName" + lobbyName);
        RenveRia game = currentGameMap.get(lobbyName);
        game.roundWinner(client);
        Logger.info("Server.roundWinner ends");
    }

    public void closeServerSocket() {
        try {
            if (serverSocket != null && !serverSocket.isClosed()) {
                System.out.println("Server socket closed");
                serverSocket.close();
            }
        }
        catch (IOException e) {
            System.out.println("Can't close server socket");
        }
    }

    private void sendPingToClients(){
        Timer timer = new Timer();
        // Pings every listed client at once and then every 5000 ms; a failed send is rethrown
        // unchecked, and java.util.Timer then stops its thread, so no later pings are sent.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                synchronized (clients) {
                    for (ClientHandler client : clients) {
                        try {
                            client.sendMessage("PING");
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                }

            }
        }, 0, 5000);
    }

    public static void main(String[] args){
        ServerSocket serverSocket = null;
        try {
            serverSocket = new ServerSocket(PORT);
            System.out.println("Server started. Listening on port " + PORT);

            Server server = new Server(serverSocket); // Create an instance of Server
            server.startServer(); // Start the server
        } catch (IOException e) {
            System.out.println("Error creating server socket...");
            e.printStackTrace();
        }finally {
            // Close the ServerSocket when done
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
