/*
 * Records which card numbers one player has used and accepts each value from 1 to 12 once per
 * game. addCard checks the range, then addPlayedCardOrNot checks the played set and stores the
 * card. The result is returned as a message string that is empty on success. clear empties the set
 * so the same Player can be reused.
 */
package renveRia.game.players;

import java.util.LinkedHashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Player {
    private static final Logger eLogger = LogManager.getLogger(Player.class);
    private static final Logger Logger = LogManager.getLogger("InfoLogger");
    private final int maxCard;
    private final int minCard;
    /**
     * 8 + 4 gives 12, the upper bound that addCard accepts.
     */
    private final int totalCards;
    private final LinkedHashSet<Integer> cardsPlayed;
    private String name;

    public Player(String name) {
        Logger.info("Player constructor starts");
        maxCard = 8;
        minCard = 4;
        totalCards = maxCard + minCard;
        cardsPlayed = new LinkedHashSet<>();

        this.name = name;
        Logger.info("Player constructor ends");
    }

    /**
     * Returns "" when the card is stored, otherwise a reason. For example, 13 gives "Your card
     * must be between 1 and 12", and playing 5 twice gives "You already played this card".
     */
    public String addCard(int card) {
        Logger.info("Player.addCard starts");
        try {

            if (!(card > 0 && card <= totalCards)) {
                Logger.info("Player.addCard ends");
                return "Your card must be between 1 and " + this.totalCards;
            }


            Logger.info("Player.addCard ends");
            return addPlayedCardOrNot(card);
        } catch (Exception e) {
            e.printStackTrace();
            eLogger.error("Player.addCard" + e);
            return "An error occurred while adding the card";
        }
    }

    private String addPlayedCardOrNot(int card) {
        Logger.info("Player.addPlayedCardOrNot starts");
        if (verifyIfPlayerAlreadyPlayedThatCard(card)) {
            this.cardsPlayed.add(card);
            Logger.info("Player.addPlayedCardOrNot ends");
            return "";
        } else {
            Logger.info("Player.addPlayedCardOrNot ends");
            return "You already played this card";
        }

    }


    /**
     * Returns true when the card has not been played yet, which is the case that allows adding it.
     */
    private boolean verifyIfPlayerAlreadyPlayedThatCard(int card) {
        Logger.info("Player.verifyIfPlayerAlreadyPlayedThatCard starts and ends");
        return !cardsPlayed.contains(card);
    }

    /**
     * Until this is called, every card already played stays rejected.
     */
    public void clear() {
        this.cardsPlayed.clear();
    }

    public int getMaxCard() {
        return this.maxCard;
    }

    public int getMinCard() {
        return this.minCard;
    }


}
