/*
 * Feeds the cards of one round and its table card through Rules and checks the winner set, then
 * fills a GameScoresManager in a temporary directory and checks the order of its sorted table.
 */
package renveRia.game;

import renveRia.game.highScore.GameScoresManager;
import renveRia.game.players.Rules;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The rules that decide a round, and the order of the high scores.
 */
class GameRulesTest {

    /** Decides a round as Round.roundWinner does; the cards are given as name, card, name, card... */
    private static Set<String> winners(int tableCard, Object... namesAndCards) {
        // Cards are kept by name, so a name given twice keeps only its last card.
        HashMap<String, Integer> cards = new HashMap<>();
        for (int i = 0; i < namesAndCards.length; i += 2) {
            cards.put((String) namesAndCards[i], (Integer) namesAndCards[i + 1]);
        }
        // The calls must come in this order; returnWinnerSet reads what searchWinners and winner
        // left behind.
        Rules rules = new Rules();
        rules.add(cards, tableCard);
        rules.searchWinners();
        rules.winner();
        return rules.returnWinnerSet();
    }

    @Test
    void highestCardWinsAPositiveAndLowestCardANegativeTableCard() {
        // With table card 5 the highest card, b's 9, wins; with -2 the lowest, c's 1, wins.
        assertEquals(Set.of("b"), winners(5, "a", 3, "b", 9, "c", 1));
        assertEquals(Set.of("c"), winners(-2, "a", 3, "b", 9, "c", 1));
    }

    @Test
    void tiedCardsDropOutUnlessEveryoneTies() {
        // a and b both play 9 and drop out, so c's 4 wins; with -3, b's and c's 2s drop out and
        // a's 6 wins.
        assertEquals(Set.of("c"), winners(5, "a", 9, "b", 9, "c", 4));
        assertEquals(Set.of("a"), winners(-3, "a", 6, "b", 2, "c", 2));
        // When every card ties, every player wins.
        assertEquals(Set.of("a", "b", "c"), winners(5, "a", 7, "b", 7, "c", 7));
        assertEquals(Set.of("c", "d", "e"), winners(5, "a", 9, "b", 9, "c", 4, "d", 4, "e", 4)); // all that remain tie
    }

    @Test
    void highScoresCountWinsAndSortByScoreThenWinsThenName(@TempDir Path dir) {
        GameScoresManager gameScoresManager = new GameScoresManager(dir.resolve("scores.csv").toString());
        gameScoresManager.addWinner("cy", 10);
        // A lower score adds a win but keeps cy's high score of 10.
        gameScoresManager.addWinner("cy", 2);
        gameScoresManager.addWinner("al", 10);
        gameScoresManager.addWinner("bo", 4);
        gameScoresManager.addWinner("bo", 10);
        gameScoresManager.addWinner("di", 12);
        // di leads with 12; bo and cy share 10 and two wins, so the name puts bo before cy; al
        // follows with 10 and one win.
        assertEquals("Name°+°+°+HighScore°+°+°+Number of Wins°-°-°-di°+°+°+12°+°+°+1°-°-°-bo°+°+°+10°+°+°+2"
                + "°-°-°-cy°+°+°+10°+°+°+2°-°-°-al°+°+°+10°+°+°+1", gameScoresManager.sortScores());
    }
}
