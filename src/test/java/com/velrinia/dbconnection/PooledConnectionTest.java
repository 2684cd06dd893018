/*
 * Opens the Vert.x MySQL pool from PooledConnection and checks that a query on it runs against the
 * ashipaelectric database.
 */
package com.velrinia.dbconnection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.vertx.mysqlclient.MySQLPool;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** Needs MariaDB on localhost:3306, as .ci/run starts it. */
class PooledConnectionTest {

    @Test
    void poolAnswersAQueryOnTheNamedDatabase() throws Exception {
        PooledConnection pooledConnection = new PooledConnection();
        // The connection properties are set before getConnection asks for the pool.
        pooledConnection.setDBConnectionProperties();
        MySQLPool pool = pooledConnection.getConnection();
        try {
            // The Vert.x future is turned into a CompletableFuture so the test can block on it for
            // at most 30 seconds; the single row's first column holds the current database name.
            String database = pool.query("SELECT DATABASE()").execute()
                    .toCompletionStage().toCompletableFuture().get(30, TimeUnit.SECONDS)
                    .iterator().next().getString(0);
            assertEquals("ashipaelectric", database);
        } finally {
            // Closing in finally releases the pool even when the query or the assertion fails.
            pooledConnection.closeConnection(pool);
        }
    }
}
