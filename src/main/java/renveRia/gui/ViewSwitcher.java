package renveRia.gui;

import java.io.IOException;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;

/**
 * Shows the screens of the client in its one window.
 */
public class ViewSwitcher {
    private static Scene scene;

    public static void setScene(Scene scene) {
        ViewSwitcher.scene = scene;
    }

    /**
     * Loads the view's FXML file, which sets its controller as the client's controller, and shows it.
     *
     * @param view the screen to show.
     * @throws IOException If the FXML file can't be loaded.
     */
    public static void switchTo(View view) throws IOException {
        Parent root = FXMLLoader.load(ViewSwitcher.class.getResource(view.getFileName()));
        scene.setRoot(root);
        scene.getStylesheets().setAll(ViewSwitcher.class.getResource(view.getStylesheet()).toExternalForm());
    }
}
