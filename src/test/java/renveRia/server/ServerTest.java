/*
 * Starts one real Server for the class and lets TestPeers speak the wire protocol to it, each test
 * with its own names and lobbies so they do not disturb each other. Each test checks the server's
 * answers and broadcasts for names, lobbies, chat, games and high scores.
 */
package renveRia.server;

import renveRia.TestPeer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The server's jobs, through the real Server and ClientHandler, with clients that send the wire protocol.
 */
class ServerTest {
    private static int port;

    @BeforeAll
    static void startServer() throws Exception {
        // One server on a free port serves every test, so each test uses names and lobbies of its
        // own.
        port = TestPeer.startServer();
    }

    @Test
    void clientsGetUniqueNamesAndTheLobbyIsTold() throws Exception {
        TestPeer first = new TestPeer(port, "alice");
        // A second request for a taken name gets the suffix _001.
        TestPeer second = new TestPeer(port, "alice");
        assertEquals("alice", first.name);
        assertEquals("alice_001", second.name);
        first.await("alice_001 joined the Chat");
    }

    @Test
    void changedUsernameIsUniqueBroadcastAndKeepsTheLobby() throws Exception {
        TestPeer ben = new TestPeer(port, "ben");
        TestPeer cleo = new TestPeer(port, "cleo");
        ben.enterLobby("renameLobby");
        // The new name cleo is taken, so ben becomes cleo_001; the player list shows the new name
        // still in renameLobby.
        ben.send("CHUN", "newUsername", "cleo");
        cleo.await("ben's username has been changed to: cleo_001");
        cleo.awaitPlayerIn("cleo_001", "renameLobby");
    }

    @Test
    void createLobbyRefusesAnExistingOrEmptyName() throws Exception {
        TestPeer dana = new TestPeer(port, "dana");
        dana.send("CRLB", "lobby", "danaLobby");
        dana.send("LLST");
        // Creating a lobby does not enter it, so it is listed as open with 0 of 4 players.
        assertTrue(dana.awaitType("LLST").get("message").contains("danaLobby°+°+°+open°+°+°+(°+°+°+0 /4)"));
        dana.send("CRLB", "lobby", "danaLobby");
        dana.await("Lobby already exists!");
        // A create request without a lobby name is refused.
        dana.send("CRLB");
        dana.await("Enter a Lobby Name!");
    }

    @Test
    void joinMovesThePlayerAndAMissingLobbyIsRefused() throws Exception {
        TestPeer emil = new TestPeer(port, "emil");
        TestPeer fay = new TestPeer(port, "fay");
        emil.enterLobby("joinLobby");
        fay.send("JOIN", "lobby", "joinLobby");
        fay.await("You entered lobby: joinLobby");
        assertEquals("fay has entered the lobby", emil.awaitType("JOIN").get("message"));
        fay.send("LLST");
        // Both players now count: 2 of 4.
        assertTrue(fay.awaitType("LLST").get("message").contains("joinLobby°+°+°+open°+°+°+(°+°+°+2 /4)"));
        fay.send("JOIN", "lobby", "noSuchLobby");
        fay.await("Lobby is not active!");
    }

    @Test
    void playerListNamesEachPlayersLobby() throws Exception {
        TestPeer gil = new TestPeer(port, "gil");
        gil.enterLobby("gilLobby");
        gil.awaitPlayerIn("gil", "gilLobby");
        new TestPeer(port, "hal").awaitPlayerIn("hal", "startLobby");
    }

    @Test
    void chatReachesTheLobbyAndBroadcastReachesEveryone() throws Exception {
        TestPeer ida = new TestPeer(port, "ida");
        TestPeer jon = new TestPeer(port, "jon");
        TestPeer kim = new TestPeer(port, "kim");
        ida.enterLobby("chatLobby");
        jon.enterLobby("chatLobby");
        // The server ignores the claimed sender and names ida, the connection's own player.
        ida.send("CHAT", "sender", "someone", "message", "lobby only");
        HashMap<String, String> chat = jon.awaitType("CHAT");
        assertEquals("ida", chat.get("sender"));
        assertEquals("lobby only", chat.get("message"));
        kim.send("TOAL", "message", "to everyone");
        for (TestPeer peer : new TestPeer[]{ida, jon, kim}) {
            assertEquals("kim: to everyone", peer.awaitType("TOAL").get("message"));
        }
        // seen holds only the lines kim's awaits took, up to the broadcast; the lobby chat is not
        // among them.
        assertTrue(kim.seen.stream().noneMatch(line -> line.contains("lobby only")), "the chat stays in the lobby");
    }

    @Test
    void leavingReturnsToTheStartLobby() throws Exception {
        TestPeer lea = new TestPeer(port, "lea");
        lea.enterLobby("leaveLobby");
        lea.send("LEFT");
        lea.await("You left the Lobby and are in the start lobby!");
        lea.awaitPlayerIn("lea", "startLobby");
    }

    @Test
    void aGameOfTwelveRoundsEndsWithTheWinnerStored() throws Exception {
        TestPeer nia = new TestPeer(port, "nia");
        TestPeer oto = new TestPeer(port, "oto");
        nia.enterLobby("gameLobby");
        oto.enterLobby("gameLobby");
        nia.send("GAME");
        Set<String> tableCards = new HashSet<>();
        for (int round = 1; round <= 12; round++) {
            for (TestPeer peer : new TestPeer[]{nia, oto}) {
                // The ",@@," delimiter keeps round 1 from matching the start of rounds 10 to 12.
                peer.await("Now starts Round Nr. " + round + ",@@,");
            }
            String tableCard = oto.awaitType("TCRD").get("message");
            tableCards.add(tableCard);
            // nia plays N and oto 13 minus N, so the two cards never tie and neither player
            // repeats a card.
            nia.send("CARD", "name", "nia", "number", String.valueOf(round));
            oto.send("CARD", "name", "oto", "number", String.valueOf(13 - round));
            String placed = oto.awaitType("PHPC").get("message");
            assertTrue(placed.contains(round + "°+°+°+nia") && placed.contains((13 - round) + "°+°+°+oto"), placed);
            // A positive table card is won by the higher card, so nia wins exactly when her card
            // is higher; with -4 in round 3, nia's 3 is lower than oto's 10, and nia wins.
            String expectedWinner = (Integer.parseInt(tableCard) > 0) == (round > 13 - round) ? "nia" : "oto";
            assertEquals(expectedWinner, nia.awaitType("HWTC").get("message"));
            nia.awaitType("CRGS");
        }
        // Twelve rounds with twelve different table cards mean no table card was drawn twice.
        assertEquals(12, tableCards.size(), "every table card is drawn once: " + tableCards);
        String ranking = oto.awaitType("GWNR").get("message");
        // The ranking's entries are name and points, joined by °-°-°-; the last entry's points are
        // taken as the top score.
        String topPoints = ranking.substring(ranking.lastIndexOf("°+°+°+"));
        String winner = Arrays.stream(ranking.split("°-°-°-")).filter(entry -> entry.endsWith(topPoints)).findFirst().get();
        TestPeer.awaitStoredWinner(winner.substring(0, winner.indexOf("°+°+°+"))); // the first with the top points
    }

    @Test
    void wrongCardsGetTheServersReason() throws Exception {
        TestPeer pia = new TestPeer(port, "pia");
        TestPeer quin = new TestPeer(port, "quin");
        pia.enterLobby("cardLobby");
        quin.enterLobby("cardLobby");
        pia.send("GAME");
        pia.awaitType("TCRD");
        // 13 is outside the hand, so it is refused with a whisper to the sender.
        pia.send("CARD", "name", "pia", "number", "13");
        assertEquals("Your card must be between 1 and 12", pia.awaitType("WHIS").get("message"));
        pia.send("CARD", "name", "pia", "number", "x");
        assertEquals("Card-Input must be of type Integer", pia.awaitType("WHIS").get("message"));
        // Both cards end the round, and CRGS marks its end before 5 is played a second time.
        pia.send("CARD", "name", "pia", "number", "5");
        quin.send("CARD", "name", "quin", "number", "6");
        pia.awaitType("CRGS");
        pia.send("CARD", "name", "pia", "number", "5");
        assertEquals("You already played this card", pia.awaitType("WHIS").get("message"));
    }

    @Test
    void highScoreSendsTheSortedTableToEveryone() throws Exception {
        // Overwrites the shared scores file with a header and two rows, so the expected table is
        // fixed.
        Files.write(Path.of("game_scores.csv"), java.util.List.of("Name, HighScore, Number of Wins", "low, 3, 9", "top, 30, 1"));
        TestPeer rex = new TestPeer(port, "rex");
        TestPeer sam = new TestPeer(port, "sam");
        rex.send("HSCR");
        String table = sam.awaitType("HSCR").get("message");
        // top comes first with 30 points although low has more wins, and sam receives the table
        // that rex asked for.
        assertEquals("Name°+°+°+HighScore°+°+°+Number of Wins°-°-°-top°+°+°+30°+°+°+1°-°-°-low°+°+°+3°+°+°+9", table);
    }
}
