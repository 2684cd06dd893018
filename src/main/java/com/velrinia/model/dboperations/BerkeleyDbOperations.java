/*
 * Stores and reads JSON strings in a Berkeley DB JE store, keyed by decimal numbers written as
 * strings. The insert and read methods each get a fresh Environment and Database pair from
 * BerkeleyJavaDB. Each runs its work inside one transaction and closes the database and then the
 * environment after committing. Reading fetches keys "0" through "9999" and prints how long that
 * took.
 */
package com.velrinia.model.dboperations;

import com.velrinia.dbconnection.BerkeleyJavaDB;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sleepycat.je.Database;
import com.sleepycat.je.DatabaseEntry;
import com.sleepycat.je.DatabaseException;
import com.sleepycat.je.Environment;
import com.sleepycat.je.LockMode;
import com.sleepycat.je.OperationStatus;
import com.sleepycat.je.Transaction;

public class BerkeleyDbOperations {
    public static void insertDataPoints(String key, String json){
        // The result is expected to hold the Environment at index 0 and the Database at index 1; a
        // null result or any other length makes the method return without doing anything.
        Object[] connectionObjects = new BerkeleyJavaDB().acquireConnection();
         if (connectionObjects == null || connectionObjects.length != 2){
            return;
         }

        Environment env = (Environment)connectionObjects[0];
        Database db = (Database)connectionObjects[1];

        // Inserting the data
        Transaction txn = env.beginTransaction(null, null);

        try {
            // Key and value are encoded with the platform default charset, and a put on an
            // existing key replaces its value.
            db.put(txn, new DatabaseEntry(key.getBytes()), new DatabaseEntry(json.getBytes()));
        } catch (DatabaseException e) {
            txn.abort();
            throw e;
        }

        // The commit comes before closing, because the handles are closed only after the
        // transaction has ended.
        txn.commit();

        db.close();
        env.close();
    }

    public static void readDataPoints(){
        Object[] connectionObjects = new BerkeleyJavaDB().acquireConnection();
        if (connectionObjects == null || connectionObjects.length != 2){
            return;
        }

        Environment env = (Environment)connectionObjects[0];
        Database db = (Database)connectionObjects[1];

        // One transaction spans all 10000 reads, so locks taken under LockMode.DEFAULT stay held
        // until the commit.
        Transaction txn = env.beginTransaction(null, null);
        DatabaseEntry data = new DatabaseEntry();

        int i = 0;
        long startTime = System.currentTimeMillis();
        while (i < 10000){
            // Keys are built with i+"", the same form insertDataPoints is given by main.
            DatabaseEntry key = new DatabaseEntry((i+"").getBytes());
            try {
                if (db.get(txn, key, data, LockMode.DEFAULT) == OperationStatus.SUCCESS) {
                    byte[] dataBytes = data.getData();
                    System.out.println(new String(dataBytes));
                }else {
                    // A missing key is reported as a RuntimeException; the catch below aborts the
                    // transaction and closes the store before rethrowing it.
                    throw new RuntimeException("db.get() failed.");
                }
            } catch (RuntimeException e) {
                // The store is aborted and closed here because the exception leaves the method.
                txn.abort();
                db.close();
                env.close();
                throw e;
            }
            i += 1;
        }

        txn.commit();
        long endTime = System.currentTimeMillis();

        // Since any miss throws, reaching this line means i is 10000 and every key was found.
        System.out.println("Retrieved " + i + " records in " + (endTime-startTime) + " milliseconds");
        db.close();
        env.close();
    }

    public static void main(String[] args) {
        readDataPoints();
        System.exit(0);

        ObjectMapper objectMapper = new ObjectMapper();
        ObjectNode jsonObject = objectMapper.createObjectNode();
        jsonObject.put("company_name", "Sample Power Co");
        jsonObject.put("user_name", "demo_user");
        jsonObject.put("meter_number", "11223344");
        jsonObject.put("Password", "hidden");

        long startTime = System.currentTimeMillis();
        int i = 0;
        for(i = 10000; i <= 10000; i++){
            // The JSON copy of the key matches the record key string.
            jsonObject.put("key", i+"");
            insertDataPoints(i+"", jsonObject.toString());
        }
        long endTime = System.currentTimeMillis();

        System.out.println("Inserted "+i+" records in "+(endTime-startTime)+" milliseconds");
    }
}
