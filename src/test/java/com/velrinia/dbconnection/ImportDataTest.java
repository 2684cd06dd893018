/*
 * Creates the tables, writes three hourly rows for 1 June 2034 through persistCurrentSyncData and
 * checks that each write succeeds, then checks that ImportData's own test method answers true.
 */
package com.velrinia.dbconnection;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ImportDataTest {

    @Test
    void writtenRowsReachTheSpotCheck() {
        new PrepareDatabase().createTables();
        ImportData importData = new ImportData();
        for (int hour = 0; hour < 3; hour++) {
            assertTrue(importData.persistCurrentSyncData(2034, 6, 1, hour, 12.5, 3.25, 0, 1, 8.25, 0, 27, 31, 150,
                    1.2, 0.14, 229.5, 18.1, 49.98));
        }
        assertTrue(importData.test());
    }
}
