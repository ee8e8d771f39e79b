/*
 * Controller for the victory view. It registers with the client on load and writes the winner's
 * name and points into a label when gameEnded is called. Its leave action sends the leave-lobby
 * command and then returns to the start view. The other interface methods do nothing.
 */
package renveRia.gui;

import renveRia.client.Client;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;

public class VictoryController implements Initializable, EventHandler, JavaFXController
{
    @FXML
    public Button leaveLobby;
    @FXML
    private Label LobbyNameLabel;

    @FXML
    private Label winner;
    @FXML
    private Label second;
    @FXML
    private Label third;
    @FXML
    private Label fourth;
    @FXML
    private GridPane gridPane;


    @Override
    public void initialize(URL location, ResourceBundle resources)
    {
        Client.client.setController(this);

    }

    @Override
    public void handle(Event event)
    {
        
    }

    @Override
    public void displayChatMessage(String message)
    {
        
    }

    @Override
    public void setUsername(String username)
    {

    }

    @Override
    public void setTableCard(int card)
    {

    }

    @Override
    public void otherPlayerCard(String playerName, int cardNumber)
    {

    }

    @Override
    public void wonTableCard(String playerName)
    {

    }

    @Override
    public void setCurrentGameState(int points, String player)
    {

    }

    @Override
    public void gameEnded(int points, String player)
    {
        // Player P with 42 points shows "P has won with 42 points!". The second to fourth labels
        // are not filled here.
        winner.setText(player + " has won with " + points + " points!");
    }

    @Override
    public void newGame() throws IOException
    {

    }

    @Override
    public void updateLobbyList(String list)
    {

    }

    @Override
    public void updatePlayerList(String list)
    {

    }

    @Override
    public void switchToEnd() {

    }

    public void leaveLobby(ActionEvent actionEvent) throws IOException {
        // The leave command is handed to the client before the view changes, so it is issued even
        // if loading the start view then fails.
        Client.client.handleInput("/leaveLobby");
        ViewSwitcher.switchTo(View.START);
    }
}
