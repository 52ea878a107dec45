/*
 * Holds one player's profile and pushes every change straight to the database: each setter and
 * addPoints updates its field and then rewrites the full row through Connect4DAO.savePlayer. The
 * constructors are protected, so instances are built within the connect4 package, and both fall
 * back to a bundled default avatar when none is given.
 */
package connect4;

import java.io.InputStream;
import java.time.LocalDate;

import javafx.scene.image.Image;

public class Player {

    private String nickName;
    private String email;
    private String password;
    private LocalDate birthdate;
    private int points;
    private Image avatar;
    
    protected Player(String nickName, String email, String password, LocalDate birthdate, int points) {
        this.nickName = nickName;
        this.email = email;
        this.password = password;
        this.birthdate = birthdate;
        this.points = points;
        try {
            // If building the default image from the resource stream throws NullPointerException,
            // the player gets a null avatar, which savePlayer then stores as NULL.
            InputStream is = Player.class.getResourceAsStream("/connect4/avatars/default.png");
            this.avatar = new Image(is);
        } catch (NullPointerException ex) {
            this.avatar = null;
        }
    }
    
    protected Player(String nickName, String email, String password, LocalDate birthdate, int points, Image avatar) {
        this.nickName = nickName;
        this.email = email;
        this.password = password;
        this.birthdate = birthdate;
        this.points = points;
        if (avatar != null) {
            this.avatar = avatar;
        } else {
            try {
                InputStream is = Player.class.getResourceAsStream("/connect4/avatars/default.png");
                this.avatar = new Image(is);
            } catch (NullPointerException ex) {
                this.avatar = null;
            }
        }
    }

    public String getNickName() {
        return nickName;
    }
    
    public String getEmail() {
        return this.email;
    }
    
    public void setEmail(String email) {
        this.email = email;
        updateDatabase();
    }
    
    public String getPassword() {
        return this.password;
    }
    
    public void setPassword(String password) {
        this.password = password;
        updateDatabase();
    }

    public int getPoints() {
        return this.points;
    }
    
    /**
     * Adds a delta rather than setting a total, e.g. 10 points followed by addPoints(3) saves 13;
     * a negative argument lowers the score.
     */
    public void addPoints(int points) {
        this.points += points;
        updateDatabase();
    }

    public LocalDate getBirthdate() {
        return this.birthdate;
    }

    public void setBirthdate(LocalDate birthdate) {
        this.birthdate = birthdate;
        updateDatabase();
    }
    
    public Image getAvatar() {
        return avatar;
    }
    
    public void setAvatar(Image avatar) {
        this.avatar = avatar;
        updateDatabase();
    }
    
    
    /**
     * Saving through INSERT OR REPLACE rewrites the whole row, so a change to one field also
     * rewrites birthdate and avatar.
     */
    private void updateDatabase() {
        Connect4DAO.getInstance().savePlayer(this);
    }

}
