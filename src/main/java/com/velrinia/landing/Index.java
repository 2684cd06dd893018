/*
 * Starts the Spring web server, then on a separate thread sets up the pooled database connection,
 * creates the tables and imports spreadsheet data, printing progress to standard output.
 */
package com.velrinia.landing;

import com.velrinia.dbconnection.PooledConnection;
import com.velrinia.dbconnection.PrepareDatabase;

import java.awt.EventQueue;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Application's entry class that starts the server.
 */
@SpringBootApplication
public class Index {

    public static void main(String[] args) {
        System.out.println("Brightline Power Main Server Started!");
        // headless(true) lets AWT run without a display, and run returns only after the context
        // has started.
        ConfigurableApplicationContext ctx = new SpringApplicationBuilder(Index.class).headless(true).run(args);
        ctx.getBean(Index.class);
        EventQueue.invokeLater(new Runnable() {
            public void run() {
            }
        });
        
        // The import runs off the main thread, so requests can arrive before tables exist or data
        // is loaded; connection properties must be set before createTables, and tables must exist
        // before readExcel.
        new Thread(() -> {
            
            PooledConnection pooledConnection = new PooledConnection();
            pooledConnection.setDBConnectionProperties();
            PrepareDatabase prepareDatabase = new PrepareDatabase();
            prepareDatabase.createTables();
            System.out.println("Table Creation Called");
            System.out.println("\n\n\nDATA IMPORT IN SESSION. PLEASE WAIT...!!");
            prepareDatabase.readExcel();
            System.out.println("DATA IMPORT COMPLETE!!");
            

        }).start();
        
    }
    
}
