package com.velrinia.dbconnection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens connections to the embedded Derby database in the working directory, creating it when
 * missing.
 */
public class DerbyConnection {

    /**
     * With create=true the first connection builds the database and later ones open it.
     */
    private final String derby = "jdbc:derby:ashipaelectricmain;create=true";

    /**
     * Each call opens a new connection, which the caller closes.
     */
    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(derby);
    }
}
