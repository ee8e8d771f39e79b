package renveRia.game;

import renveRia.game.cards.TableCard;
import renveRia.game.players.Rules;
import renveRia.server.ClientHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A Round draws a new card for the table and determines the round winner.
 * During a round every player has to place exact one card:
 *  - Show the card that has been randomly drawn by the TableCard class.
 *  - Determine a round winner using the Rules class.
 *
 */
public class Round {
    private static final Logger eLogger = LogManager.getLogger(Round.class);
    private static final Logger Logger = LogManager.getLogger("InfoLogger");
    private TableCard card;
    private int maxCard;
    private int minCard;
    private int roundNumber;
    private int currentTableCard;

    private HashMap<String, Integer> allPlayersCards;

    /**
     * Null until newRound runs; getWinnerSet, roundWinner and getRoundRulesReturnWinner need a
     * newRound first.
     */
    private Rules rules;

    /**
     * Constructor of the class the class Round.
     *
     * Sets the max. card and min. card and creates the table card drawer.
     */
    public Round() {
        Logger.info("Round constructor starts");
        this.maxCard = 8;
        this.minCard = 4;
        this.card = new TableCard(this.maxCard, this.minCard);
        this.allPlayersCards = new HashMap<>();
        // Stays 0 until updateRoundNumber is called; RenveRia sets it before each newRound so the
        // announcement shows the current number.
        this.roundNumber = 0;
        Logger.info("Round constructor ends");
    }
    /**
     * Set the field roundNumber.
     *
     * @param  roundNumber int containing the round number the game has currently reached.
     */
    public void updateRoundNumber(int roundNumber)
    {
        Logger.info("Round.updateRoundNumber starts");
        this.roundNumber = roundNumber;
        Logger.info("Round.updateRoundNumber ends");
    }
    /**
     * Get the winner set.
     * Rules might return one winner or multiple winners at the same time.
     *
     * @return winner Set. Containing one or more player names determined as winners for the round.
     */
    public Set<String> getWinnerSet()
    {
        Logger.info("Round.getWinnerSet starts and ends");
        return this.rules.returnWinnerSet();
    }
    /**
     * Starts a new round, creates new rules and draws the card for the table.
     *
     * @param  clientWhoStartedTheGame  ClientHandler used to broadcast the round messages.
     */
    public void newRound(ClientHandler clientWhoStartedTheGame) {
        Logger.info("Round.newRound starts");
        // Replaced every round; roundWinner and getWinnerSet use whichever one the latest newRound
        // created.
        this.rules = new Rules();
        clientWhoStartedTheGame.broadcastMessageServerToGUI("Now starts Round Nr. " + this.roundNumber, "ANGS", clientWhoStartedTheGame);
        Logger.info("Round.newRound Now starts Round Nr. " + this.roundNumber);
        // Drawn from the TableCard built once in the constructor, so no table card repeats within
        // a game.
        currentTableCard = this.card.nextCard();
        clientWhoStartedTheGame.broadcastMessageServerToGUI(String.valueOf(currentTableCard), "TCRD", clientWhoStartedTheGame);
        Logger.info("Round.newRound The new card on the table is a" + this.currentTableCard);
        Logger.info("Round.newRound ends");
    }
    /**
     * Returns the number of the currentTableCard.
     *
     * @return currentTableCard -  the card currently on the table.
     */
    public int getCurrentTableCard()
    {
        Logger.info("Round.getCurrentTableCard starts");
        return currentTableCard;
    }
    /**
     * Determines the round winner by using the logic given from Rules class, comparing the
     * currentTableCard with the cards the players chose, and broadcasts the placed cards and the winner.
     *
     * @param  allPlayersCards -  A HashMap containing the player names and the specific card that
     *                            a player chose and placed on the Table.
     * @param clientWhoStartedTheGame - the ClientHandler used to broadcast the messages.
     */
    public void roundWinner(HashMap<String, Integer> allPlayersCards, ClientHandler clientWhoStartedTheGame) {
        Logger.info("Round.roundWinner starts");
        // Keeps the caller's map itself; RenveRia clears that map after the round, which empties
        // this field too.
        this.allPlayersCards = allPlayersCards;
        Logger.info("Round.roundWinner: allPlayersCards" + this.allPlayersCards);
        this.rules.add(allPlayersCards, this.currentTableCard);
        // Entries go out as value°+°+°+name joined by °-°-°-, in HashMap order. Example: {p1=3,
        // p2=-2} may give "3°+°+°+p1°-°-°--2°+°+°+p2" once the trailing 6-character separator is
        // cut.
        String message = null;
        for(Map.Entry<String, Integer> entry : this.allPlayersCards.entrySet())
        {
            message = (message == null ? "" : message) + entry.getValue() + "°+°+°+" + entry.getKey() + "°-°-°-";
        }
        // With no placed cards message stays null, substring throws NullPointerException and no
        // PHPC message is sent; the winner is still determined below.
        try {
        clientWhoStartedTheGame.broadcastMessageServerToGUI(message.substring(0, message.length() - 6),
                "PHPC", clientWhoStartedTheGame);
        }catch(NullPointerException e) {
            e.printStackTrace();
            eLogger.error("Round.roundWinner sent message" + e.getMessage());
        }

        this.rules.searchWinners();
        this.rules.winner();
        String msg = this.rules.returnWinner();
        // A comma in the winner text marks several winners; only then is the table-card text
        // appended here, while a single winner's text is sent as returned.
        if(msg.contains(","))
        {
            clientWhoStartedTheGame.broadcastMessageServerToGUI(msg + " have won the " + currentTableCard +
                    "-card!", "HWTC", clientWhoStartedTheGame);
        } else
        {
            clientWhoStartedTheGame.broadcastMessageServerToGUI(msg, "HWTC", clientWhoStartedTheGame);
        }
        Logger.info("Round.roundWinner ends");
    }
    /**
     * Getter method for accessing current round number.
     *
     * @return roundNumber  the current round number the game has reached
     */
    public int getRoundNumber()
    {
        return roundNumber;
    }

    public String getRoundRulesReturnWinner() {
        return this.rules.returnWinner();
    }
}
