/*
 * Builds the start screen: two 3D cards, "Join Lobby" and "Create Lobby", each in its own SubScene
 * with its own camera and lights, plus a username field and buttons. Listeners on the grid pane's
 * size set the SubScene height. The SubScene height listener then sets the width at a 2:3 ratio,
 * re-centres and rescales both cards, and attaches new hover animations. Mouse movement over the
 * pane moves the point lights, and a click on a card switches the view. The static changeUsername
 * is the shared rename step, also used by the lobby list view.
 */
package renveRia.gui;

import renveRia.client.Client;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.AmbientLight;
import javafx.scene.Group;
import javafx.scene.PerspectiveCamera;
import javafx.scene.PointLight;
import javafx.scene.SceneAntialiasing;
import javafx.scene.SubScene;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;

public class StartController implements Initializable, JavaFXController {

    @FXML
    public Button scoreboard;

    @FXML
    public TextField tf_username;
    @FXML
    public HBox buttonPane;
    @FXML
    public HBox topHBox;
    @FXML
    public GridPane gridPane;

    @FXML
    private PerspectiveCamera camera;
    private String username;


    public void initialize(URL location, ResourceBundle resources) {

        Client.client.setController(this); // set the controller of the client to this one

        // Keeps the username field at one third of the top bar's width as the window resizes.
        topHBox.widthProperty().addListener((observable, oldValue, newValue) -> tf_username.setPrefWidth(newValue.doubleValue() / 3));

        username = Client.client.getUsername();

        // Create two separate cameras
        PerspectiveCamera camera1 = new PerspectiveCamera(false);
        // With fixedEyeAtCameraZero false, each SubScene's origin is its top-left corner. That is
        // why the cards are moved to half the width and height below.
        PerspectiveCamera camera2 = new PerspectiveCamera(false);

        // Create the Shape3DCard instances
        Shape3DCard card1 = new Shape3DCard(200, 300, 2, 15, "Join Lobby", null);
        Shape3DCard card2 = new Shape3DCard(200, 300, 2, 15, "Create Lobby", null);

        // Wrap each card in its own group
        Group group1 = new Group(card1);
        Group group2 = new Group(card2);

        SubScene subScene1 = new SubScene(group1, 300, 400, true, SceneAntialiasing.BALANCED);
        SubScene subScene2 = new SubScene(group2, 300, 400, true, SceneAntialiasing.BALANCED);

        // Set the cameras to their respective SubScenes
        subScene1.setCamera(camera1);
        subScene2.setCamera(camera2);


        // Centres each card in its 300 by 400 SubScene, at (150, 200), until the height listener
        // moves it.
        card1.translateXProperty().set(subScene1.getWidth() / 2);
        card1.translateYProperty().set(subScene1.getHeight() / 2);

        card2.translateXProperty().set(subScene2.getWidth() / 2);
        card2.translateYProperty().set(subScene2.getHeight() / 2);



        gridPane.heightProperty().addListener((observable, oldValue, newValue) -> {
            // The target height is 80% of the pane height minus 40. It is applied only while below
            // 1.5 times half of (pane width minus 60), so both 2:3 cards fit side by side. For
            // example, a 1000 by 800 pane gives 600 against a limit of 705, so 600 is used.
            double height = newValue.doubleValue() * 0.8 - 40;
            double maxHeight = (gridPane.getWidth() - 20 - 40) / 2;
            if(height < maxHeight * 3 / 2) {
                subScene1.setHeight(height);
                subScene2.setHeight(height);
            }
        });

        gridPane.widthProperty().addListener((observable, oldValue, newValue) -> {
            // If the current height exceeds the width-based limit, it is clamped to that limit;
            // otherwise it is reset to 80% of the pane height minus 40. For example, width 700
            // gives a limit of (700-60)/2*1.5 = 480.
            double maxHeight = (newValue.doubleValue() - 20 - 40) / 2 * 3 / 2;
            double newHeight = 0.8 * gridPane.getHeight() - 40;
            if(subScene1.getHeight() > maxHeight) {
                subScene1.setHeight(maxHeight);
                subScene2.setHeight(maxHeight);
            } else {
                subScene1.setHeight(newHeight);
                subScene2.setHeight(newHeight);
            }


        });

        subScene1.heightProperty().addListener((obs, old, neww) -> {
            // Width follows height at 2:3, so height 600 gives width 400. The scale is height over
            // 380, so 600 gives about 1.58.
            double height = neww.doubleValue();
            double width = neww.doubleValue() * 2 / 3;
            double scalar = height / 380;

            subScene1.setWidth(width);
            subScene2.setWidth(width);

            card1.translateXProperty().set(width / 2);
            card1.translateYProperty().set(height / 2);

            card2.translateXProperty().set(width / 2);
            card2.translateYProperty().set(height / 2);

            // The animations are built from the card's new centre Y, so the bobbing and the return
            // to rest use the resized position. Setting the handlers again replaces the previous
            // ones on the card and the SubScene.
            UpDownAnimation animationControl1 = new UpDownAnimation(card1, card1.getTranslateY());
            UpDownAnimation animationControl2 = new UpDownAnimation(card2, card2.getTranslateY());

            animationControl1.addMouseHandlers(subScene1);
            animationControl2.addMouseHandlers(subScene2);

            card1.setScaleX(scalar);
            card1.setScaleY(scalar);

            card2.setScaleX(scalar);
            card2.setScaleY(scalar);
        });

        buttonPane.getChildren().addAll(subScene1, subScene2);


        // Create the lights
        AmbientLight ambientLight1 = new AmbientLight(Color.WHITE);
        AmbientLight ambientLight2 = new AmbientLight(Color.WHITE);

        // The darker point lights add a softer highlight on top of the full-white ambient light.
        PointLight pointLight1 = new PointLight(Color.WHITE.darker());
        PointLight pointLight2 = new PointLight(Color.WHITE.darker());

        // Placed 75 units toward the viewer (negative Z) so the light falls on the card face.
        pointLight1.setTranslateZ(-75);
        pointLight2.setTranslateZ(-75);

        group1.getChildren().addAll(ambientLight1, pointLight1);
        group2.getChildren().addAll(ambientLight2, pointLight2);


        gridPane.setOnMouseMoved(event -> {

            double mouseXScene = event.getSceneX();
            double mouseYScene = event.getSceneY();

            pointLight1.setTranslateX(mouseXScene);
            pointLight1.setTranslateY(mouseYScene);

            // The first light takes scene coordinates as they are. The second is shifted by the
            // second SubScene's layout offset within its parent.
            pointLight2.setTranslateX(mouseXScene - subScene2.getLayoutX());
            pointLight2.setTranslateY(mouseYScene - subScene2.getLayoutY());

        });


        card1.setOnMouseClicked(event -> {
            try {
                ViewSwitcher.switchTo(View.LOBBYLIST);
            } catch (IOException e) {
                e.printStackTrace();
            }
        });

        // Set the mouse click event on card2
        card2.setOnMouseClicked(event -> {
            try {
                ViewSwitcher.switchTo(View.CREATELOBBY);
            } catch (IOException e) {
                e.printStackTrace();
            }
        });


        // Fills both the text field and this.username from the value read from the client above.
        setUsername(username);


    }

    public void switchToLobbylist(ActionEvent actionEvent) throws IOException {
        ViewSwitcher.switchTo(View.LOBBYLIST);
    }

    public void switchToScoreboard(ActionEvent actionEvent) throws IOException {
        ViewSwitcher.switchTo(View.SCOREBOARD);
    }

    public void createLobby(ActionEvent actionEvent) throws IOException {
        ViewSwitcher.switchTo(View.CREATELOBBY);
    }

    public void changeUsername(ActionEvent actionEvent) {
        changeUsername(tf_username, username, Client.client);
        this.username = Client.client.getUsername();
    }

    /**
     * Trims the field text and ignores an empty or unchanged name. A new name is passed to
     * sendChangeUsername, stored on the client, and written back into the field in trimmed form.
     * Callers re-read the name from the client afterwards.
     */
    public static void changeUsername(TextField tf_username, String username, Client client) {
        String newUsername = tf_username.getText().trim();
        // nur ein nicht leerer, neuer Nutzername wird übernommen
        if(!newUsername.isEmpty() && !newUsername.equals(username)) {
            client.sendChangeUsername(newUsername);
            client.changeUsername(newUsername); // den Nutzernamen auf dem Client setzen
            tf_username.setText(newUsername);
        }
    }


    @Override
    public void displayChatMessage(String message) {

    }

    @Override
    public void setUsername(String username) {
        // Stores the name as well, so the next changeUsername compares against it.
        this.username = username;
        tf_username.setText(username);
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
}
