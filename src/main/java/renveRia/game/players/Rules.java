/*
 * Decides the winners of a round from each player's card and the table card. A positive table card
 * makes the highest card win; a zero or negative one makes the lowest card win. add loads a round,
 * searchWinners fills winnerSet with the players holding the winning value, and winner then breaks
 * ties by dropping the tied players and searching again. All state lives in public fields and
 * persists between calls.
 */
package renveRia.game.players;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Rules {
    private static final Logger eLogger = LogManager.getLogger(Rules.class);
    private static final Logger Logger = LogManager.getLogger("InfoLogger");
    public HashMap<String, Integer> playerCardsFromCurrentRound;
    public int winningCard;
    public int playedTableCard;
    public Set<String> winnerSet;


    public Rules() {
        Logger.info("Rules constructor starts");
        playerCardsFromCurrentRound = new HashMap<>();
        winnerSet = new HashSet<>();
        Logger.info("Rules constructor ends");

    }

    /**
     * Empties the map held from the previous call, which is the caller's earlier object, then
     * keeps a reference to the new one. Later removals by checksForMultipleWinners therefore
     * change the caller's map too. winnerSet is not reset here.
     */
    public void add(HashMap<String, Integer> playerCardsFromCurrentRound, int playedTableCard) {
        Logger.info("Rules.add starts");
        this.playerCardsFromCurrentRound.clear();
        this.playerCardsFromCurrentRound = playerCardsFromCurrentRound;

        this.playedTableCard = playedTableCard;
        Logger.info("Rules.add ends");

    }

    private int winningPlayerCard() {
        Logger.info("Rules.winningPlayerCard starts");
        // 0 lies below every valid card and 13 above the highest, so the first card always
        // replaces the starting value.
        int winnerMaxValue = 0;
        int winnerMinValue = 13;

        // For example, table card 3 picks the highest player card and table card -2 picks the
        // lowest.
        if (playedTableCard > 0) {
            // finding highest card
            for (String player : playerCardsFromCurrentRound.keySet()) {
                if (playerCardsFromCurrentRound.get(player) > winnerMaxValue) {
                    winnerMaxValue = playerCardsFromCurrentRound.get(player);
                }
            }
            Logger.info("Rules.winningPlayerCard ends");
            return winnerMaxValue;
        } else {
            // table card is not positive, finding the lowest card
            for (String player : playerCardsFromCurrentRound.keySet()) {
                if (playerCardsFromCurrentRound.get(player) < winnerMinValue) {
                    winnerMinValue = playerCardsFromCurrentRound.get(player);
                }
            }
            Logger.info("Rules.winningPlayerCard ends");
            return winnerMinValue;
        }
    }


    /**
     * Stops when there is one winner, when every remaining player tied, or when exactly two
     * players remain and both tied. Otherwise the tied players are removed and the search repeats
     * on the rest. For example, with table 5 and cards A:12, B:12, C:7, the set {A, B} is dropped,
     * C:7 is searched, and {C} ends the loop.
     */
    public void winner() {
        Logger.info("Rules.winner starts");
        if (!(winnerSet.size() == 2 && playerCardsFromCurrentRound.size() == 2)) {
            if (!(winnerSet.size() == 1 || winnerSet.size() == playerCardsFromCurrentRound.size())) {
                System.out.println("rules.winner if-block");
                checksForMultipleWinners();

                searchWinners();
                winner();
            }
        }
        Logger.info("Rules.winner ends");

    }

    public void searchWinners() {
        Logger.info("Rules.searchWinners starts");
        winningCard = winningPlayerCard();

        for (HashMap.Entry<String, Integer> entry : playerCardsFromCurrentRound.entrySet()) {

            // The map's Integer value is unboxed before the comparison with the int.
            if (entry.getValue() == winningCard) {
                winnerSet.add(entry.getKey());
                System.out.println(this.winnerSet);
            }
        }
        Logger.info("Rules.searchWinners ends");

    }

    public void checksForMultipleWinners() {
        Logger.info("Rules.checksForMultipleWinner starts");
        // Removing the current winners lets the next searchWinners pick the best value among the
        // remaining players.
        for (String name : winnerSet) {
            playerCardsFromCurrentRound.remove(name);
        }

        winnerSet.clear();
        Logger.info("Rules.checksForMultipleWinner ends");
    }

    /**
     * Returns the live set, so later winner or checksForMultipleWinners calls change what the
     * caller holds.
     */
    public Set<String> returnWinnerSet() {
        Logger.info("Rules.returnWinnerSet starts and ends");
        return this.winnerSet;
    }


    /**
     * Gives the single name, or each name followed by ", " when there are several, for example "A,
     * B, ". An empty set gives "".
     */
    public String returnWinner() {
        Logger.info("Rules.return starts");
        String winnerNames = "";
        if (winnerSet.size() == 1) {
            for (String name : winnerSet) {
                winnerNames = name;
            }
        } else {
            for (String name : winnerSet) {
                winnerNames = winnerNames + name + ", ";

            }
        }
        Logger.info("Rules.return ends");
        return winnerNames;
    }



}
