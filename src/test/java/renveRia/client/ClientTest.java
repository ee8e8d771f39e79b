/*
 * Drives the real JavaFX Client through its screens against a real Server, with TestPeers as the
 * other players who check what the server relays. All tests share the static port and stage and
 * run in @Order, since each one starts from the screen and lobby the one before left. Screen work
 * goes through fx, which runs code on the JavaFX thread and waits for it, and until, which polls
 * such checks. Nodes are found by id through the stage's current scene, so each lookup searches
 * whatever screen is shown at that moment.
 */
package renveRia.client;

import renveRia.TestPeer;
import renveRia.game.highScore.GameScoresManager;
import renveRia.gui.View;
import renveRia.gui.ViewSwitcher;
import renveRia.main.Main;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.SubScene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

/**
 * The client's jobs through the real Client and its screens, against the real Server; the other players are
 * TestPeers. The tests follow one user's session, so they run in order. Needs a display (xvfb-run).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientTest {
    /**
     * Free port of the one server that every test of this class uses, set once in
     * startServerAndClient.
     */
    private static int port;
    /**
     * The Client's window; node and fire look up ids through its scene.
     */
    private static Stage stage;

    @BeforeAll
    static void startServerAndClient() throws Exception {
        port = TestPeer.startServer();
        // A peer takes the name erin first, so the client, which also asks for erin, is given
        // erin_001, as the first test expects.
        new TestPeer(port, "erin");
        // The client's host, port and name are set on Main's static fields before the Client
        // starts.
        Main.hostAddress = "localhost";
        Main.port = port;
        Main.username = "erin";
        // Starts the JavaFX toolkit without an Application; it can only be started once per JVM,
        // so this runs once for the class.
        Platform.startup(() -> { });
        // The Stage must be created and the Client started on the JavaFX thread, so both happen
        // inside fx.
        stage = fx(() -> {
            Stage window = new Stage();
            new Client().start(window);
            return window;
        });
    }

    /** Runs the code on the JavaFX thread and returns its result. */
    private static <T> T fx(Callable<T> code) throws Exception {
        FutureTask<T> task = new FutureTask<>(code);
        Platform.runLater(task);
        // Waits at most five seconds: a busy JavaFX thread gives a TimeoutException, and an
        // exception thrown by the code comes back wrapped in an ExecutionException.
        return task.get(5, TimeUnit.SECONDS);
    }

    /** Waits until the condition, checked on the JavaFX thread, holds. */
    private static void until(Callable<Boolean> condition) throws Exception {
        // Fifty tries with 100 ms pauses give the screen roughly five seconds, plus the time each
        // fx call takes.
        for (int i = 0; i < 50; i++) {
            if (fx(condition)) {
                return;
            }
            Thread.sleep(100);
        }
        fail("the screen never showed it");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Node> T node(String id) {
        // Gives null when the current screen has no node with the id; a wrong type T only fails
        // with a ClassCastException where the result is used.
        return (T) stage.getScene().lookup("#" + id);
    }

    private static void fire(String buttonId) throws Exception {
        // Button.fire runs the button's action handler just as a click would, on the JavaFX
        // thread.
        fx(() -> {
            ((Button) node(buttonId)).fire();
            return null;
        });
    }

    private static String name() {
        // The name the server assigned, which can differ from the one asked for.
        return Client.client.getUsername();
    }

    private static boolean chatShows(String text) {
        Pane chat = node("scrollPaneVBox"); // looked up once the scroll pane has its skin
        // Each child of the chat pane is cast to Label and compared with the whole text, such as
        // "jana: hello you".
        return chat != null && chat.getChildren().stream().anyMatch(label -> ((Label) label).getText().equals(text));
    }

    /** The other player makes the lobby and joins it; the client joins it from the Lobby screen. */
    private static TestPeer lobbyWith(String otherName, String lobby) throws Exception {
        // The peer creates and enters the lobby first, so the lobby already exists when the client
        // joins it.
        TestPeer other = new TestPeer(port, otherName);
        other.enterLobby(lobby);
        fx(() -> {
            Client.client.joinLobby(lobby);
            ViewSwitcher.switchTo(View.LOBBY);
            return null;
        });
        // Polls the server's player list until the client is in the lobby, so the server's state
        // has settled before the test goes on.
        other.awaitPlayerIn(name(), lobby);
        return other;
    }

    @Test
    @Order(1)
    void startScreenShowsTheUniqueName() throws Exception {
        // Polled, since the server's NAME reply reaches the client after startup.
        until(() -> "erin_001".equals(((TextField) node("tf_username")).getText()));
        assertEquals("erin_001", name());
    }

    @Test
    @Order(2)
    void startScreenCardsAndButtonsOpenTheScreensAndBackReturns() throws Exception {
        // Card 0 opens the Join Lobby screen, found by its listTree, and card 1 the Create Lobby
        // screen, found by lobbyNameTF; each has its own back button.
        for (int card = 0; card < 2; card++) {
            // The lambdas need an effectively final copy of the loop variable.
            int index = card;
            fx(() -> {
                SubScene subScene = (SubScene) ((HBox) node("buttonPane")).getChildren().get(index);
                Node shape3DCard = subScene.getRoot().getChildrenUnmodifiable().get(0);
                // A primary-button click with one click count and primaryButtonDown true, flagged
                // as synthesized; Event.fireEvent hands it straight to the card's first node, so
                // no picking by position is needed.
                Event.fireEvent(shape3DCard, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
                        false, false, false, false, true, false, false, true, false, false, null));
                return null;
            });
            assertTrue(fx(() -> node(index == 0 ? "listTree" : "lobbyNameTF") != null));
            fire(index == 0 ? "back" : "buttonBackToStart");
            assertTrue(fx(() -> node("buttonPane") != null));
        }
        // The scoreboard button on the Start screen opens the screen with playerList.
        fire("scoreboard");
        assertTrue(fx(() -> node("playerList") != null));
        fire("backToStart");
        assertTrue(fx(() -> node("buttonPane") != null));
    }

    @Test
    @Order(3)
    void usernameChangedOnTheStartAndJoinLobbyScreensReachesEveryone() throws Exception {
        // Gus sits with the client in the start lobby and so receives the rename message.
        TestPeer other = new TestPeer(port, "gus");
        fx(() -> {
            ((TextField) node("tf_username")).setText("erin2");
            // An ActionEvent on the field runs its onAction handler, as pressing Enter does.
            node("tf_username").fireEvent(new ActionEvent());
            return null;
        });
        // The message names the client by its old name, erin_001.
        other.await("erin_001's username has been changed to: erin2");
        assertEquals("erin2", name());
        fx(() -> {
            ViewSwitcher.switchTo(View.LOBBYLIST);
            // Both renames run in one task; the peer waits only for the second, whose text proves
            // the first one reached the server as well.
            for (String username : new String[]{"erin3", "erin2"}) { // on the Join Lobby screen, and back to the name before
                ((TextField) node("tf_username")).setText(username);
                node("tf_username").fireEvent(new ActionEvent());
            }
            return null;
        });
        other.await("erin3's username has been changed to: erin2");
    }

    @Test
    @Order(4)
    void createLobbyScreenLandsInTheLobbyEvenWhenItExists() throws Exception {
        // Hanna creates si1 first, so the client's own create request is refused.
        TestPeer other = new TestPeer(port, "hanna");
        other.enterLobby("si1");
        fx(() -> {
            ViewSwitcher.switchTo(View.CREATELOBBY);
            ((TextField) node("lobbyNameTF")).setText("si1");
            ((Button) node("createLobbyButton")).fire();
            return null;
        });
        // The client still ends up in si1 next to hanna, while the refusal shows up in the lobby
        // chat.
        until(() -> "si1".equals(((Label) node("LobbyName")).getText())
                && ((ListView<?>) node("listOfPlayers")).getItems().containsAll(java.util.List.of("hanna", name())));
        until(() -> chatShows("Lobby already exists!"));
    }

    @Test
    @Order(5)
    void joinLobbyScreenListsTheLobbiesAndJoinsTheSelectedOne() throws Exception {
        TestPeer other = new TestPeer(port, "ivo");
        other.enterLobby("listed");
        fx(() -> {
            // Leaves si1 so that the client can join another lobby.
            Client.client.leaveLobby();
            ViewSwitcher.switchTo(View.LOBBYLIST);
            return null;
        });
        // The tree groups lobbies under player-count items; ivo alone gives "(1 /4)" with listed
        // below it.
        until(() -> ((TreeView<String>) node("listTree")).getRoot() != null // the list may not have arrived yet
                && ((TreeView<String>) node("listTree")).getRoot().getChildren().stream().anyMatch(count ->
                count.getValue().equals("(1 /4)") && count.getChildren().stream().anyMatch(lobby -> lobby.getValue().equals("listed"))));
        fx(() -> {
            TreeView<String> listTree = node("listTree");
            // Selects listed under whichever count item holds it before Join fires.
            for (TreeItem<String> count : listTree.getRoot().getChildren()) {
                count.getChildren().stream().filter(lobby -> lobby.getValue().equals("listed"))
                        .forEach(lobby -> listTree.getSelectionModel().select(lobby));
            }
            ((Button) node("join")).fire();
            return null;
        });
        // The list's order is not fixed, so both orders are accepted.
        until(() -> ((ListView<?>) node("listOfPlayers")).getItems().equals(java.util.List.of("ivo", name()))
                || ((ListView<?>) node("listOfPlayers")).getItems().equals(java.util.List.of(name(), "ivo")));
    }

    @Test
    @Order(6)
    void lobbyChatGoesBothWays() throws Exception {
        TestPeer other = lobbyWith("jana", "chatting");
        fx(() -> {
            ((TextField) node("chatTextField")).setText("hello jana");
            ((Button) node("chatSendButton")).fire();
            return null;
        });
        // The peer receives only the text that was typed.
        assertEquals("hello jana", other.awaitType("CHAT").get("message"));
        // The peer's message shows up in the client's chat as "sender: message".
        other.send("CHAT", "sender", "jana", "message", "hello you");
        until(() -> chatShows("jana: hello you"));
    }

    @Test
    @Order(7)
    void leaveButtonOfTheLobbyScreenReturnsToTheStartLobby() throws Exception {
        TestPeer other = lobbyWith("karl", "leaving");
        // Leave sends the client back to the start lobby, which the server's player list and the
        // Start screen both show.
        fire("buttonBackToStart");
        other.awaitPlayerIn(name(), "startLobby");
        assertTrue(fx(() -> node("buttonPane") != null));
    }

    @Test
    @Order(8)
    void gameFromTheLobbyScreenShowsEveryRoundAndEndsOnTheVictoryScreen() throws Exception {
        TestPeer other = lobbyWith("lina", "playing");
        fire("startGameButton");
        // The hand is cards 1 to 12: the client plays card N in round N and lina plays 13 minus N,
        // so round 1 gives 1 against 12 and no card is played twice.
        for (int round = 1; round <= 12; round++) {
            // The ",@@," delimiter ends the match after the number, so round 1 cannot match the
            // start of round 10, 11 or 12.
            other.await("Now starts Round Nr. " + round + ",@@,");
            // The table card is shown as "Karte: " followed by its value before the client plays.
            until(() -> ((Label) node("cardDisplay")).getText().startsWith("Karte: "));
            fire("card" + round);
            other.send("CARD", "name", "lina", "number", String.valueOf(13 - round));
            // The peer waits for CRGS, the last message of each round, before the next round is
            // awaited.
            other.awaitType("CRGS");
            if (round == 1) {
                // After round 1, lina's card is shown as "lina: 12" and the chat holds a line
                // ending in " points".
                until(() -> "lina: 12".equals(((Label) node("playingCard2")).getText())
                        && ((Pane) node("scrollPaneVBox")).getChildren().stream().anyMatch(label -> ((Label) label).getText().endsWith(" points")));
                fire("chatButton"); // the chat slides aside as a whole
                // The pane, the send button and the text field must all move right, and the text
                // field by exactly the pane's amount.
                until(() -> node("scrollPaneChat").getTranslateX() > 0 && node("chatSendButton").getTranslateX() > 0
                        && node("chatTextField").getTranslateX() == node("scrollPaneChat").getTranslateX());
            }
        }
        until(() -> node("winner") != null && ((Label) node("winner")).getText().contains(" has won with "));
        // The winner's name is the text before " has won".
        String winner = fx(() -> ((Label) node("winner")).getText().split(" has won")[0]);
        // Polls game_scores.csv, since the server writes the winner only after the game's last
        // message.
        TestPeer.awaitStoredWinner(winner);
        fire("leaveLobby");
        other.awaitPlayerIn(name(), "startLobby");
    }

    @Test
    @Order(9)
    void scoreboardScreenListsTheStoredScores() throws Exception {
        // Writes to the same game_scores.csv in the working directory that the server uses, so the
        // Scoreboard screen lists it.
        new GameScoresManager("game_scores.csv").addWinner("zoe", 77);
        fx(() -> {
            ViewSwitcher.switchTo(View.SCOREBOARD);
            return null;
        });
        // Each listed line starts with the name and score, followed by the number of wins.
        assertTrue(fx(() -> ((ListView<String>) node("playerList")).getItems().stream().anyMatch(line -> line.startsWith("zoe, 77, "))));
    }

    @Test
    @Order(10)
    void typedCommandsPlayAGameThatTheConsoleShows() throws Exception {
        TestPeer other = new TestPeer(port, "mira");
        String name = name();
        Client.client.handleInput("/changeUsername"); // no name: nothing changes
        Client.client.handleInput("/createLobby typed");
        Client.client.handleInput("/joinLobby typed");
        // The peer waits until the client is listed in typed, so the lobby exists before the peer
        // tries to enter it.
        other.awaitPlayerIn(name, "typed");
        // enterLobby's create request is refused because typed exists, and its join still goes
        // through.
        other.enterLobby("typed");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Console output is captured with autoflush and restored in finally, so a failing round
        // cannot leave System.out redirected for later tests.
        System.setOut(new PrintStream(printed, true));
        try {
            Client.client.handleInput("/startGame");
            for (int round = 1; round <= 12; round++) {
                other.await("Now starts Round Nr. " + round + ",@@,");
                // Typed commands run on the test thread, not on the JavaFX thread.
                Client.client.handleInput("/playCard " + round);
                other.send("CARD", "name", "mira", "number", String.valueOf(13 - round));
                other.awaitType("CRGS");
            }
            until(() -> printed.toString().contains(" has won with "));
        } finally {
            System.setOut(out);
        }
        java.util.List<String> lines = printed.toString().lines().toList();
        // In round 1 the client's card 1 and mira's 12 are printed as "name: card".
        assertTrue(lines.containsAll(java.util.List.of("A new game starts!", "Now starts Round Nr. 12", name + ": 1", "mira: 12")));
        // A table card may be negative, and one is printed per round: twelve in all.
        assertEquals(12, lines.stream().filter(line -> line.matches("Karte: -?\\d+")).count());
        // Each of the twelve rounds prints exactly one round winner, either player.
        assertEquals(12, lines.stream().filter(line -> line.matches("Round winner: (mira|" + name + ")")).count());
        assertTrue(lines.stream().anyMatch(line -> line.matches("(mira|" + name + "): -?\\d+ points")));
        assertTrue(lines.stream().anyMatch(line -> line.matches("(mira|" + name + ") has won with -?\\d+ points!")));
    }

    @Test
    @Order(11)
    void typedChatGoesToTheLobbyAndUnknownCommandsAreExplained() throws Exception {
        TestPeer other = lobbyWith("nils", "typedChat");
        // Input without a leading slash goes to the lobby chat.
        Client.client.handleInput("hi nils");
        assertEquals("hi nils", other.awaitType("CHAT").get("message"));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Client.client.handleInput("/nonsense");
        } finally {
            System.setOut(out);
        }
        // An unknown command prints the list of commands, starting with /changeUsername.
        assertTrue(printed.toString().startsWith("Commands: /changeUsername NAME"));
    }
}
