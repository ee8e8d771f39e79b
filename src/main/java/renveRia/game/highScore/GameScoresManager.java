/*
 * Keeps a per-player tally of game wins and best score in a plain-text file and renders it as a
 * ranked, delimiter-separated table. Every operation goes through the file: addWinner loads the
 * whole table with readScores, updates one entry and hands the map to writeScores, which rewrites
 * the file; sortScores also starts from readScores. In memory each value is an Integer pair {wins,
 * highScore}, while the file lists name, high score, then wins after a header line.
 */
package renveRia.game.highScore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class stores the winners' scores in a file and sorts them based on following logic:
 * 1st sort by high score
 * 2nd if high scores equal, sort by wins
 * 3rd if wins equal, sort by player name
 * Highest is always on top
 */
public class GameScoresManager {
    private static final Logger eLogger = LogManager.getLogger(GameScoresManager.class);
    private static final Logger logger = LogManager.getLogger("InfoLogger");
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private String fileName;

    /**
     * Creating the file up front lets the first readScores open it; a failed creation is only
     * logged, so later reads and writes report their own errors.
     */
    public GameScoresManager(String fileName) {
        this.fileName = fileName;
        createFileIfNotExists();
    }

    private void createFileIfNotExists() {
        File file = new File(fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
                logger.info("Created new file: " + fileName);
            } catch (IOException e) {
                e.printStackTrace();
                eLogger.error("Error creating file: " + fileName, e);
            }
        }
    }

    /**
     * Missing players start at {0, 0}; e.g. a player stored with 2 wins and high score 15 who wins
     * with 10 becomes {3, 15}, while a score of 18 gives {3, 18}.
     */
    public void addWinner(String playerName, int score) {
        logger.info("GameScoresManager.addWinner starts");
        Map<String, Integer[]> scoresMap = readScores();
        Integer[] playerStats = scoresMap.getOrDefault(playerName, new Integer[]{0, 0});
        playerStats[0]++; // Increment the number of wins
        playerStats[1] = Math.max(playerStats[1], score); // Update high score if necessary
        scoresMap.put(playerName, playerStats);
        writeScores(scoresMap);
        logger.info("GameScoresManager.addWinner ends");
    }

    /**
     * FileWriter without append truncates the file, so the map passed in must hold every player,
     * which is why addWinner reads the full table first; indexes 1 and 0 are swapped to match the
     * header's column order.
     */
    public void writeScores(Map<String, Integer[]> scoresMap){
        logger.info("GameScoresManager.writeScores starts");
        try (PrintWriter writer = new PrintWriter(new FileWriter(fileName))) {
            writer.println("Name, HighScore, Number of Wins"); // Write header
            for (Map.Entry<String, Integer[]> entry : scoresMap.entrySet()) {
                String playerName = entry.getKey();
                Integer[] playerStats = entry.getValue();
                writer.printf("%s, %d, %d%n", playerName, playerStats[1], playerStats[0]);
            }
        } catch (IOException e) {
            System.err.println("Error writing game scores: " + e.getMessage());
            eLogger.error("GameScoresManager.writeScores", e);
        }
    }


    /**
     * Duplicate names keep the last line read, and lines that do not split into exactly three
     * parts are skipped; a non-numeric field throws NumberFormatException to the caller, while an
     * IOException returns whatever was read so far.
     */
    public Map<String, Integer[]> readScores() {
        logger.info("GameScoresManager.readScores starts");
        Map<String, Integer[]> scoresMap = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(fileName))) {
            // Skip the header line
            reader.readLine();

            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(", ");
                if (parts.length == 3) {
                    String playerName = parts[0];
                    int highScore = Integer.parseInt(parts[1]);
                    int numberOfWins = Integer.parseInt(parts[2]);
                    scoresMap.put(playerName, new Integer[]{numberOfWins, highScore});
                }
            }
            logger.info("GameScoresManager.readScores ends");
        } catch (IOException e) {
            System.err.println("Error reading game scores: " + e.getMessage());
            eLogger.error("GameScoresManager.readScores", e);
        }
        return scoresMap;
    }

    /**
     * Ranks by high score descending, then wins descending, then name ascending; e.g. ("A", 20, 1)
     * and ("B", 20, 3) tie on score, so B comes first.
     */
    public String sortScores() {
        Map<String, Integer[]> scoresMap = readScores();
        List<HighScoreRecord> highScores = new ArrayList<>();

        for (Map.Entry<String, Integer[]> entry : scoresMap.entrySet()) {
            String playerName = entry.getKey();
            Integer[] playerStats = entry.getValue();
            highScores.add(new HighScoreRecord(playerName, playerStats[1], playerStats[0]));
        }

        Collections.sort(highScores, new Comparator<HighScoreRecord>() {
            @Override
            public int compare(HighScoreRecord o1, HighScoreRecord o2) {
                if (o1.getHighScore() != o2.getHighScore()) {
                    return o2.getHighScore() - o1.getHighScore();
                } else if (o1.getNumberOfWins() != o2.getNumberOfWins()) {
                    return o2.getNumberOfWins() - o1.getNumberOfWins();
                } else {
                    return o1.getName().compareTo(o2.getName());
                }
            }
        });

        StringBuilder result = new StringBuilder();
        // "°+°+°+" separates fields and "°-°-°-" ends each row, the same separators Round uses for
        // its PHPC message.
        result.append("Name°+°+°+HighScore°+°+°+Number of Wins°-°-°-"); // Append header with "°" delimiter
        for (HighScoreRecord record : highScores) {
            result.append(record.getName()).append("°+°+°+") // Use "°" delimiter between attributes
                    .append(record.getHighScore()).append("°+°+°+")
                    .append(record.getNumberOfWins()).append("°-°-°-");
        }
        // The header always ends in a row separator, so there are always six characters to remove;
        // with no players the result is the header alone.
        result.delete(result.length() - "°-°-°-".length(), result.length()); // Remove trailing delimiter
        return result.toString();
    }

}
