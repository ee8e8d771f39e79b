/*
 * Lists each screen of the GUI with the classpath paths of its FXML layout and CSS stylesheet.
 * Controllers pass a constant to ViewSwitcher.switchTo to change screens.
 */
package renveRia.gui;

public enum View {
    START("/fxmlFiles/start.fxml", "/stylesheets/startStyles.css"),
    LOBBYLIST("/fxmlFiles/lobbyList.fxml", "/stylesheets/lobbyListStyles.css"),
    CREATELOBBY("/fxmlFiles/createLobby.fxml", "/stylesheets/createLobby.css"),
    LOBBY("/fxmlFiles/lobby.fxml", "/stylesheets/lobbyStyle.css"),
    GAME("/fxmlFiles/game.fxml", "/stylesheets/gameStyles.css"),
    SCOREBOARD("/fxmlFiles/scoreboard.fxml", "/stylesheets/scoreboard.css"),
    VICTORY("/fxmlFiles/victory.fxml", "/stylesheets/victory.css");

    /**
     * Both paths are fixed per constant and can only be read through the getters below.
     */
    private final String fileName;
    private final String stylesheet;

    View(String fileName, String stylesheetPath) {
        this.fileName = fileName;
        this.stylesheet = stylesheetPath;
    }

    public String getFileName() {
        return fileName;
    }

    public String getStylesheet() {
        return stylesheet;
    }
}
