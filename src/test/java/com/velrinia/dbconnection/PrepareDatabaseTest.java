/*
 * Captures what PrepareDatabase prints: readExcel2's tab-separated rows, and main's result under a
 * comma-decimal locale.
 */
package com.velrinia.dbconnection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrinia.ConsoleOutput;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class PrepareDatabaseTest {

    @Test
    void readExcel2PrintsTheFifthSheetFromRowFour() {
        String[] lines = ConsoleOutput.of(() -> new PrepareDatabase().readExcel2()).split("\n");
        assertEquals(8758, lines.length);
        assertTrue(lines[0].startsWith("3.0\t2007.0\t1.0\t1.0\t2.0\t14.98"), lines[0]);
        assertTrue(lines[8757].startsWith("8760.0\t2007.0\t12.0\t31.0\t23.0\t"), lines[8757]);
    }

    @Test
    void mainShowsTheImportRoundingInACommaDecimalLocale() {
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma, so expecting "-193.33" with a point
        // checks that main's output does not follow the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("-193.33", ConsoleOutput.of(() -> PrepareDatabase.main(new String[0])).trim());
        } finally {
            // Restoring the locale keeps later tests in this JVM on their usual number format.
            Locale.setDefault(locale);
        }
    }
}
