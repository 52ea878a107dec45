/*
 * Opens a JDBC connection to an SQLite database file with foreign-key enforcement turned on,
 * logging any failure to standard output before rethrowing it to the caller.
 */
package databaseUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.sqlite.JDBC;
import org.sqlite.SQLiteConfig;

/**
 * Class SqliteConnection used to establish SQLite connection.
 */
public class SqliteConnection {

    public static Connection connectSqlite(String database_file_path) throws SQLException {
        Connection connection = null;
        try {
            // The SQLite driver is registered again on every call, before the connection URL is
            // resolved.
            DriverManager.registerDriver(new JDBC());
            String url = "jdbc:sqlite:" + database_file_path;
            SQLiteConfig config = new SQLiteConfig();
            // SQLite does not enforce foreign-key constraints unless asked, so this setting is
            // passed in the connection properties.
            config.enforceForeignKeys(true);
            connection = DriverManager.getConnection(url, config.toProperties());
            if(connection.isClosed()){
                System.out.println("Connection to SQLite doesn`t been established, it is closed.");
            }
        } catch (SQLException ex){
            System.out.println(database_file_path + ". Error connecting database.");
            System.out.println(ex.getMessage());
            // Rethrowing after logging means a failed connect never returns a connection.
            throw ex;
        } catch (Exception ex){
            System.out.println("Mercado. Error connecting database.");
            System.out.println(ex.getMessage());
            // Only unchecked exceptions reach this branch, so rethrowing them needs no wider
            // throws clause.
            throw ex;
        }
        return connection;
    }
}
