/*
 * Unchangeable record of one finished game: when it was played, who won and who lost; Connect4DAO
 * stores it by the two nickNames and rebuilds it with freshly loaded players.
 */
package connect4;

import java.time.LocalDateTime;

public class Round {

    private LocalDateTime timestamp; // Fecha y hora en la que se juega la partida
    private Player winner;
    private Player loser;
    
    protected Round(LocalDateTime timestamp, Player winner, Player loser) {
        this.timestamp = timestamp;
        this.winner = winner;
        this.loser = loser;
    }
    
    public LocalDateTime getTimestamp() {
        return timestamp;
    }
    
    public Player getWinner() {
        return this.winner;
    }
    
    public Player getLoser() {
        return this.loser;
    }

}
