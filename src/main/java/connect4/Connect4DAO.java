/*
 * Persists players and rounds in a local SQLite file through one shared connection opened when the
 * single instance is built. Players are stored one row per nickName, with the birthdate as US
 * medium-style text and the avatar as PNG bytes, and reading converts both back, so writing and
 * parsing must keep identical formats. Rounds reference players by nickName only. Each method that
 * runs SQL catches SQLException, prints it and returns false, null, a possibly partial list, or
 * nothing.
 */
package connect4;

import databaseUtils.SqliteConnection;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import javax.imageio.ImageIO;

public class Connect4DAO {

    /**
     * Lazily created by getInstance; all callers share it and therefore share its connection.
     */
    private static Connect4DAO instance;
    private Connection connection;
    private static final String DB_URL = "connect4.db";
    
    /**
     * Building the instance opens the database and creates both tables if absent, so the first
     * getInstance call does this work.
     */
    private Connect4DAO() {
        initializeDatabase();
    }
    
    public static Connect4DAO getInstance() {
        if (instance == null) {
            instance = new Connect4DAO();
        }
        return instance;
    }
    
    /**
     * Writes the whole player row; because nickName is the primary key, INSERT OR REPLACE
     * overwrites an existing row with that nickName instead of failing, which lets Player setters
     * persist any change through here.
     */
    public boolean savePlayer(Player player) {
        try {
            String query = "INSERT OR REPLACE INTO Players (nickName, email, password, birthdate, points, avatar) VALUES (?, ?, ?, ?, ?, ?)";
            try (PreparedStatement stmt = connection.prepareStatement(query)) {
                stmt.setString(1, player.getNickName());
                stmt.setString(2, player.getEmail());
                stmt.setString(3, player.getPassword());
                // Stored as US medium-style text, e.g. 2000-01-05 becomes "Jan 5, 2000"; the
                // reading methods parse with the same formatter, so changing one side breaks
                // reading existing rows.
                stmt.setString(4, player.getBirthdate().format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).localizedBy(Locale.US)));
                stmt.setInt(5, player.getPoints());
                
                // Convertir Image a byte[] para almacenar en la base de datos
                Image avatarImage = player.getAvatar();
                byte[] avatarBytes = null; // Por defecto es null
                // A null avatar, or one that fails PNG encoding, is stored as SQL NULL; on
                // reading, bytesToAvatar returns null and the Player constructor then substitutes
                // the default image.
                if (avatarImage != null) {
                    avatarBytes = avatarToBytes(avatarImage); // Convertir la imagen in byte[]
                }
                stmt.setBytes(6, avatarBytes); // Guardar en la base de datos
                stmt.executeUpdate(); // Ejecuta la inserción en la base de datos
            }
            return true;  // Si no hubo excepción, la operación fue exitosa
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;  // Si hubo alguna excepción, retorna false
    }

    
    /**
     * Called from the constructor; CREATE TABLE IF NOT EXISTS keeps existing data across restarts.
     */
    private void initializeDatabase() {
        try {
            connection = SqliteConnection.connectSqlite(DB_URL);
            Statement stmt = connection.createStatement();
            
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS Players (" +
                    "nickName TEXT PRIMARY KEY, " +
                    "email TEXT, " +
                    "password TEXT, " +
                    "birthdate TEXT, " +
                    "points INTEGER, " +
                    "avatar BLOB" + 
                    ");");
            
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS Rounds (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "timestamp TEXT, " +
                    "winner TEXT, " +
                    "loser TEXT, " +
                    "FOREIGN KEY(winner) REFERENCES Players(nickName), " +
                    "FOREIGN KEY(loser) REFERENCES Players(nickName)" +
                    ");");
            
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both when no row matches and when a SQLException occurs, so existsNickName in
     * Connect4 cannot tell the two apart.
     */
    public Player getPlayer(String nickName) {
        try {
            String query = "SELECT * FROM Players WHERE nickName = ?";
            try (PreparedStatement stmt = connection.prepareStatement(query)) {
                stmt.setString(1, nickName);
                ResultSet rs = stmt.executeQuery();
                
                if (rs.next()) {
                    // Obtener el avatar de byte[] y convertirlo a Image
                    byte[] avatarBytes = rs.getBytes("avatar");
                    Image avatar = bytesToAvatar(avatarBytes);
                    
                    return new Player(
                            rs.getString("nickName"),
                            rs.getString("email"),
                            rs.getString("password"),
                            LocalDate.parse(rs.getString("birthdate"), DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).localizedBy(Locale.US)),
                            rs.getInt("points"),
                            avatar // Asignar la imagen recuperada
                    );
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;  // Si no existe o si ocurre algún error, se retorna null.
    }
    
    // Convertir Image a byte[]
    private byte[] avatarToBytes(Image avatar) {
        // Converts the JavaFX image through SwingFXUtils into a BufferedImage and encodes it as
        // PNG; an IOException is printed and yields null, so the avatar column ends up NULL.
        if (avatar == null) return null; // Si la imagen es null, devolver null

        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            // Convierte la imagen de FX a un BufferedImage
            BufferedImage bufferedImage = SwingFXUtils.fromFXImage(avatar, null);
            // Escribe la imagen en el ByteArrayOutputStream
            ImageIO.write(bufferedImage, "png", baos);
            return baos.toByteArray(); // Convierte la imagen a byte[]
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    // Convert byte[] to Image
    private Image bytesToAvatar(byte[] avatarBytes) {
        // A NULL column arrives as null and is passed on as null; any other bytes are decoded by
        // the JavaFX Image constructor from an in-memory stream.
        if (avatarBytes == null) return null;
        return new Image(new ByteArrayInputStream(avatarBytes));
    }
    
    
    
    /**
     * Appends one row per call with no duplicate check, so saving the same Round twice stores two
     * rows; the id column is generated by SQLite. Winner and loser must be non-null since their
     * nickNames are read.
     */
    public boolean saveRound(Round round) {
        String query = """
                    INSERT INTO rounds (timestamp, winner, loser)
                    VALUES (?, ?, ?)
                """;

        try (PreparedStatement pstmt = connection.prepareStatement(query)) {
            // The US medium date-time style keeps seconds but drops fractions of a second, so a
            // timestamp read back by getRoundsForPlayer can differ from the saved one below a
            // second.
            pstmt.setString(1, round.getTimestamp().format(DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM).localizedBy(Locale.US)));
            pstmt.setString(2, round.getWinner().getNickName());
            pstmt.setString(3, round.getLoser().getNickName());

            pstmt.executeUpdate();
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Binds the nickName twice to match rounds on either side. With no ORDER BY, the list order is
     * whatever SQLite returns.
     */
    public List<Round> getRoundsForPlayer(String nickName) {
        List<Round> rounds = new ArrayList<>();
        String query = """
                    SELECT timestamp, winner, loser
                    FROM rounds
                    WHERE winner = ? OR loser = ?
                """;

        try (PreparedStatement pstmt = connection.prepareStatement(query)) {
            pstmt.setString(1, nickName);
            pstmt.setString(2, nickName);
            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                // Each row triggers two more queries through getPlayer, decoding avatars again per
                // round; if a nickName has no Players row, that side of the Round is null.
                Player winner = getPlayer(rs.getString("winner"));
                Player loser = getPlayer(rs.getString("loser"));
                rounds.add(new Round(LocalDateTime.parse(rs.getString("timestamp"), DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM).localizedBy(Locale.US)), winner, loser));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return rounds;
    }



    // Obtener todos los jugadores ordenados por puntos
    public List<Player> getRanking() {
        // Highest points first; ties come in whatever order SQLite returns them.
        List<Player> ranking = new ArrayList<>();
        String query = """
                    SELECT * FROM players
                    ORDER BY points DESC
                """;

        try (Statement stmt = connection.createStatement(); ResultSet rs = stmt.executeQuery(query)) {
            while (rs.next()) {
                // Obtener el avatar en formato byte[] y convertirlo a Image
                byte[] avatarBytes = rs.getBytes("avatar");
                Image avatar = bytesToAvatar(avatarBytes);

                ranking.add(new Player(
                        rs.getString("nickName"),
                        rs.getString("email"),
                        rs.getString("password"),
                        LocalDate.parse(rs.getString("birthdate"), DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).localizedBy(Locale.US)),
                        rs.getInt("points"),
                        avatar  // Asignar el avatar
                ));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return ranking;
    }


    // Actualizar los datos de un jugador
    public void updatePlayer(Player player) {
        // Changes only email, password and points of an existing row; birthdate and avatar stay as
        // stored, and a nickName with no row changes nothing.
        String query = """
                    UPDATE players
                    SET email = ?, password = ?, points = ?
                    WHERE nickName = ?
                """;

        try (PreparedStatement pstmt = connection.prepareStatement(query)) {
            pstmt.setString(1, player.getEmail());
            pstmt.setString(2, player.getPassword());
            pstmt.setInt(3, player.getPoints());
            pstmt.setString(4, player.getNickName());

            pstmt.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a player only when both nickName and password match one row exactly; otherwise, or
     * on a SQLException, returns null.
     */
    public Player getPlayerByCredentials(String nickName, String password) {
        String query = "SELECT * FROM players WHERE nickName = ? AND password = ?";
        try (PreparedStatement pstmt = connection.prepareStatement(query)) {
            pstmt.setString(1, nickName);
            pstmt.setString(2, password);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                // Obtener el avatar en formato byte[] y convertirlo a Image
                byte[] avatarBytes = rs.getBytes("avatar");
                Image avatar = bytesToAvatar(avatarBytes);

                // Crear el jugador y asignarle los datos obtenidos de la base de datos
                return new Player(
                        rs.getString("nickName"),
                        rs.getString("email"),
                        rs.getString("password"),
                        LocalDate.parse(rs.getString("birthdate"), DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).localizedBy(Locale.US)),
                        rs.getInt("points"),
                        avatar  // Setear el avatar
                );
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void clearAllData() {
        // Rounds are deleted before players so that no remaining round refers to a removed player;
        // the tables themselves are kept.
        try (Statement stmt = connection.createStatement()) {
            // Borrar los datos de las tablas Rounds y Players
            stmt.execute("DELETE FROM rounds");
            stmt.execute("DELETE FROM players");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
