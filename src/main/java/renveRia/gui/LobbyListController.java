/*
 * Shows the lobby list as a tree and lets the user join a lobby, change their username or go back
 * to the start view. On load the controller registers itself with Client.client, shows the stored
 * username and asks for the lobby list. The reply text is passed to updateLobbyList, which
 * rebuilds the tree from scratch. Join takes the selected tree item, asks the client to join a
 * lobby by that name and switches to the lobby view. Most other interface methods do nothing here.
 */
package renveRia.gui;

import renveRia.client.Client;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

public class LobbyListController implements Initializable, JavaFXController {
    @FXML
    public Button join;
    @FXML
    public Button refresh;
    @FXML
    public GridPane gridPane;
    @FXML
    public HBox topHBox;
    @FXML
    public Button back;
    @FXML
    public TreeView<String> listTree;
    @FXML
    private TextField tf_username;
    /**
     * Username last known to this view. changeUsername compares against it so that an unchanged
     * name is not sent again.
     */
    private String username;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        Client.client.setController(this);
        username = Client.client.getUsername();
        // setUsername only fills the text field here; the field itself was set on the line above.
        setUsername(username);
        Client.client.requestLobbyList();
    }

    public void changeUsername(ActionEvent actionEvent) {
        StartController.changeUsername(tf_username, username, Client.client);
        // Re-read from the client rather than the text field, so a name that was ignored (empty or
        // unchanged) leaves this value as it was.
        this.username = Client.client.getUsername();

    }

    @Override
    public void displayChatMessage(String message) {

    }

    @Override
    public void setUsername(String username) {
        tf_username.setText(username);
        System.out.println(username);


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
    public void setCurrentGameState(int points, String player) {

    }

    @Override
    public void gameEnded(int points, String player) {

    }

    @Override
    public void newGame() {

    }

    public void joinClicked(ActionEvent event) throws IOException {
        // With nothing selected the click does nothing and the view stays as it is.
        TreeItem<String> selectedItem = listTree.getSelectionModel().getSelectedItem();
        // Get the data associated with the selected item
        if (selectedItem != null) {
            String lobbyName = selectedItem.getValue();
            Client.client.joinLobby(lobbyName);
            ViewSwitcher.switchTo(View.LOBBY);
        }

    }

    public void refreshClicked(ActionEvent actionEvent) {
        Client.client.requestLobbyList();

    }

    @Override
    public void updateLobbyList(String list) {
        // A fresh root on each call discards all earlier rows, so repeated refreshes do not pile
        // up duplicate entries.
        TreeItem<String> root = new TreeItem<>();  // Create an empty root node
        listTree.setRoot(root);

        // The first delimiter splits the text into lobby records, and the second splits each
        // record into fields. A record that does not yield exactly four fields is skipped without
        // notice.
        String[] lobbies = list.split("°-°-°-");
        for (String lobby : lobbies) {
            String[] parts = lobby.split("°\\+°\\+°\\+");
            if (parts.length == 4) {
                String lobbyName = parts[0].trim();
                // Fields 2 and 3 are joined without a separator to form the group label, and field
                // 1 is not read. For example, fields a, b, c, d put lobby "a" under the heading
                // "cd".
                String numOfPlayers = (parts[2] + parts[3]).trim();

                // Check if the parent item already exists for this value
                TreeItem<String> parentItem = null;
                // Linear search of the headings built so far, so lobbies with the same label share
                // one parent and headings keep their first-seen order.
                for (TreeItem<String> item : root.getChildren()) {
                    if (item.getValue().equals(numOfPlayers)) {
                        parentItem = item;
                        break;
                    }
                }

                // If the parent item doesn't exist, create a new one
                if (parentItem == null) {
                    parentItem = new TreeItem<>(numOfPlayers);
                    parentItem.setExpanded(true);  // Optional - expands the parent nodes
                    root.getChildren().add(parentItem);  // Add the parent item to the root
                }

                // Create a new TreeItem for the lobby name and add it to the parent item
                TreeItem<String> lobbyItem = new TreeItem<>(lobbyName);
                parentItem.getChildren().add(lobbyItem);
                lobbyItem.setExpanded(true);  // Optional - expands the child nodes
            }
        }

        // Optionally, hide the root node itself
        listTree.setShowRoot(false);
    }

    @Override
    public void updatePlayerList(String list) {

    }

    @Override
    public void switchToEnd()
    {

    }

    public void switchToStart(ActionEvent actionEvent) throws IOException
    {
        ViewSwitcher.switchTo(View.START);
    }
}
