/*
 * Controls the lobby-creation screen. It registers itself as the Client's controller and wires two
 * buttons. The create button sends the typed name to create a lobby and then to join it, and then
 * shows the lobby view. The back button returns to the start view. The other JavaFXController
 * callbacks have empty bodies, so calls to them do nothing while this screen is active.
 */
package renveRia.gui;

import renveRia.client.Client;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;

public class CreateLobbyController implements Initializable, EventHandler, JavaFXController{
    @FXML
    private TextField lobbyNameTF;
    @FXML
    private Button createLobbyButton;
    @FXML
    private Button buttonBackToStart;

    @Override
    public void initialize(URL url, ResourceBundle resourceBundle) {
        // Registers this controller with the shared Client before the buttons are wired; every
        // screen's initialize makes the same call.
        Client.client.setController(this);
        createLobbyButton.setOnAction(this);
        buttonBackToStart.setOnAction(this);
    }

    @Override
    public void handle(Event event) {
        // The event source is matched against the injected buttons; any other source is only
        // printed.
        Object eventObject = event.getSource();
        if (eventObject.equals(createLobbyButton)) {
            getLobbyName();
            try {
                // switchTo can throw IOException, which handle cannot declare, so the exception is
                // wrapped as unchecked.
                ViewSwitcher.switchTo(View.LOBBY);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } else if (eventObject.equals(buttonBackToStart)) {
            try {
                ViewSwitcher.switchTo(View.START);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        } else System.out.println("Action nicht erkennt: " + eventObject);
    }

    /**
     * The lobby is created before it is joined, so the join refers to a name the client has just
     * asked to create. An empty text passes the null check and is still sent.
     */
    public void getLobbyName() {
        String lobbyName;
        if ((lobbyName = lobbyNameTF.getText()) != null) {
            Client.client.createLobby(lobbyName);
            Client.client.joinLobby(lobbyName);
            // The field is cleared so the name is not prefilled if this screen is shown again.
            lobbyNameTF.setText("");
        }
    }

    @Override
    public void displayChatMessage(String message) {
    }

    @Override
    public void setUsername(String username) {

    }

    @Override
    public void setTableCard(int cardNumber) {

    }

    @Override
    public void otherPlayerCard(String playerName, int cardNumber) {

    }

    @Override
    public void wonTableCard(String playerName) {

    }

    @Override
    public void setCurrentGameState(int points, String playerName) {
    }

    @Override
    public void gameEnded(int points, String playerName) {

    }

    @Override
    public void newGame() throws IOException {

    }

    @Override
    public void updateLobbyList(String lobbyList) {

    }

    @Override
    public void updatePlayerList(String playerList) {

    }

    @Override
    public void switchToEnd() {

    }
}
