/*
 * Exercises the Connect4 singleton against its stored data: player registration with and without
 * an avatar, lookup, login, changes made through Player setters or the DAO, rounds, ranking and
 * wiping. Every test shares the one instance returned by getInstance, so the data is cleared
 * before and after each test to keep tests independent of order. Assertions re-read players
 * through getPlayer or loginPlayer, so they check what was stored rather than the object in hand.
 * Two tests call SqliteConnection directly on files inside a JUnit temporary directory.
 */
package connect4;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import databaseUtils.SqliteConnection;
import javafx.scene.image.WritableImage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Connect4Test {

    /**
     * Fixed birthdate that the helper stores and that the getPlayer test compares against.
     */
    private static final LocalDate BIRTHDATE = LocalDate.of(2000, 1, 2);
    private final Connect4 connect4 = Connect4.getInstance();

    /**
     * Clearing on both sides means no test sees players or rounds left by another, and nothing is
     * left behind after the last test.
     */
    @BeforeEach
    @AfterEach
    void clear() {
        connect4.clearAllData();
    }

    private Player register(String nickName, int points) {
        return connect4.registerPlayer(nickName, nickName + "@mail.com", "pw", BIRTHDATE, points);
    }

    @Test
    void registerWithoutAndWithAvatar() {
        assertNotNull(register("ana", 0));
        assertNotNull(connect4.registerPlayer("bob", "bob@mail.com", "pw", BIRTHDATE, 0, new WritableImage(3, 2)));

        Player ana = connect4.getPlayer("ana");
        // A player registered without an image is expected to get a default avatar 64 pixels wide.
        assertEquals(64, ana.getAvatar().getWidth());
        Player bob = connect4.getPlayer("bob");
        assertEquals(3, bob.getAvatar().getWidth());
        assertEquals(2, bob.getAvatar().getHeight());
    }

    @Test
    void existsNickName() {
        register("ana", 0);
        assertTrue(connect4.existsNickName("ana"));
        assertFalse(connect4.existsNickName("bob"));
    }

    @Test
    void login() {
        register("ana", 0);
        assertEquals("ana", connect4.loginPlayer("ana", "pw").getNickName());
        assertNull(connect4.loginPlayer("ana", "wrong"));
    }

    @Test
    void getPlayer() {
        register("ana", 4);
        Player ana = connect4.getPlayer("ana");
        assertEquals("ana@mail.com", ana.getEmail());
        assertEquals(BIRTHDATE, ana.getBirthdate());
        assertEquals(4, ana.getPoints());
    }

    @Test
    void changesThroughPlayerAreSaved() {
        Player ana = register("ana", 0);
        ana.setEmail("new@mail.com");
        ana.setPassword("new");
        ana.setBirthdate(LocalDate.of(1999, 9, 9));
        ana.setAvatar(new WritableImage(5, 7));

        // A fresh lookup proves the setters wrote through to storage instead of only changing the
        // in-memory object.
        Player fresh = connect4.getPlayer("ana");
        assertEquals("new@mail.com", fresh.getEmail());
        assertEquals("new", fresh.getPassword());
        assertEquals(LocalDate.of(1999, 9, 9), fresh.getBirthdate());
        assertEquals(5, fresh.getAvatar().getWidth());
        assertEquals(7, fresh.getAvatar().getHeight());
    }

    @Test
    void addPointsIsSavedAlsoWithRounds() {
        Player ana = register("ana", 0);
        ana.addPoints(7);
        assertEquals(7, connect4.getPlayer("ana").getPoints());

        connect4.registerRound(LocalDateTime.of(2026, 1, 2, 3, 4, 5), ana, register("bob", 0));
        // Points accumulate across both calls: 0 + 7 gives 7, then adding 3 after a round gives
        // 10.
        ana.addPoints(3);
        assertEquals(10, connect4.getPlayer("ana").getPoints());
        assertEquals(1, connect4.getRoundsForPlayer("ana").size());
    }

    @Test
    void updatePlayer() {
        register("ana", 0);
        // Calls the DAO directly with a new Player object that only shares the nickname; the new
        // email, password and points are expected to replace the stored ones.
        Connect4DAO.getInstance().updatePlayer(new Player("ana", "up@mail.com", "up", BIRTHDATE, 50));

        Player fresh = connect4.getPlayer("ana");
        assertEquals("up@mail.com", fresh.getEmail());
        assertEquals("up", fresh.getPassword());
        assertEquals(50, fresh.getPoints());
    }

    @Test
    void roundsAsWinnerAndLoser() {
        Player ana = register("ana", 0);
        Player bob = register("bob", 0);
        Player carl = register("carl", 0);
        LocalDateTime first = LocalDateTime.of(2026, 3, 4, 15, 6, 7);
        LocalDateTime second = LocalDateTime.of(2026, 3, 5, 8, 9, 10);
        connect4.registerRound(first, ana, bob);
        connect4.registerRound(second, bob, ana);
        connect4.registerRound(second, bob, carl);

        // Only rounds where ana is winner or loser are listed, so the bob-versus-carl round is
        // excluded. They are expected in timestamp order, first before second.
        List<Round> rounds = connect4.getRoundsForPlayer("ana");
        assertEquals(2, rounds.size());
        assertEquals(first, rounds.get(0).getTimestamp());
        assertEquals("ana", rounds.get(0).getWinner().getNickName());
        assertEquals("bob", rounds.get(0).getLoser().getNickName());
        assertEquals(second, rounds.get(1).getTimestamp());
        assertEquals("bob", rounds.get(1).getWinner().getNickName());
        assertEquals("ana", rounds.get(1).getLoser().getNickName());
    }

    @Test
    void rankingHighestPointsFirst() {
        register("ana", 5);
        register("bob", 20);
        register("carl", 10);
        // Points 5, 20 and 10 are expected to be ranked in descending order, which gives bob,
        // carl, ana.
        List<String> ranking = connect4.getRanking().stream().map(Player::getNickName).toList();
        assertEquals(List.of("bob", "carl", "ana"), ranking);
    }

    @Test
    void clearAllData() {
        connect4.registerRound(LocalDateTime.of(2026, 1, 1, 0, 0, 0), register("ana", 1), register("bob", 2));
        connect4.clearAllData();
        assertTrue(connect4.getRanking().isEmpty());
        assertTrue(connect4.getRoundsForPlayer("ana").isEmpty());
    }

    @Test
    void connectSqliteHasForeignKeysOn(@TempDir Path dir) throws SQLException {
        try (Connection connection = SqliteConnection.connectSqlite(dir.resolve("t.db").toString());
             ResultSet rs = connection.createStatement().executeQuery("PRAGMA foreign_keys")) {
            assertEquals(1, rs.getInt(1));
        }
    }

    @Test
    void errorPaths(@TempDir Path dir) {
        // Un nickname ya registrado no se vuelve a registrar con ninguno de los dos métodos
        register("ana", 9);
        // The second registration returns null, and the login below shows the first record
        // survived with its 9 points and original email.
        assertNull(register("ana", 0));
        assertNull(connect4.registerPlayer("ana", "x@mail.com", "other", BIRTHDATE, 0, new WritableImage(1, 1)));
        Player ana = connect4.loginPlayer("ana", "pw");
        assertEquals(9, ana.getPoints());
        assertEquals("ana@mail.com", ana.getEmail());

        // Una partida con un jugador no registrado se rechaza y no se lista
        connect4.registerRound(LocalDateTime.of(2026, 1, 1, 0, 0, 0), ana, new Player("ghost", "g@mail.com", "pw", BIRTHDATE, 0));
        assertTrue(connect4.getRoundsForPlayer("ana").isEmpty());
        assertTrue(connect4.getRoundsForPlayer("ghost").isEmpty());

        // Un fichero en una carpeta que no existe no se puede abrir
        assertThrows(SQLException.class, () -> SqliteConnection.connectSqlite(dir.resolve("missing/t.db").toString()));
    }
}
