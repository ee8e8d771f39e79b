package renveRia.lobby;

import renveRia.server.ClientHandler;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The Lobby class manages the status of lobbies in the Holsderkartenspiel game.
 * It keeps track of lobby statuses (e.g., open, ongoing, closed) and the players in each lobby,
 * providing methods to add and remove players from lobbies, set lobby status, and query lobby information.
 *
 *
 * @see ClientHandler
 */

public class Lobby {


    private static final Logger eLogger = LogManager.getLogger(Lobby.class);

    private static final Logger Logger = LogManager.getLogger("InfoLogger");

    /**
     * Keys are lobby names. A lobby counts as existing as long as it has a key here, whatever its
     * status. Nothing in this class removes keys.
     */
    private HashMap<String, String> lobbyStatus; //a Map that holds information about the lobbies of the game

    /**
     * Keyed by username, so each player is in at most one lobby. A rename has to move the entry to
     * the new key, and ClientHandler does this directly on this public map.
     */
    public HashMap<String, String> playersInLobby; //a Map that holds information about which players are in which Lobby

    private final Set<String> possibleLobbyStatus; // is the status even possible? only "open", "ongoing", "closed" are possible


    /**
     * Constructor for the Lobby class. Initializes the lobby status map, players in lobby map,
     * and possible lobby statuses.
     */
    public Lobby() {

        Logger.info("Lobby constructor starts");

        List<String> initialStatus = Arrays.asList("open", "ongoing", "closed"); //only possible

        lobbyStatus = new HashMap<>(); //saves which lobby is open to join, started or not there anymore

        playersInLobby = new HashMap<>(); //saves info which player is in which lobby

        possibleLobbyStatus = new HashSet<>(initialStatus);

        Logger.info("Lobby constructor ends");

    }

    /**
     * Adds a player to a lobby.
     *
     * @param client    The client to be added to the lobby.
     * @param lobbyName The name of the lobby to which the player is added.
     * @throws IOException If there is an error adding the player to the lobby.
     */
    public void addPlayerToLobby(ClientHandler client, String lobbyName) throws IOException {
        Logger.info("Lobby.addPlayerToLobby starts");
        Logger.info("addPlayerToLobby" + playersInLobby);
        // put replaces any earlier lobby of this player, which is how a move works. The lobby name
        // is not checked against lobbyStatus, so callers check existence first.
        playersInLobby.put(client.getUserName(), lobbyName);
        Logger.info("addPlayerToLobby" + playersInLobby);

        Logger.info("Lobby.addPlayerToLobby ends");

    }

    /**
     * Sets the status of a lobby.
     *
     * @param lobbyName The name of the lobby.
     * @param status    The new status of the lobby.
     */
    public void setLobbyStatus(String lobbyName, String status) {
        Logger.info("Lobby.setLobbyStatus starts");

        // An unknown status is logged and ignored. The lobby is neither created nor changed.
        if (possibleLobbyStatus.contains(status)) {
            lobbyStatus.put(lobbyName, status);

            Logger.info("setLobbyStatus: " + lobbyStatus);

            Logger.info("Lobby.setLobbyStatus ends");

        } else {
            eLogger.error("Lobby.setLobbyStatus wrong status input: " +
                    "The possible status for the lobbies are \"open\", \"ongoing\", \"closed\"");
        }
    }

    /**
     * Deletes a lobby and removes players from it.
     *
     * @param lobbyName The name of the lobby to delete.
     */
    public void deleteLobby(String lobbyName) {
        Logger.info("Lobby.deleteLobby starts");

        // The lobby is only marked closed, not removed, so doesLobbyExist still reports it
        // afterwards.
        setLobbyStatus(lobbyName, "closed");

        // Iterating over the playersInLobby HashMap
        for (Map.Entry<String, String> entry : playersInLobby.entrySet()) {
            if (entry.getValue().equals(lobbyName)) {
                // Replacing the value of an existing key is not a structural change, so this
                // entry-set iteration does not throw ConcurrentModificationException. Adding or
                // removing keys inside the loop would.
                playersInLobby.put(entry.getKey(), "startLobby");
            }
        }

        Logger.info("Lobby.deleteLobby ends");

    }

    /**
     * Returns the number of players in a specific lobby.
     *
     * @param lobbyName The name of the lobby.
     * @return The number of players in the lobby.
     */
    public int numberOfPlayersInLobby(String lobbyName) {
        Logger.info("Lobby.numberOfPlayerInLobby starts");

        int count = 0;
        // Iterating over the values
        for (String mapValue : playersInLobby.values()) {
            // Called on lobbyName, so a null name throws NullPointerException. A name with no
            // players returns 0.
            if (lobbyName.equals(mapValue)) {
                count++;
            }
        }

        Logger.info("numberOfPlayersInLobby : " + count);

        Logger.info("Lobby.numberOfPlayerInLobby ends");

        return count;

    }

    /**
     * Gets the lobby name of a given player.
     *
     * @param client The client handler of the player.
     * @return The name of the lobby the player is in.
     */
    public String getPlayerLobby(ClientHandler client) {
        Logger.info("Lobby.getPlayerLobby starts and ends");
        Logger.info("getPlayerLobby" + playersInLobby.get(client.getUserName()));
        // Returns null when the player's username has no entry.
        return playersInLobby.get(client.getUserName());
    }

    /**
     * Gets the names of all players in the same lobby as the given client.
     *
     * @param client The client handler of the player.
     * @return A set of usernames of players in the same lobby.
     */
    public Set<String> getPlayersInSameLobby(ClientHandler client) {
        Logger.info("Lobby.getPlayerInSameLobby starts");
        Set<String> playersInSameLobby = new HashSet<>();
        // The result includes the client itself. A client with no lobby gets an empty set.
        String lobbyName = getPlayerLobby(client);

        if (lobbyName != null) {
            for (Map.Entry<String, String> entry : playersInLobby.entrySet()) {
                if (entry.getValue().equals(lobbyName)) {
                    playersInSameLobby.add(entry.getKey());
                }
            }
        }

        Logger.info(playersInSameLobby);
        Logger.info("Lobby.getPlayerInSameLobby ends");

        return playersInSameLobby;
    }

    /**
     * Checks if a lobby exists.
     *
     * @param lobbyName The name of the lobby.
     * @return True if the lobby exists, false otherwise.
     */
    public boolean doesLobbyExist(String lobbyName) {
        Logger.info("Lobby.doesLobbyExist starts");

        if (lobbyStatus.containsKey(lobbyName)) {
            return true;
        }

        Logger.info("Lobby.doesLobbyExist ends");
        return false;
    }


    /**
     * Retrieves the map of lobby statuses.
     *
     * @return A map where keys are lobby names and values are lobby statuses.
     */
    public HashMap<String, String> getLobbyStatus() {
        Logger.info("Lobby.getLobbyStatus starts and ends");
        Logger.info(lobbyStatus);
        // The internal map itself is returned, so callers that change it change the lobby state.
        return lobbyStatus;
    }

    /**
     * Retrieves a map containing lobbies and their corresponding number of players.
     * This map counts how many players are assigned to each lobby in the game.
     *
     * @return A map where keys are lobby names (Strings) and values are the number of
     *         players (Integers) in each lobby.
     * @throws NullPointerException If the playersInLobby map is null, which indicates
     *                               improper initialization of player data.
     * @throws Exception If any other error occurs during the execution of the method,
     *                   such as an exception during iteration over the playersInLobby map.
     */

    public HashMap<String, Integer> getNumberOfPlayersPerLobby() {
        try {
            Logger.info("Lobby.getNumberOfPlayersPerLobby starts");
            HashMap<String, Integer> returnMap = new HashMap<>();
            for (String value : playersInLobby.values()) {
                // Example: players a→x, b→x and c→y give {x=2, y=1}. Lobbies with no players get
                // no key.
                returnMap.put(value, returnMap.getOrDefault(value, 0) + 1);
            }
            Logger.info("Lobby.getNumberOfPlayersPerLobby ends");
            return returnMap;
        } catch (NullPointerException e) {
            eLogger.error("playersInLobby map is null");
            throw new NullPointerException("playersInLobby map is null");
        } catch (Exception e) {
            eLogger.error("An error occurred in getNumberOfPlayersPerLobby: " + e.getMessage());
            throw e;
        }
    }

}
