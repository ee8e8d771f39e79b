/*
 * Shows each line of a local scores file in a list and offers a way back to the start view.
 * initialize registers with the client, reads the whole file into a list and adds it to the
 * ListView. It then makes this object the back button's handler, so handle is the route back. The
 * other controller methods do nothing.
 */
package renveRia.gui;

import renveRia.client.Client;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;

public class ScoreboardController implements Initializable, EventHandler, JavaFXController {

    @FXML
    private ListView<String> playerList;

    @FXML
    private Button backToStart;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        Client.client.setController(this);

        displayArrayList(readFile());
        // With this object as the handler, every event passed to handle switches to the start
        // view.
        backToStart.setOnAction(this);
    }

    @Override
    public void handle(Event event) {
        try {
            // The IOException comes from loading the start view. It is printed and the scoreboard
            // stays on screen.
            ViewSwitcher.switchTo(View.START);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads game_scores.csv line by line, resolved against the working directory. If the file is
     * missing the error is printed and an empty list is returned. If a later read fails, the lines
     * read up to that point are returned.
     */
    public ArrayList<String> readFile(){
        ArrayList<String> scoreLines = new ArrayList<>();

        try{
            System.out.println("HASDadohb");
            BufferedReader reader = new BufferedReader(new FileReader("game_scores.csv"));
            String line;
            while((line = reader.readLine()) != null){
                scoreLines.add(line);
            }
            reader.close();
        }catch (FileNotFoundException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return scoreLines;
    }

    public void displayArrayList(ArrayList<String> arrayList){
        // Appends rather than replaces, so any items already in the list are kept.
        playerList.getItems().addAll(arrayList);

    }

    @Override
    public void displayChatMessage(String message) {

    }

    @Override
    public void setUsername(String username) {

    }

    @Override
    public void setTableCard(int card) {

    }

    @Override
    public void otherPlayerCard(String playerName, int cardNumber) {

    }

    @Override
    public void wonTableCard(String playerName) {

    }

    @Override
    public void setCurrentGameState(int points, String player) {

    }

    @Override
    public void gameEnded(int points, String player) {

    }

    @Override
    public void newGame() throws IOException {

    }

    @Override
    public void updateLobbyList(String list) {

    }

    @Override
    public void updatePlayerList(String list) {

    }

    @Override
    public void switchToEnd() {


    }
    public void switchToStart(ActionEvent actionEvent) throws IOException
    {
        ViewSwitcher.switchTo(View.START);
    }
}
