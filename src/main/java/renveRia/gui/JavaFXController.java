/*
 * Lists the callbacks that every screen controller implements; each controller registers through
 * Client.client.setController and leaves the callbacks it does not use empty.
 */
package renveRia.gui;

import java.io.IOException;

public interface JavaFXController {
    void displayChatMessage(String message);
    void setUsername(String username);
    void setTableCard(int cardNumber);
    void otherPlayerCard(String playerName, int cardNumber);
    void wonTableCard(String playerName);
    void setCurrentGameState(int points, String playerName);
    void gameEnded(int points, String playerName);
    void newGame() throws IOException;
    void updateLobbyList(String lobbyList);
    void updatePlayerList(String playerList);
    void switchToEnd();
}
