/*
 * Builds Vert.x MySQL pools from connection and pool options held in static fields, which all
 * instances share. setDBConnectionProperties must run before getConnection, or the pool is built
 * from default options. Each getConnection call creates a new pool, and closeConnection closes the
 * pool it is given.
 */
package com.velrinia.dbconnection;

import io.vertx.mysqlclient.MySQLConnectOptions;
import io.vertx.mysqlclient.MySQLPool;
import io.vertx.sqlclient.PoolOptions;

public class PooledConnection {
    
    private final String mysql = "jdbc:mysql://localhost:3306/ashipaelectric?zeroDateTimeBehavior=CONVERT_TO_NULL&serverTimezone=UTC";
    private final String postgre = "jdbc:postgresql://localhost:5432/ashipaelectric?useSSL=false";
    private final String derby = "jdbc:derby:ashipaelectricmain;create=true";
    public final static boolean PRODUCTION = false;
    
    static MySQLConnectOptions connectOptions = new MySQLConnectOptions();
    static PoolOptions poolOptions = new PoolOptions();

    public void setDBConnectionProperties() {

        connectOptions.setPort(3306)
                .setHost("localhost").setDatabase("ashipaelectric")
                .setUser("root").setPassword("<DB_PASSWORD>");
        
        // Each pool opens at most 10 connections.
        poolOptions.setMaxSize(10);
        System.out.println("CONNECTION SYSTEMS SETUP COMPLETE");
    }

    public MySQLPool getConnection() {
        return MySQLPool.pool(connectOptions, poolOptions);
    }

    public void closeConnection(MySQLPool client) {
        client.close();
    }
}
