package renveRia.game;

import renveRia.game.players.Gamestate;
import renveRia.server.ClientHandler;

import java.util.HashMap;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is the Main Class for the logic behind playing the game.
 * It collects the cards the players placed, starts the rounds and determines the round winners
 * and, after the last round, the game winner.
 */
public class RenveRia {
    private static final Logger eLogger = LogManager.getLogger(RenveRia.class);
    private static final Logger Logger = LogManager.getLogger("InfoLogger");
    private int maxCard;
    private int minCard;
    private int totalCards;
    private Set<ClientHandler> ClientsSet;
    private HashMap<String, Integer> allPlayersCards;
    private Round round;
    private int counter;
    private Gamestate gamestate;
    private ClientHandler clientWhoStartedTheGame;

    /**
     * Constructor of the class RenveRia.
     * Initializes the logic for the game.
     *
     * @param ClientsSet                the Set of all users taking part in the game.
     * @param clientWhoStartedTheGame   the ClientHandler of the player who started the game.
     *
     */
    public RenveRia(Set<ClientHandler> ClientsSet, ClientHandler clientWhoStartedTheGame) {
        Logger.info("RenveRia constructor starts");
        this.ClientsSet = ClientsSet;
        this.clientWhoStartedTheGame = clientWhoStartedTheGame;
        this.allPlayersCards = new HashMap<>();
        // Round numbers start at 1; nextRound hands counter to the Round and then increments it,
        // so while round k is being played counter is k + 1.
        this.counter = 1;
        this.maxCard = 8;//Gameplay can be changed here
        this.minCard = 4;//Gameplay can be changed here
        // One round per table card: with 8 and 4 there are 12 distinct table cards and 12 rounds.
        // Round sets its own 8 and 4, so these values have to stay equal to those.
        this.totalCards = maxCard + minCard;
        this.gamestate = new Gamestate();
        this.round = new Round(); // one Round for the whole game, so that its TableCard draws every card once
        Logger.info("RenveRia constructor ends");
    }
    /**
     * Starts the next round. During a round every player has to place exact one card.
     * On each call a new card is drawn for the table and the round counter is increased.
    */
    public void nextRound() {
        Logger.info("RenveRia.nextRound starts");
        round.updateRoundNumber(counter);
        round.newRound(clientWhoStartedTheGame);
        counter++;
        Logger.info("RenveRia.nextRound ends");
    }
    /**
     * Add a players name with the respective card number he chose for a round to a hash map.
     * @param name  String containing a players nickname.
     * @param card the card number of the card a respective player chose.
    */
    public void add(String name, int card) {
        Logger.info("RenveRia.add starts");
        allPlayersCards.put(name, card);
        Logger.info("RenveRia.add: allPlayerCards " + allPlayersCards);

        Logger.info("RenveRia.add ends");
    }
    /**
     * Determines the round winner once every player has placed a card. After the last round
     * the game winner is determined instead of starting a next round.
     * @param clientWhoStartedTheGame  ClientHandler used to determine the game winner after the last round.
     */
    public void roundWinner(ClientHandler clientWhoStartedTheGame) {
        Logger.info("RenveRia.roundWinner starts");
        Logger.info("RenveRia.roundWinner allPlayerCards" + allPlayersCards);
        Logger.info("RenveRia.roundWinner ClientsSet" + ClientsSet);
        // counter is k + 1 during round k, so rounds 1 to 11 take this branch and round 12
        // (counter 13) ends the game. No further round is started there, because
        // TableCard.nextCard keeps drawing forever once all 12 cards are used.
        if(counter <= totalCards) {
            // Acts only once every player has placed a card; cards are keyed by name, so a
            // repeated add from the same name replaces the card instead of counting twice.
            if (allPlayersCards.size() == ClientsSet.size()) {
                round.roundWinner(allPlayersCards, this.clientWhoStartedTheGame);
                gamestate.updateGamestate(this.round.getWinnerSet(), this.round.getCurrentTableCard());
                gamestate.printPlayerStates(this.clientWhoStartedTheGame);
                // Cleared before nextRound so the new round starts with no placed cards; Round
                // holds a reference to this same map, so its field empties too.
                allPlayersCards.clear();
                nextRound();
            }
            Logger.info("RenveRia.roundWinner ends");
        } else {
            if (allPlayersCards.size() == ClientsSet.size()) {
                round.roundWinner(allPlayersCards, this.clientWhoStartedTheGame);
                gamestate.updateGamestate(this.round.getWinnerSet(), this.round.getCurrentTableCard());
                gamestate.printPlayerStates(this.clientWhoStartedTheGame);
                // Only this call uses the parameter; every other call here uses the field.
                gamestate.gameWinner(clientWhoStartedTheGame);
                allPlayersCards.clear(); // the other player's roundWinner call must not end the game again
            }
            /* every round is now over, now check for the game winner and its points */
            Logger.info("RenveRia.roundWinner ends with game winner");
        }
    }

    /**
     * Returns the live map, so changes made by a caller affect the all-cards-placed check.
     */
    public HashMap<String, Integer> getAllPlayersCards() {
        return allPlayersCards;
    }
}
