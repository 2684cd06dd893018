/*
 * Runs BerkeleyDbOperations against the store that BerkeleyJavaDB opens. One test writes 9,999
 * keys directly, adds one more through insertDataPoints, and checks the printed read-back. The
 * other deletes key 1 and checks that the read fails but leaves the store writable.
 */
package com.velrinia.model.dboperations;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrinia.ConsoleOutput;
import com.velrinia.dbconnection.BerkeleyJavaDB;
import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseEntry;
import com.sleepycat.je.Environment;
import com.sleepycat.je.Transaction;

import org.junit.jupiter.api.Test;

class BerkeleyDbOperationsTest {

    @Test
    void insertedDataPointsAreReadBack() {
        // Keys 0 to 9998 in one transaction, as opening the store for each of them is slow.
        Object[] connection = new BerkeleyJavaDB().acquireConnection();
        Environment env = (Environment) connection[0];
        Database db = (Database) connection[1];
        Transaction txn = env.beginTransaction(null, null);
        // The key is i as decimal text and the value is JSON naming it, so i = 42 gives key "42"
        // with value {"key":"42"}.
        for (int i = 0; i < 9999; i++) {
            db.put(txn, new DatabaseEntry((i + "").getBytes()), new DatabaseEntry(("{\"key\":\"" + i + "\"}").getBytes()));
        }
        txn.commit();
        db.close();
        env.close();
        // Key 9999 brings the total to 10,000 records.
        BerkeleyDbOperations.insertDataPoints("9999", "{\"meter_number\":\"11223344\"}");

        String printed = ConsoleOutput.of(BerkeleyDbOperations::readDataPoints);
        assertTrue(printed.startsWith("{\"key\":\"0\"}\n"));
        // JE orders keys by their bytes, so "0" comes first and "9999" directly after "9998".
        assertTrue(printed.contains("{\"key\":\"9998\"}\n{\"meter_number\":\"11223344\"}\nRetrieved 10000 records"));
    }

    @Test
    void aMissingKeyReleasesTheStore() {
        Object[] connection = new BerkeleyJavaDB().acquireConnection();
        Environment env = (Environment) connection[0];
        Database db = (Database) connection[1];
        db.put(null, new DatabaseEntry("0".getBytes()), new DatabaseEntry("{\"key\":\"0\"}".getBytes()));
        // Key 0 exists and key 1 does not, so the read hits a missing key.
        db.delete(null, new DatabaseEntry("1".getBytes()));
        db.close();
        env.close();

        // The failure surfaces as a RuntimeException from readDataPoints.
        assertThrows(RuntimeException.class, BerkeleyDbOperations::readDataPoints);
        // Key 0 was read before the failure; its lock must be gone for this write to go through.
        BerkeleyDbOperations.insertDataPoints("0", "{\"key\":\"0\"}");
    }
}
