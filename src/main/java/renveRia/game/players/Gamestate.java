/*
 * Tracks each player's running point total across rounds and reports the totals to the GUI through
 * the ClientHandler that started the game. updateGamestate adds the round's table card value to
 * every name in a winner set. printPlayerStates sends the current totals tagged "CRGS". gameWinner
 * sends a ranking tagged "GWNR" and records the top scorer with GameScoresManager. All three
 * methods share one name-to-points map, which is never cleared here.
 */
package renveRia.game.players;

import renveRia.game.highScore.GameScoresManager;
import renveRia.server.ClientHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Gamestate {
    private static final Logger eLogger = LogManager.getLogger(Gamestate.class);
    private static final Logger Logger = LogManager.getLogger("InfoLogger");

    /**
     * Maps a player name to the sum of the table cards that player has won. A name only appears
     * after its first round win.
     */
    private HashMap<String, Integer> playersCurrentState;
    /**
     * Receives the single top scorer of each gameWinner call, keyed to the file name given here.
     */
    private final GameScoresManager gameScoresManager = new GameScoresManager("game_scores.csv");

    public Gamestate() {
        Logger.info("Gamestate constructor starts");
        playersCurrentState = new HashMap<>();
        Logger.info("Gamestate constructor ends");
    }

    /**
     * Every name in the set receives the full card value, so tied winners are each credited the
     * same amount. For example, winners {A, B} with card 5, and A already at 3, gives A 8 and B 5.
     */
    public void updateGamestate(Set<String> winnerSet, int tableCard) {
        Logger.info("Gamestate.updateGamestate starts");
        for (String name : winnerSet) {
            if (playersCurrentState.containsKey(name)) {

                int newValue = playersCurrentState.get(name) + tableCard;

                playersCurrentState.put(name, newValue);

            } else {

                // On the first win the total starts at the card value instead of being added to a
                // missing entry.
                playersCurrentState.put(name, tableCard);

            }
        }

        Logger.info("Gamestate.updateGamestate ends");
    }

    /**
     * Builds "name°+°+°+points" pairs joined by "°-°-°-". The pairs come in HashMap iteration
     * order, so the order between players is not fixed.
     */
    public void printPlayerStates(ClientHandler clientWhoStartedTheGame) {
        Logger.info("Gamestate.printPlayerStates starts");

        String msg = "";

        for (HashMap.Entry<String, Integer> entry : playersCurrentState.entrySet()) {
            String name = entry.getKey();
            Integer collectedPoints = entry.getValue();

            msg = msg + name + "°+°+°+" + collectedPoints + "°-°-°-";
            // Prints the growing message after each pair, so the console shows every intermediate
            // prefix.
            System.out.println(msg);
        }

        // Cuts the six-character trailing "°-°-°-". For example, "A°+°+°+5°-°-°-" becomes
        // "A°+°+°+5". The cut assumes at least one entry was appended.
        msg = msg.substring(0, msg.length() - 6);
        clientWhoStartedTheGame.broadcastMessageServerToGUI(msg, "CRGS", clientWhoStartedTheGame);

        Logger.info("Gamestate.printPlayerStates ends");
    }

    /**
     * Sends every player's total, lowest score first, and stores only one winner even when several
     * players share the top score.
     */
    public void gameWinner(ClientHandler clientWhoStartedTheGame) {
        Logger.info("Gamestate.gameWinner starts");

        TreeMap<Integer, List<String>> scoreMap = new TreeMap<>();
        // Starting at the smallest int lets the first entry become the leader even when totals are
        // zero or negative.
        int maxPoints = Integer.MIN_VALUE;
        String winner = null;

        // Punkte der Spieler in die TreeMap einfügen
        for (HashMap.Entry<String, Integer> entry : playersCurrentState.entrySet()) {
            int points = entry.getValue();
            String player = entry.getKey();

            // Höchste Punktzahl und den zugehörigen Spieler bestimmen
            if (points > maxPoints) {
                maxPoints = points;
                winner = player;
            }

            // Spieler zur entsprechenden Punktzahl hinzufügen
            scoreMap.computeIfAbsent(points, k -> new ArrayList<>()).add(player);
        }

        // StringBuilder für das Ergebnis erstellen
        StringBuilder stringBuilder = new StringBuilder();

        // Spieler in aufsteigender Reihenfolge (basierend auf Punktzahl) hinzufügen
        for (Map.Entry<Integer, List<String>> entry : scoreMap.entrySet()) {
            int score = entry.getKey();
            List<String> players = entry.getValue();
            for (String player : players) {
                // The TreeMap iterates scores in ascending order, so for A:3 and B:9 the text is
                // "A°+°+°+3°-°-°-B°+°+°+9" once the tail is cut.
                stringBuilder.append(player).append("°+°+°+").append(score).append("°-°-°-");
            }
        }

        // Letzte Trennzeichen entfernen, falls vorhanden
        if (stringBuilder.length() >= 6) {
            stringBuilder.delete(stringBuilder.length() - 6, stringBuilder.length());
        }

        // Ergebnis an die GUI senden
        clientWhoStartedTheGame.broadcastMessageServerToGUI(stringBuilder.toString(), "GWNR", clientWhoStartedTheGame);

        // Gewinner zur Statistik hinzufügen
        if (winner != null) {
            gameScoresManager.addWinner(winner, maxPoints);
        }

        Logger.info("Gamestate.gameWinner ends");
    }


}
