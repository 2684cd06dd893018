/*
 * Writes a fixed set of hourly rows once, then checks that CoreModel's interval methods group them
 * into buckets with the expected load sums and ambient temperature averages. It also checks the
 * generation profile for a day and for a single instant, and the Highcharts JSON built from a
 * daily result.
 */
package com.velrinia.model.dboperations;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velrinia.dbconnection.ImportData;
import com.velrinia.dbconnection.PrepareDatabase;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.util.Locale;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Rows of 2030: 24 hours of 31 January at 10 degrees, then 7 days of February at 20 degrees, each
 * hour with load 1, pvoutput 2 and globalsolar 100. Rows of the new year: 2031-12-31 23:00 at 10
 * degrees, 2032-01-01 00:00 and 01:00 at 20 and 30.
 */
class CoreModelTest {

    CoreModel coreModel = new CoreModel();
    ObjectMapper objectMapper = new ObjectMapper();

    @BeforeAll
    static void writeRows() {
        new PrepareDatabase().createTables();
        LocalDateTime hour = LocalDateTime.of(2030, 1, 31, 0, 0);
        // 24 × 8 = 192 hours from 2030-01-31 00:00; the first 24 still fall in January and get 10
        // degrees, the other 168 fall in February and get 20.
        for (int i = 0; i < 24 * 8; i++, hour = hour.plusHours(1)) {
            write(hour, hour.getMonthValue() == 1 ? 10 : 20);
        }
        write(LocalDateTime.of(2031, 12, 31, 23, 0), 10);
        write(LocalDateTime.of(2032, 1, 1, 0, 0), 20);
        write(LocalDateTime.of(2032, 1, 1, 1, 0), 30);
    }

    private static void write(LocalDateTime hour, double ambienttemp) {
        new ImportData().persistCurrentSyncData(hour.getYear(), hour.getMonthValue(), hour.getDayOfMonth(), hour.getHour(),
                1, 2, 0, 0, 0, 0, ambienttemp, 30, 100, 0.5, 0.14, 230, 4, 50);
    }

    private JsonNode body(String json) throws Exception {
        return objectMapper.readTree(json).get("body");
    }

    /** Asserts each bucket's load sum and ambient temperature average, in order. */
    private void assertBuckets(String json, double... loadAndTemp) throws Exception {
        JsonNode body = body(json);
        // Expected values come in pairs, so (24, 10, 24, 20) means two buckets.
        assertEquals(loadAndTemp.length / 2, body.size());
        for (int i = 0; i < body.size(); i++) {
            assertEquals(loadAndTemp[2 * i], body.get(i).get("load").asDouble(), 1e-9, "load of bucket " + i);
            assertEquals(loadAndTemp[2 * i + 1], body.get(i).get("ambienttemp").asDouble(), 1e-9, "ambienttemp of bucket " + i);
        }
    }

    @Test
    void hourlyIntervalGivesEachRowOfTheDays() throws Exception {
        JsonNode body = body(coreModel.hourlyInterval("2030-01-31", "2030-01-31"));
        assertEquals(24, body.size());
        assertEquals("2030-01-31 00:00:00.0", body.get(0).get("dateandtime").asText());
        assertEquals(100, body.get(0).get("globalsolaravg").asDouble(), 1e-9);
    }

    @Test
    void dailyAndWeeklyIntervalsCountRows() throws Exception {
        // 31 January and 1 February each have 24 rows, averaging 10 and 20.
        assertBuckets(coreModel.dailyInterval("2030-01-31", "2030-02-01"), 24, 10, 24, 20);
        // The first week has 24 January rows at 10 and 144 February rows at 20: (240 + 2880) / 168
        // = 18.571…, expected as 18.57. The second bucket is the last 24 February rows.
        assertBuckets(coreModel.weeklyInterval("2030-01-31", "2030-02-07"), 168, 18.57, 24, 20);
    }

    @Test
    void monthlyAndYearlyBucketsAverageOverTheirOwnRows() throws Exception {
        // Each month averages only its own rows: January's 24 at 10 and February's 168 at 20.
        assertBuckets(coreModel.monthlyInterval("2030-01-01", "2030-02-28"), 24, 10, 168, 20);
        // 2031 has the single row at 10, and 2032 has two rows averaging (20 + 30) / 2 = 25.
        assertBuckets(coreModel.yearlyInterval("2031-12-31", "2032-01-01"), 1, 10, 2, 25);
    }

    @Test
    void averagesParseBackInACommaDecimalLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // Under a comma-decimal default locale, the averages must still come back as numbers like
        // 18.57.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertBuckets(new CoreModel().weeklyInterval("2030-01-31", "2030-02-07"), 168, 18.57, 24, 20);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    void generationProfileSumsADayOrOneInstant() throws Exception {
        // A bare date sums pvoutput over that day, expected as 23 × 2 = 46; a full timestamp gives
        // the single row's 2.
        assertEquals(23 * 2, body(coreModel.generationProfile("2030-02-01")).get("pvoutput").asDouble(), 1e-9);
        assertEquals(2, body(coreModel.generationProfile("2030-02-01 05:00:00.0")).get("pvoutput").asDouble(), 1e-9);
    }

    @Test
    void highchartParserReturnsTheChart() throws Exception {
        JsonNode chart = objectMapper.readTree(
                coreModel.highchartParser(coreModel.dailyInterval("2030-01-31", "2030-02-01"), "spline", "Daily", "kWh"));
        assertEquals("spline", chart.get("chart").get("type").asText());
        // The second category is the dateandtime of the second daily bucket, 1 February.
        assertEquals("2030-02-01 23:00:00.0", chart.get("xAxis").get("categories").get(1).asText());
        JsonNode ambient = chart.get("series").get(9);
        assertEquals("Ambient Temp", ambient.get("name").asText());
        // Series 9 is the ambient temperature, and its second point is February's average of 20.
        assertEquals(20, ambient.get("data").get(1).asDouble(), 1e-9);
        assertEquals(13, chart.get("series").size());
    }
}
