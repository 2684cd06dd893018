package com.velrinia.dbconnection;

import com.sleepycat.je.DatabaseConfig;
import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.Environment;
import com.sleepycat.je.EnvironmentConfig;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Opens the transactional Berkeley DB JE environment in the berkeleydb folder of the working
 * directory and its datapoints database, creating both when missing.
 */
public class BerkeleyJavaDB {

    /**
     * @return the environment and the database, in that order, or null when they cannot be opened;
     * the caller closes both
     */
    public Object[] acquireConnection() {
        File home = new File(System.getProperty("user.dir"), "berkeleydb");
        // The environment needs an existing home folder; a false result from mkdirs, as when the
        // folder is already there, is ignored.
        home.mkdirs();
        EnvironmentConfig envConfig = new EnvironmentConfig();
        envConfig.setAllowCreate(true);
        envConfig.setTransactional(true);
        DatabaseConfig dbConfig = new DatabaseConfig();
        dbConfig.setAllowCreate(true);
        dbConfig.setTransactional(true);
        try {
            Environment env = new Environment(home, envConfig);
            // Both configs are transactional, so the null transaction here opens the database in
            // an auto-commit one.
            return new Object[]{env, env.openDatabase(null, "datapoints", dbConfig)};
        } catch (DatabaseException e) {
            Logger.getLogger(BerkeleyJavaDB.class.getName()).log(Level.SEVERE, null, e);
            return null;
        }
    }
}
