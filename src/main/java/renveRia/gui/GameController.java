/*
 * Drives the in-game screen. The twelve card buttons send the chosen number through
 * Client.playACard, and chat messages are shown as labels in a scrolling VBox and passed to
 * handleChatInput. The JavaFXController callbacks update the table card label, the opponents' card
 * labels, the round winner and the point totals. Opponents get a fixed label slot in the order
 * they are first seen. The chat panel slides sideways to show or hide.
 */
package renveRia.gui;

import renveRia.client.Client;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javafx.animation.TranslateTransition;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;

public class GameController implements Initializable, EventHandler, JavaFXController {
    @FXML
    public ColumnConstraints gridPane;
    @FXML
    public Label playingCard2, playingCard3, playingCard4;

    @FXML
    private Rectangle winBlue, winRed, winGreen, winYellow;
    @FXML
    private HBox HBoxCardsBottom;
    @FXML
    private VBox chatVB, scrollPaneVBox;
    @FXML
    private Button card1, card2, card3, card4, card5, card6, card7, card8, card9, card10, card11, card12, chatSendButton,
            chatButton;
    @FXML
    private Label cardDisplay, playingCard;
    @FXML
    private ScrollPane scrollPaneChat;
    @FXML
    private TextField chatTextField;
    @FXML
    private GridPane pane, chatGridPane;
    private final ArrayList<Label> chatMessages = new ArrayList<>();
    /**
     * Opponent names in first-seen order; a name's index picks one of playingCard2, playingCard3
     * or playingCard4.
     */
    private final ArrayList<String> otherPlayers = new ArrayList<>();
    private int numberOfMesages = 0;
    /**
     * Whether the chat is currently on screen; toggleChat reads it to choose the slide direction
     * and then flips it.
     */
    private boolean isChatVisable = true;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Registers with the Client first, so its callbacks reach this controller once the screen
        // has loaded.
        Client.client.setController(this);
        // BUTTONS
        setButtonOnAction(card1, card2, card3, card4, card5, card6);
        setButtonOnAction(card7, card8, card9, card10, card11, card12);
        chatButton.setOnAction(this);
        chatSendButton.setOnAction(this);
    }

    public void getPlayersInLobby() {

    }

    @Override
    public void setTableCard(int cardNumber) {
        cardDisplay.setText("Karte: " + cardNumber);
    }

    @Override
    public void otherPlayerCard(String playerName, int cardNumber) {
        // This player's own card is skipped, because playCard already shows it in the playingCard
        // label.
        if (!playerName.equals(Client.client.getUsername())) {
            if (!otherPlayers.contains(playerName)) {
                otherPlayers.add(playerName);
            }
            Label[] playingCards = {playingCard2, playingCard3, playingCard4};
            // For example, the first opponent Bob playing 7 makes playingCard2 read "Bob: 7", and
            // the next new opponent uses playingCard3.
            playingCards[otherPlayers.indexOf(playerName)].setText(playerName + ": " + cardNumber);
        }
    }

    @Override
    public void wonTableCard(String playerName) {
        winBlue.setVisible(true);
        // The round winner is announced as a chat line, for example "Round winner: Ann".
        displayChatMessage("Round winner: " + playerName);
    }

    @Override
    public void setCurrentGameState(int points, String playerName) {
        // Each call adds a new chat line, for example "Bob: 12 points", instead of replacing an
        // earlier one.
        displayChatMessage(playerName + ": " + points + " points");
    }

    @Override
    public void gameEnded(int points, String playerName) {

    }

    @Override
    public void newGame() {

    }

    @Override
    public void updateLobbyList(String lobbyList) {

    }

    @Override
    public void updatePlayerList(String playerList) {

    }

    @Override
    public void switchToEnd() {
        try {
            // If loading the view fails, the stack trace is printed and the current screen stays.
            ViewSwitcher.switchTo(View.VICTORY);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    // Chat from server with name alignment left
    @Override
    public void displayChatMessage(String message) {
        // Messages from others keep the default style and are aligned left.
        Label chatLabel = new Label(message);

        chatLabel.setAlignment(Pos.CENTER_LEFT);
        scrollPaneVBox.getChildren().add(chatLabel);
        numberOfMesages = numberOfMesages + 1;
    }

    @Override
    public void setUsername(String username) {

    }
    // Chat from self with name alignment right
    public void displayOwnChatMessage(String message) {
        Label chatLabel = new Label(message);

        // Own messages get a green background and right alignment, so they stand apart from the
        // left-aligned ones.
        chatLabel.setStyle(
                "-fx-color: rgb(255,255,255);-fx-background-color: rgb(4, 172, 10);-fx-start-margin: 20");
        chatLabel.setAlignment(Pos.CENTER_RIGHT);
        scrollPaneVBox.getChildren().add(chatLabel);
        numberOfMesages = numberOfMesages + 1;
    }

    /**
     * Slides the chat pane, send button and text field together by 30% of the pane's current
     * width. For example, with a width of 1000 they move 300 to the right to hide and 300 to the
     * left to come back.
     */
    public void toggleChat() {
        if (isChatVisable) {
            double xValue = pane.getWidth() * 0.3;
            TranslateTransition translate = new TranslateTransition();

            translate.setByX(xValue);
            translate.setNode(scrollPaneChat);
            translate.play();
            translate = new TranslateTransition(); // a running transition can't be moved on to another node
            translate.setByX(xValue);
            translate.setNode(chatSendButton);
            translate.play();
            translate = new TranslateTransition();
            translate.setByX(xValue);
            translate.setNode(chatTextField);
            translate.play();
            // The flag flips as soon as the transitions start, not when they finish.
            isChatVisable = false;
        } else {
            double xValue = pane.getWidth() * 0.3;
            TranslateTransition translate = new TranslateTransition();

            translate.setByX(-xValue);
            translate.setNode(scrollPaneChat);
            translate.play();
            translate = new TranslateTransition(); // a running transition can't be moved on to another node
            translate.setByX(-xValue);
            translate.setNode(chatSendButton);
            translate.play();
            translate = new TranslateTransition();
            translate.setByX(-xValue);
            translate.setNode(chatTextField);
            translate.play();
            isChatVisable = true;
        }
    }

    public void sendChatMessage() {
        // Blank or missing input is not sent. Accepted text is trimmed before it is shown and
        // sent.
        if (chatTextField.getText() != null && !chatTextField.getText().isBlank()) {
            String chatMessage = chatTextField.getText().trim();
            chatTextField.setText("");
            displayOwnChatMessage(chatMessage);
            // The message is shown locally first and then passed to the Client.
            Client.client.handleChatInput(chatMessage);
        } else {
            System.out.println("Error sending chat message: Message is empty.");
        }
    }

    @Override
    public void handle(Event event) {
        Object eventObject = event.getSource();

        // Buttons map to numbers 1 to 12, the same range Player.addCard accepts.
        if (eventObject.equals(card1)) {
            playCard(1);
        } else if (eventObject.equals(card2)) {
            playCard(2);
        } else if (eventObject.equals(card3)) {
            playCard(3);
        } else if (eventObject.equals(card4)) {
            playCard(4);
        } else if (eventObject.equals(card5)) {
            playCard(5);
        } else if (eventObject.equals(card6)) {
            playCard(6);
        } else if (eventObject.equals(card7)) {
            playCard(7);
        } else if (eventObject.equals(card8)) {
            playCard(8);
        } else if (eventObject.equals(card9)) {
            playCard(9);
        } else if (eventObject.equals(card10)) {
            playCard(10);
        } else if (eventObject.equals(card11)) {
            playCard(11);
        } else if (eventObject.equals(card12)) {
            playCard(12);
        } else if (eventObject.equals(chatButton)) {
            toggleChat();
        } else if (eventObject.equals(chatSendButton)) {
            sendChatMessage();
        } else {
            System.out.println("Error, it was: " + eventObject.toString());
        }
    }

    /**
     * The label shows the number straight away, without waiting for any reply. The number is sent
     * as a String together with this client's username.
     */
    public void playCard(int cardNumber) {
        String cardNumberString = String.valueOf(cardNumber);
        playingCard.setText(cardNumberString);
        Client.client.playACard(Client.client.getUsername(), cardNumberString);
    }

    /**
     * The parameters shadow the card fields of the same names. Each button gets this::handle,
     * which leads to the same dispatch as passing this.
     */
    private void setButtonOnAction(Button card1, Button card2, Button card3, Button card4, Button card5,
                                   Button card6) {
        card1.setOnAction(this::handle);
        card2.setOnAction(this::handle);
        card3.setOnAction(this::handle);
        card4.setOnAction(this::handle);
        card5.setOnAction(this::handle);
        card6.setOnAction(this::handle);
    }

}
