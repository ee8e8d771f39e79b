/*
 * Controls the lobby screen. It shows the lobby's name, a list of the players in this lobby, and a
 * chat, and it starts the game once every value in isReady is true. initialize registers with the
 * Client, wires the start button and asks for the player list. updatePlayerList filters that list
 * to the current lobby. makeReady and the seeding in initialize only ever store true in isReady.
 */
package renveRia.gui;

import renveRia.client.Client;
import renveRia.lobby.Lobby;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

public class LobbyController implements Initializable, EventHandler, JavaFXController {
    @FXML
    private Label LobbyName;
    @FXML
    private Button startGameButton;
    @FXML
    private Button ready;
    @FXML
    private Button buttonBackToStart;
    @FXML
    private ListView<String> listOfPlayers;
    @FXML
    private Button chatSendButton;
    @FXML
    private ScrollPane scrollPaneChat;
    @FXML
    private VBox scrollPaneVBox;
    @FXML
    private TextField chatTextField;
    @FXML
    private GridPane pane;
    public Lobby lobby;
    /**
     * Chat labels in display order; numberOfMesages is the index of the next label and has to
     * equal the list size before each add.
     */
    private ArrayList<Label> chatMessages = new ArrayList<>();
    private int numberOfMesages = 0;
    /**
     * Readiness keyed by name; switchToGame refuses to start while any value is false.
     */
    public HashMap<String, Boolean> isReady = new HashMap<>();

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        Client.client.setController(this);
        // runLater sets the label text in a later pass on the JavaFX thread, after initialize has
        // returned.
        Platform.runLater(() -> LobbyName.setText(Client.client.getLobby()));
        startGameButton.setOnAction(this);

        // The map starts with two entries set to true, so the start check passes unless a false
        // value is added.
        isReady.put("TEST", true);
        isReady.put("asd", true);
        // The player list view stays empty until updatePlayerList is called with the answer.
        Client.client.requestPlayerList();

    }

    @Override
    public void handle(Event event) {
        Object eventSource = event.getSource();
        // Start and ready are compared by identity and back by equals; for these buttons both
        // tests match the same object.
        if (eventSource == startGameButton) {
            switchToGame();
        } else if (eventSource == ready) {
            makeReady();
        } else if (eventSource.equals(buttonBackToStart)) {
            returnToStart();
        }
    }


    public void returnToStart() {
        try {
            // The view is switched first. If that throws, leaveLobby is never called and the
            // IOException is rethrown unchecked.
            ViewSwitcher.switchTo(View.START);
            Client.client.leaveLobby();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void makeReady() {
        // Writes true under the fixed key "hallo", adding it the first time and overwriting it
        // later.
        isReady.put("hallo", true);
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
    public void updatePlayerList(String playerList) {
        // The list is rebuilt from scratch on each call, so names no longer reported disappear.
        listOfPlayers.getItems().clear();

        // Spliting the playerList with the specified separator "°-°-°-"
        String[] playerEntries = playerList.split("°-°-°-");

        for (String playerEntry : playerEntries) {
            // split takes a regex, so each + is escaped; ° needs no escape.
            String[] nameAndLobby = playerEntry.split("°\\+°\\+°\\+");
            // Entries without exactly one name/lobby separator, or for another lobby, are skipped.
            if (nameAndLobby.length == 2 && nameAndLobby[1].equals(Client.client.getLobby())) {
                listOfPlayers.getItems().add(nameAndLobby[0]);
            }
        }
    }

    @Override
    public void switchToEnd() {

    }

    private void switchToGame() {
        boolean lobbyReady = true;
        // The button text is set before the check and is left in place when the method returns
        // early.
        startGameButton.setText("Noch nicht alle Ready");
        for (boolean b : isReady.values()) {
            if (b == false) {
                lobbyReady = false;
                // A single false value ends the method, so neither the view switch nor startGame
                // happens.
                return; // Leave the method if any player is not ready
            }
        }
        // Checks if all players are ready inside the HashMap before switching to the game view
        if (lobbyReady) {
            try {
                // The view is switched before startGame. An IOException from the switch skips
                // startGame because both share this try.
                ViewSwitcher.switchTo(View.GAME);
                // Start the game logic
                Client.client.startGame();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    // Chat from server with name alignment left
    @Override
    public void displayChatMessage(String message) {
        // Using the counter as the index works only because it equals the position of the label
        // just added.
        chatMessages.add(new Label(message));
        chatMessages.get(numberOfMesages).setAlignment(Pos.CENTER_LEFT);
        scrollPaneVBox.getChildren().add(chatMessages.get(numberOfMesages));
        numberOfMesages++;
    }

    @Override
    public void setUsername(String username) {

    }

    @Override
    public void newGame() throws IOException {
        // Moves to the game view without consulting isReady.
        ViewSwitcher.switchTo(View.GAME);
    }

    /**
     * Leaves the lobby before switching views, the reverse of the order in returnToStart.
     */
    public void leaveLobby(ActionEvent actionEvent) throws IOException {
        Client.client.leaveLobby();
        ViewSwitcher.switchTo(View.START);
    }


    @Override
    public void updateLobbyList(String lobbyList) {
        //TODO Update Lobby List
    }
    // Chat from self with name alignment right
    public void displayOwnChatMessage(String message) {
        chatMessages.add(new Label(message));
        chatMessages.get(numberOfMesages).setStyle("-fx-color: rgb(255,255,255);-fx-background-color: rgb(4, 172, 10);-fx-start-margin: 20");
        chatMessages.get(numberOfMesages).setAlignment(Pos.CENTER_RIGHT);
        scrollPaneVBox.getChildren().add(chatMessages.get(numberOfMesages));
        numberOfMesages++;
    }

    /**
     * Blank input is not sent. Accepted text is trimmed, shown locally, and passed to the Client.
     */
    public void sendChatMessage(ActionEvent actionEvent) {
        if (chatTextField.getText() != null && !chatTextField.getText().isBlank()) {
            String chatMessage = chatTextField.getText().trim();
            chatTextField.setText("");
            displayOwnChatMessage(chatMessage);
            Client.client.handleChatInput(chatMessage);
        } else System.out.println("Fehler bei sendChat");
    }
}
