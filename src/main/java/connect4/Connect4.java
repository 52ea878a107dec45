package connect4;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import javafx.scene.image.Image;

public class Connect4 {

    private static Connect4 instance;
    
    private Connect4() {
    }
    
    public static Connect4 getInstance() {
        if (instance == null) {
            instance = new Connect4();
        }
        return instance;
    }
    
    public Player registerPlayer(String nickName, String email, String password, LocalDate birthdate, int points, Image avatar) {
        if (existsNickName(nickName)) {
            return null;
        }
        Player player = new Player(nickName, email, password, birthdate, points, avatar);
        if (Connect4DAO.getInstance().savePlayer(player)) {
            return player;
        }
        return null;  // Retorna null si el registro falla
    }

    
    /**
     * Crea y guarda un nuevo jugador con los datos proporcionados.
     * @param nickName el nickname del jugador
     * @param email el correo electrónico del jugador
     * @param password la contraseña
     * @param birthdate la fecha de nacimiento
     * @param points los puntos iniciales del jugador
     * @return una instancia de Player con el avatar por defecto, o null si el registro falla
     */
    public Player registerPlayer(String nickName, String email, String password, LocalDate birthdate, int points) {
        if (existsNickName(nickName)) {
            return null;
        }
        Player player = new Player(nickName, email, password, birthdate, points);
        if (Connect4DAO.getInstance().savePlayer(player)) {
            return player;
        }
        return null;  // Retorna null si el registro falla
    }

    
    /**
     * Verifica si el nickName ya existe en la base de datos.
     *
     * @param nickName el nickname a verificar
     * @return true si el nickname ya existe, false en caso contrario
     */
    public boolean existsNickName(String nickName) {
        return Connect4DAO.getInstance().getPlayer(nickName) != null;
    }
    
    public Round registerRound(LocalDateTime timestamp, Player winner, Player loser) {
        Round round = new Round(timestamp, winner, loser);
        if (Connect4DAO.getInstance().saveRound(round)) {  // Llama a la función en el DAO para guardar
            return round;
        }
        return null;  // Retorna null si el registro falla
    }

    public List<Round> getRoundsForPlayer(String nickName) {
        return Connect4DAO.getInstance().getRoundsForPlayer(nickName);  // Llama a la función en el DAO
    }
    
    // Obtener la lista de jugadores ordenada por puntos
    public List<Player> getRanking() {
        return Connect4DAO.getInstance().getRanking();
    }
    
    public Player loginPlayer(String nickName, String password) {
        return Connect4DAO.getInstance().getPlayerByCredentials(nickName, password);
    }

    public Player getPlayer(String nickName) {
        return Connect4DAO.getInstance().getPlayer(nickName);
    }
    
    public void clearAllData() {
        Connect4DAO.getInstance().clearAllData();
    }
}
