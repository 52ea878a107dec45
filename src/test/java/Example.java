import java.time.LocalDate;
import java.time.LocalDateTime;

import connect4.Connect4;
import connect4.Player;
import connect4.Round;

/**
 * Ejemplo de uso de la librería: registra dos jugadores si no existen, el primero gana
 * una partida al segundo y se muestran el ranking y las partidas del primero.
 * Uso: mvn -q test-compile exec:java -Dexec.args="ana bob"
 */
public class Example {

    public static void main(String[] args) {
        Connect4 connect4 = Connect4.getInstance();
        for (String nickName : args) {
            // Devuelve null sin tocar al jugador si el nickname ya existe
            connect4.registerPlayer(nickName, nickName + "@example.com", "secret", LocalDate.of(2000, 1, 1), 0);
        }
        Player winner = connect4.getPlayer(args[0]);
        Player loser = connect4.getPlayer(args[1]);
        connect4.registerRound(LocalDateTime.now(), winner, loser);
        winner.addPoints(10);

        System.out.println("Ranking:");
        for (Player player : connect4.getRanking()) {
            System.out.println(player.getNickName() + " " + player.getPoints());
        }
        System.out.println("Partidas de " + winner.getNickName() + ":");
        for (Round round : connect4.getRoundsForPlayer(winner.getNickName())) {
            System.out.println(round.getTimestamp() + " " + round.getWinner().getNickName() + " " + round.getLoser().getNickName());
        }
    }
}
