package renveRia.game.cards;

import java.util.LinkedHashSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The TableCard draws the cards for the table:
 * - checks that max card value and min card value are different numbers.
 * - stores already drawn cards in a LinkedHashSet.
 * - only returns cards that have not been drawn before.
 *
 */
public class TableCard {
    private static final Logger eLogger = LogManager.getLogger(TableCard.class);
    private static final Logger Logger = LogManager.getLogger("InfoLogger");
    private int maxCard;
    private int minCard;
    private int total;
    /**
     * Insertion-ordered, so printUsedCards lists cards in draw order; it lives as long as this
     * object, so cards stay unique across calls.
     */
    private LinkedHashSet<Integer> cardStorage = new LinkedHashSet<>();

    /**
     * Constructor of the class the class TableCard.
     *
     * @param maxValue   - the maximum value of a card.
     * @param minValue   - the minimum value of a card.
     */
    public TableCard(int maxValue, int minValue) {
        Logger.info("TableCard constructor starts");
        try {
        // Arguments may come in either order; the larger becomes maxCard. Equal values throw
        // IllegalArgumentException, which the catch below does not handle, so it reaches the
        // caller.
        if (maxValue > minValue) {
            maxCard = maxValue;
            minCard = minValue;
            total = maxValue + minValue;
        } else if (maxValue < minValue) {
            maxCard = minValue;
            minCard = maxValue;
            total = maxValue + minValue;
        } else {
            eLogger.error("TableCard constructor: The highest and lowest cards must be different numbers!");
            throw new IllegalArgumentException("The highest and lowest cards must be different numbers!");
        }
        }catch (NumberFormatException e) {
            System.out.println("ERROR: Non-integer values are not allowed!");
            eLogger.error("TableCard constructor received non-integer input");
        }
        Logger.info("TableCard constructor ends");
    }

    /**
     * Draws a card that has not been drawn before and marks it as used.
     */
    public int nextCard() {
        Logger.info("TableCard.nextCard starts");
        // The loop retries until it hits a value not yet drawn. Only total distinct values exist
        // (12 with 8 and 4), so once all are used this call never returns.
        RandomCardGenerator randomCard = new RandomCardGenerator(maxCard, minCard);

        int card;
        do {
            card = randomCard.generateNextCard();
        } while (cardStorage.contains(card)); // If the card has already been used, generate another one

        cardStorage.add(card); // Add the card to the list of used cards
        Logger.info("TableCard.nextCard ends");
        return card;
    }
    /**
     * Prints all previously drawn numbers to enable checks if each one is unique.
     */
    public void printUsedCards() {
        Logger.info("TableCard.printUsedCards starts");
        System.out.println("The played cards are:");
        for (Integer value : cardStorage) {
            System.out.println(value);
        }
        Logger.info("TableCard.printUsedCards ends");
    }
}
