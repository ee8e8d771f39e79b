package renveRia.game.cards;

import java.util.Random;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The RandomCardGenerator draws a new card from predefined values and returns its value.
 *
 * How the logic works:
 * 1. Draws a random number from 1 to max card + min card.
 * 2. Numbers above max card are turned into negative cards from -1 down to -min card.
 * 3. Returns the card value.
 */
public class RandomCardGenerator {
    private static final Logger eLogger = LogManager.getLogger(RandomCardGenerator.class);
    private static final Logger Logger = LogManager.getLogger("InfoLogger");
    private int maxCard;
    private int minCard;
    private int total;
    private int nextCard;
    private Random random;

    /**
     * Constructor of the class the class RandomCardGenerator.
     *
     * @param maxCard - the maximum value of a card.
     * @param minCard - the minimum value of a card.
     *
     */
    public RandomCardGenerator(int maxCard, int minCard) {
        Logger.info("RandomCardGenerator constructor starts");
        this.maxCard = maxCard;
        this.minCard = minCard;
        this.total = maxCard + minCard;
        this.random = new Random();
        Logger.info("RandomCardGenerator constructor ends");
    }
    /**
     * Generates a random card value.
     *
     *@return nextCard - the drawn card value.
     */
    public int generateNextCard()
    {
        Logger.info("RandomCardGenerator.generateNextCard starts");
        // Uniform over 1..total. Values above maxCard map to negatives: with 8 and 4, 9 becomes -1
        // and 12 becomes -4, so results are 1..8 and -1..-4, never 0. total must be positive or
        // nextInt throws.
        nextCard = random.nextInt(total) + 1;

        if (nextCard > maxCard) {
            nextCard = maxCard - nextCard;
        }

        Logger.info("RandomCardGenerator.generateNextCard ends");
        return nextCard;
    }
}
