/*
 * Starts the application through Index.main, then polls once a second, for up to five minutes,
 * until organizeddata holds all 8760 hourly rows of 2007. It then checks ten rounded values of the
 * 2007-01-01 12:00 row.
 */
package com.velrinia.landing;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velrinia.dbconnection.DerbyConnection;
import com.velrinia.dbconnection.PrepareDatabase;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

class IndexTest {

    DerbyConnection derbyConnection = new DerbyConnection();

    /**
     * Counts the rows whose timestamp falls in 2007; a full non-leap year has 365 × 24 = 8760
     * hours.
     */
    private int rowsOf2007() throws Exception {
        try (Connection connect = derbyConnection.getConnection()) {
            PreparedStatement statement = connect.prepareStatement("SELECT COUNT(*) FROM organizeddata WHERE YEAR(dateandtime) = ?");
            statement.setInt(1, 2007);
            ResultSet result = statement.executeQuery();
            result.next();
            return result.getInt(1);
        }
    }

    @Test
    void startImportsEveryHourOfTheWorkbook() throws Exception {
        new PrepareDatabase().createTables();
        // Port 0 lets the server take any free port; rows may still be arriving after main
        // returns, so the count is polled instead of read once.
        Index.main(new String[]{"--server.port=0"});
        long deadline = System.currentTimeMillis() + 300_000;
        while (rowsOf2007() < 8760 && System.currentTimeMillis() < deadline) {
            Thread.sleep(1000);
        }
        // If the deadline passes first, this fails and reports the count that was reached.
        assertEquals(8760, rowsOf2007());

        // Row 14 of the sheet, 2007-01-01 12:00, rounded to two decimals by the import.
        try (Connection connect = derbyConnection.getConnection()) {
            PreparedStatement statement = connect.prepareStatement(
                    "SELECT load, pvoutput, batteryinput, ambienttemp, pvtemp, globalsolar, cost, voltage, currentt, frequency "
                    + "FROM organizeddata WHERE dateandtime = ?");
            statement.setTimestamp(1, Timestamp.valueOf("2007-01-01 12:00:00"));
            ResultSet result = statement.executeQuery();
            result.next();
            double[] values = new double[10];
            for (int i = 0; i < values.length; i++) {
                values[i] = result.getDouble(i + 1);
            }
            // A tolerance of 1e-9 absorbs binary floating-point error in values the import rounded
            // to two decimals.
            assertArrayEquals(new double[]{18.99, 28.7, 9.71, 29.13, 45.2, 573.96, 0.39, 230.49, 27.47, 50.0}, values, 1e-9);
        }
    }
}
