/*
 * Holds one player's name, best score and win count, fixed at construction;
 * GameScoresManager.sortScores builds these from the score file to rank them.
 */
package renveRia.game.highScore;

// Record class representing a high score record
public class HighScoreRecord {
    private String name;
    private int highScore;
    private int numberOfWins;

    public HighScoreRecord(String name, int highScore, int numberOfWins) {
        this.name = name;
        this.highScore = highScore;
        this.numberOfWins = numberOfWins;
    }

    public String getName() {
        return name;
    }

    public int getHighScore() {
        return highScore;
    }

    public int getNumberOfWins() {
        return numberOfWins;
    }

    /**
     * sortScores formats records itself through the getters, so this text is not part of the
     * ranked table.
     */
    @Override
    public String toString() {
        return "Name: " + name + ", High Score: " + highScore + ", Number of Wins: " + numberOfWins;
    }
}
