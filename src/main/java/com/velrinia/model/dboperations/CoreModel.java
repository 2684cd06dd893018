/*
 * Reads rows of the organizeddata table through a Derby connection and groups them, either by a
 * fixed count of rows (24 or 168) or by a change in the month or year text of each row's
 * timestamp. Each result is returned as JSON text with a "meta" row count and a "body" array.
 * Within a group, energy and cost columns are summed and printed as two-decimal strings, while
 * temperature, solar, voltage and current are averaged and stored as numbers. Every grouping
 * method follows the same steps: it collects per-group object text, serializes that list as
 * escaped strings, then strips the escapes so the body holds inline objects. highchartParser takes
 * that output and turns it into chart options with one named series per column. All methods share
 * one mapper and one formatter held by the instance.
 */
package com.velrinia.model.dboperations;

import com.velrinia.dbconnection.DerbyConnection;
import com.velrinia.network.HttpRequests;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One instance holds the connection source, the JSON mapper and the number formatter. Each query
 * method opens and closes its own connection, so nothing from the database is kept between calls.
 */
public class CoreModel {

/**
 * Supplies a fresh Connection for each query. The try-with-resources blocks close the connection
 * and its statement when a method finishes or fails.
 */
DerbyConnection derbyConnection = new DerbyConnection();

/**
 * Used to build every node, to serialize the body lists and to parse input in highchartParser. It
 * holds no per-call data, so reusing it across methods does not carry results from one call into
 * another.
 */
ObjectMapper objectMapper = new ObjectMapper();

/**
 * The pattern prints at least two integer digits and exactly two fraction digits, with a leading
 * minus for negatives. For example, 5.126 prints as "05.13", -3.2 as "-03.20" and 123.4 as
 * "123.40", with a dot as decimal separator in any default locale. The instance is shared by
 * every method of this object.
 */
DecimalFormat decimalFormat = new DecimalFormat("00.00;-00.00", DecimalFormatSymbols.getInstance(Locale.ROOT));

/**
 * Writes each string as a JSON string value into whatever array the generator currently has open,
 * in list order, and returns the same generator. The caller must write the array start before the
 * call and the array end after it. An empty list writes nothing, which leaves an empty array. If
 * writing one element fails, the error is logged and the loop goes on to the next element, so the
 * array can end up shorter than the list.
 */
public JsonGenerator addList(List<String> list, JsonGenerator jsonGenerator) {
for (String s : list) {
try {
jsonGenerator.writeString(s);
} catch (IOException ex) {
// The logger is looked up by the HttpRequests class name, so failures here are logged under that
// name and not under this class.
Logger.getLogger(HttpRequests.class.getName()).log(Level.SEVERE, null, ex);
}
}

	return jsonGenerator;
}


/**
 * Works the same way as addList but writes numbers. For example, the list [5.13, 2.0] becomes the
 * values 5.13 and 2.0 inside the array the caller opened. The generator is returned so the caller
 * can close the array on it.
 */
public JsonGenerator addNumberList(List<Double> list, JsonGenerator jsonGenerator) {
	for (Double s : list) {
		try {
			jsonGenerator.writeNumber(s);
		} catch (IOException ex) {
			// Each failed element is logged on its own, so one bad write does not stop the
			// remaining numbers from being written.
			Logger.getLogger(HttpRequests.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	return jsonGenerator;
}

/**
 * Returns one body entry per table row whose date part falls between the two dates, inclusive at
 * both ends. No summing or averaging is done, so meta.count equals the number of matching rows.
 * Dates are plain text such as "2007-12-31", bound as statement parameters.
 */
public String hourlyInterval(String startDate, String endDate) {
	// One node is reused for every row. Each row overwrites every key before its text is taken, so
	// no value from an earlier row remains in a later entry.
	ObjectNode returnMap = objectMapper.createObjectNode();
	ObjectNode finalReturnMapGraph = objectMapper.createObjectNode();
	// Holds the JSON text of each row, not the nodes themselves. The text is later wrapped as
	// escaped strings, and the replace chain at the end unwraps it.
	List<String> listData = new ArrayList<String>();
	// Date(dateandtime) drops the time of day, so both bounds compare whole days. With start and
	// end both "2007-12-31", every row of that day matches, from the first hour to the last.
	String sql = "SELECT * FROM organizeddata WHERE Date(dateandtime) >= ? AND Date(dateandtime) <= ?";
	try (Connection connect = derbyConnection.getConnection(); PreparedStatement stmt = connect.prepareStatement(sql)) {
		stmt.setString(1, startDate);
		stmt.setString(2, endDate);
		try (ResultSet rs1 = stmt.executeQuery()) {
			while (rs1.next()) {
				// Column values are read as doubles. A value the database holds as SQL NULL comes
				// back from getDouble as 0.0.
				returnMap.put("load", rs1.getDouble("load"));
	            returnMap.put("pvoutput", rs1.getDouble("pvoutput"));
	            returnMap.put("batteryinput", rs1.getDouble("batteryinput"));
	            returnMap.put("batteryoutput", rs1.getDouble("batteryoutput"));
	            returnMap.put("generatoroutput", rs1.getDouble("generatoroutput"));
	            returnMap.put("excessenergy", rs1.getDouble("excessenergy"));
	            returnMap.put("ambienttemp", rs1.getDouble("ambienttemp"));
	            returnMap.put("pvtemp", rs1.getDouble("pvtemp"));
	            returnMap.put("globalsolarsum", rs1.getDouble("globalsolar"));
	            // globalsolarsum and globalsolaravg both take the same single-row globalsolar
	            // value, for example 412.0 for each. This gives hourly entries the same keys as
	            // the grouped entries, where the two values differ.
	            returnMap.put("globalsolaravg", rs1.getDouble("globalsolar"));
	            returnMap.put("cost", rs1.getDouble("cost"));
	            // ppaprice is stored as text, for example 0.12 becomes "0.12", while the other
	            // measurements stay numeric. Entries from the grouping methods carry no ppaprice
	            // key at all.
	            returnMap.put("ppaprice", rs1.getDouble("ppaprice") + "");
	            returnMap.put("voltage", rs1.getDouble("voltage"));
	            // The JSON key is "current" but the column read is "currentt". Renaming either one
	            // alone breaks this mapping.
	            returnMap.put("current", rs1.getDouble("currentt"));
	            returnMap.put("frequency",  rs1.getDouble("frequency"));
	            returnMap.put("dateandtime",  rs1.getString("dateandtime"));
				// toString takes a snapshot of the node as it is now. That is why reusing
				// returnMap for the next row is possible.
				listData.add(returnMap.toString());
			}
		}
	} catch (SQLException ex) {
		// A failure is logged and the method carries on. Rows read before the failure stay in the
		// body. A failure while connecting gives an empty body with count 0.
		Logger.getLogger(CoreModel.class.getName()).log(Level.SEVERE, null, ex);
	}

	try {
		// Each entry becomes an escaped JSON string inside an array, for example the text
		// {"load":1.5} turns into the array element "{\"load\":1.5}".
		String json = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(listData);
		// meta.count is the number of entries in the body, which is taken before any text
		// rewriting.
		finalReturnMapGraph.put("meta", (objectMapper.createObjectNode()).put("count", listData.size()));
		// The body is put in as one string field, so toString escapes it a second time. The
		// replace chain removes both layers of escaping.
		finalReturnMapGraph.put("body",json);
	} catch (JsonProcessingException ex) {
		Logger.getLogger(CoreModel.class.getName()).log(Level.SEVERE, null, ex);
	}

	// the body entries are stringified JSON; strip the escaping so they appear as inline objects
	return finalReturnMapGraph
			.toString().replaceAll("\\\\", "")
			.replaceAll("\"\\{", "{")
			.replaceAll("\\}\"", "}")
			.replaceAll("\"\\[", "[")
			.replaceAll("\\]\"", "]");
}


/**
 * Sums and averages the matching rows in buckets of 24 consecutive rows each, in the order the
 * result set returns them, and returns one body entry per bucket. The day range matches
 * hourlyInterval. Each entry has summed fields as strings, averaged fields as numbers, and the
 * timestamp of the last row in the bucket.
 */
public String dailyInterval(String startDate, String endDate) {
	// The pattern already allows at most two fraction digits, so this call leaves output such as
	// "05.13" unchanged. The setting stays on the shared formatter after the method returns.
	decimalFormat.setMaximumFractionDigits(2);
	ObjectNode finalReturnMapGraph = objectMapper.createObjectNode();
	List<String> listData = new ArrayList<String>();
	// This counts rows, not hours. A bucket closes after every 24th row whatever the timestamps
	// say, so rows missing from the table shift where every later bucket starts.
	int interval = 24;

	String sql = "SELECT * FROM organizeddata WHERE Date(dateandtime) >= ? AND Date(dateandtime) <= ?";
	try (Connection connect = derbyConnection.getConnection(); PreparedStatement stmt = connect.prepareStatement(sql)) {
		stmt.setString(1, startDate);
		stmt.setString(2, endDate);
		try (ResultSet rs1 = stmt.executeQuery()) {
			// Counts the rows added to the open bucket. It is the divisor for the averages and the
			// trigger for closing the bucket.
			int intervalCounter = 0;
			ObjectNode returnMap = objectMapper.createObjectNode();
            // Each key is seeded with zero because the first addition reads the key back. On a
            // missing key, get returns null, and calling asDouble on null would throw a
            // NullPointerException.
            returnMap.put("load", 0);
            returnMap.put("pvoutput", 0);
            returnMap.put("batteryinput", 0);
            returnMap.put("batteryoutput", 0);
            returnMap.put("generatoroutput", 0);
            returnMap.put("excessenergy", 0);
            returnMap.put("ambienttemp", 0);
            returnMap.put("pvtemp", 0);
            returnMap.put("globalsolar", 0);
            returnMap.put("cost", 0);
            returnMap.put("voltage", 0);
            returnMap.put("current", 0);
            returnMap.put("frequency",  0);
			while (rs1.next()) {
				// A running sum: the stored value is read as a double, the row's value is added,
				// and the result is written back. For example, load 1.5 followed by 2.25 gives
				// 3.75.
				returnMap.put("load", returnMap.get("load").asDouble() + rs1.getDouble("load"));
	            returnMap.put("pvoutput", returnMap.get("pvoutput").asDouble() + rs1.getDouble("pvoutput"));
	            returnMap.put("batteryinput", returnMap.get("batteryinput").asDouble() + rs1.getDouble("batteryinput"));
	            returnMap.put("batteryoutput", returnMap.get("batteryoutput").asDouble() + rs1.getDouble("batteryoutput"));
	            returnMap.put("generatoroutput", returnMap.get("generatoroutput").asDouble() + rs1.getDouble("generatoroutput"));
	            returnMap.put("excessenergy", returnMap.get("excessenergy").asDouble() +rs1.getDouble("excessenergy"));
	            returnMap.put("ambienttemp", returnMap.get("ambienttemp").asDouble() +rs1.getDouble("ambienttemp"));
	            returnMap.put("pvtemp", returnMap.get("pvtemp").asDouble() + rs1.getDouble("pvtemp"));
	            returnMap.put("globalsolar", returnMap.get("globalsolar").asDouble() +rs1.getDouble("globalsolar"));
	            returnMap.put("cost", returnMap.get("cost").asDouble() +rs1.getDouble("cost"));
	            returnMap.put("voltage", returnMap.get("voltage").asDouble() +rs1.getDouble("voltage"));
	            returnMap.put("current", returnMap.get("current").asDouble() +rs1.getDouble("currentt"));
	            returnMap.put("frequency",  returnMap.get("frequency").asDouble() +rs1.getDouble("frequency"));
	            // The timestamp is overwritten on every row, so a bucket is labelled with the
	            // timestamp of its last row.
	            returnMap.put("dateandtime",  rs1.getString("dateandtime"));
				intervalCounter++;

				// Runs once the bucket holds 24 rows. It writes the bucket's entry and then resets
				// the accumulator for the next rows.
				if(intervalCounter == interval) {
					ObjectNode cummulativeGraph = objectMapper.createObjectNode();
					// Summed fields are stored as formatted strings. For example, 3.75 becomes
					// "03.75" and 1234.567 becomes "1234.57". highchartParser later reads them
					// back with asDouble.
					cummulativeGraph.put("load", decimalFormat.format(returnMap.get("load").asDouble()));
					cummulativeGraph.put("pvoutput", decimalFormat.format(returnMap.get("pvoutput").asDouble()));
					cummulativeGraph.put("batteryinput", decimalFormat.format(returnMap.get("batteryinput").asDouble()));
					cummulativeGraph.put("batteryoutput", decimalFormat.format(returnMap.get("batteryoutput").asDouble()));
					cummulativeGraph.put("generatoroutput", decimalFormat.format(returnMap.get("generatoroutput").asDouble()));
					cummulativeGraph.put("excessenergy", decimalFormat.format(returnMap.get("excessenergy").asDouble()));
					cummulativeGraph.put("globalsolarsum", decimalFormat.format(returnMap.get("globalsolar").asDouble()));
					cummulativeGraph.put("cost", decimalFormat.format(returnMap.get("cost").asDouble()));
					// The timestamp node from the accumulator is stored as it is, keeping its text
					// value. The accumulator is cleared afterwards but the stored node is not.
					cummulativeGraph.put("dateandtime", returnMap.get("dateandtime"));

					// Each average is the sum divided by the bucket's row count, formatted, then
					// parsed back so it is rounded to two decimals. For example, 600/24 = 25.0
					// gives "25.00" and then 25.0, and 10/3 gives "03.33" and then 3.33. The
					// root-locale dot separator is what lets Double.valueOf parse the text.
					double ambienttemp = returnMap.get("ambienttemp").asDouble();
					double ambientTempAvg = Double.valueOf(decimalFormat.format(ambienttemp / intervalCounter));
					cummulativeGraph.put("ambienttemp", ambientTempAvg);
					double pvtemp = returnMap.get("pvtemp").asDouble();
					double pvtempAvg = Double.valueOf(decimalFormat.format(pvtemp / intervalCounter));
					cummulativeGraph.put("pvtemp", pvtempAvg);
					double globalsolar = returnMap.get("globalsolar").asDouble();
					double globalsolarAvg = Double.valueOf(decimalFormat.format(globalsolar / intervalCounter));
					cummulativeGraph.put("globalsolaravg", globalsolarAvg);
					double voltage = returnMap.get("voltage").asDouble();
					double voltageAvg = Double.valueOf(decimalFormat.format(voltage / intervalCounter));
					cummulativeGraph.put("voltage", voltageAvg);
					double current = returnMap.get("current").asDouble();
					double currentAvg = Double.valueOf(decimalFormat.format(current / intervalCounter));
					cummulativeGraph.put("current", currentAvg);

					// The entry is kept as text at once, so clearing and reusing returnMap
					// afterwards does not change it.
					listData.add(cummulativeGraph.toString());
					// removeAll empties the accumulator, and the zeros must be put back at once.
					// Otherwise the next row's get would return null.
					returnMap.removeAll();
					returnMap.put("load", 0);
		            returnMap.put("pvoutput", 0);
		            returnMap.put("batteryinput", 0);
		            returnMap.put("batteryoutput", 0);
		            returnMap.put("generatoroutput", 0);
		            returnMap.put("excessenergy", 0);
		            returnMap.put("ambienttemp", 0);
		            returnMap.put("pvtemp", 0);
		            returnMap.put("globalsolar", 0);
		            returnMap.put("cost", 0);
		            returnMap.put("voltage", 0);
		            returnMap.put("current", 0);
		            returnMap.put("frequency",  0);
					// Resetting the counter together with the zeroed accumulator starts the next
					// bucket cleanly from its first row.
					intervalCounter = 0;
				}
			}
			// last element
			if(intervalCounter != 0) {
				// Emits the final partial bucket when the row count is not a multiple of 24. Its
				// averages divide by the rows it actually holds. For example, 50 rows give buckets
				// of 24, 24 and 2, and the last bucket averages over 2. An empty result set adds
				// no entry, so count is 0.
				ObjectNode cummulativeGraph = objectMapper.createObjectNode();
				cummulativeGraph.put("load", decimalFormat.format(returnMap.get("load").asDouble()));
				cummulativeGraph.put("pvoutput", decimalFormat.format(returnMap.get("pvoutput").asDouble()));
				cummulativeGraph.put("batteryinput", decimalFormat.format(returnMap.get("batteryinput").asDouble()));
				cummulativeGraph.put("batteryoutput", decimalFormat.format(returnMap.get("batteryoutput").asDouble()));
				cummulativeGraph.put("generatoroutput", decimalFormat.format(returnMap.get("generatoroutput").asDouble()));
				cummulativeGraph.put("excessenergy", decimalFormat.format(returnMap.get("excessenergy").asDouble()));
				cummulativeGraph.put("globalsolarsum", decimalFormat.format(returnMap.get("globalsolar").asDouble()));
				cummulativeGraph.put("cost", decimalFormat.format(returnMap.get("cost").asDouble()));
				cummulativeGraph.put("dateandtime", returnMap.get("dateandtime"));

				double ambienttemp = returnMap.get("ambienttemp").asDouble();
				double ambientTempAvg = Double.valueOf(decimalFormat.format(ambienttemp / intervalCounter));
				cummulativeGraph.put("ambienttemp", ambientTempAvg);
				double pvtemp = returnMap.get("pvtemp").asDouble();
				double pvtempAvg = Double.valueOf(decimalFormat.format(pvtemp / intervalCounter));
				cummulativeGraph.put("pvtemp", pvtempAvg);
				double globalsolar = returnMap.get("globalsolar").asDouble();
				double globalsolarAvg = Double.valueOf(decimalFormat.format(globalsolar / intervalCounter));
				cummulativeGraph.put("globalsolaravg", globalsolarAvg);
				double voltage = returnMap.get("voltage").asDouble();
				double voltageAvg = Double.valueOf(decimalFormat.format(voltage / intervalCounter));
				cummulativeGraph.put("voltage", voltageAvg);
				double current = returnMap.get("current").asDouble();
				double currentAvg = Double.valueOf(decimalFormat.format(current / intervalCounter));
				cummulativeGraph.put("current", currentAvg);

				listData.add(cummulativeGraph.toString());
			}

		}
	}catch(SQLException se){
		// Logged only. Buckets closed before the failure stay in the body, but a partly filled
		// bucket is lost because the final step is skipped.
		Logger.getLogger(CoreModel.class.getName()).log(Level.SEVERE, null, se);
	}
	try {
		// Same serialization as in hourlyInterval: a pretty-printed array of escaped object
		// strings.
		String json = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(listData);
		finalReturnMapGraph.put("meta", (objectMapper.createObjectNode()).put("count", listData.size()));
		finalReturnMapGraph.put("body",json);
	} catch (JsonProcessingException ex) {
		Logger.getLogger(CoreModel.class.getName()).log(Level.SEVERE, null, ex);
	}

	// Backslashes are removed first, then each quote next to a brace or bracket. For example,
	// "body":"[ \"{\\\"load\\\":\\\"05.13\\\"}\" ]" becomes "body":[ {"load":"05.13"} ]. These
	// rewrites apply to the whole text, including any such sequences inside values.
	return finalReturnMapGraph
	.toString().replaceAll("\\\\", "")
	.replaceAll("\"\\{", "{")
	.replaceAll("\\}\"", "}")
	.replaceAll("\"\\[", "[")
	.replaceAll("\\]\"", "]");
}

/**
 * Groups matching rows in buckets of 168 consecutive rows and otherwise follows dailyInterval:
 * sums as strings, five averages as numbers, and each bucket labelled with its last timestamp.
 */
public String weeklyInterval(String startDate, String endDate) {
	decimalFormat.setMaximumFractionDigits(2);
	ObjectNode finalReturnMapGraph = objectMapper.createObjectNode();
	List<String> listData = new ArrayList<String>();
	// 168 is 24 × 7 rows per bucket. For example, 400 rows give buckets of 168, 168 and 64.
	int interval = 168;

	String sql = "SELECT * FROM organizeddata WHERE Date(dateandtime) >= ? AND Date(dateandtime) <= ?";
	try (Connection connect = derbyConnection.getConnection(); PreparedStatement stmt = connect.prepareStatement(sql)) {
		stmt.setString(1, startDate);
		stmt.setString(2, endDate);
		try (ResultSet rs1 = stmt.executeQuery()) {
			// The counter and the accumulator live for the whole result set and are reset only
			// when a bucket closes.
			int intervalCounter = 0;
			ObjectNode returnMap = objectMapper.createObjectNode();
            returnMap.put("load", 0);
            returnMap.put("pvoutput", 0);
            returnMap.put("batteryinput", 0);
            returnMap.put("batteryoutput", 0);
            returnMap.put("generatoroutput", 0);
            returnMap.put("excessenergy", 0);
            returnMap.put("ambienttemp", 0);
            returnMap.put("pvtemp", 0);
            returnMap.put("globalsolar", 0);
            returnMap.put("cost", 0);
            returnMap.put("voltage", 0);
            returnMap.put("current", 0);
            returnMap.put("frequency",  0);
			// Rows are read once, in result-set order. Nothing here sorts them, so buckets follow
			// that order.
			while (rs1.next()) {
				returnMap.put("load", returnMap.get("load").asDouble() + rs1.getDouble("load"));
	            returnMap.put("pvoutput", returnMap.get("pvoutput").asDouble() + rs1.getDouble("pvoutput"));
	            returnMap.put("batteryinput", returnMap.get("batteryinput").asDouble() + rs1.getDouble("batteryinput"));
	            returnMap.put("batteryoutput", returnMap.get("batteryoutput").asDouble() + rs1.getDouble("batteryoutput"));
	            returnMap.put("generatoroutput", returnMap.get("generatoroutput").asDouble() + rs1.getDouble("generatoroutput"));
	            returnMap.put("excessenergy", returnMap.get("excessenergy").asDouble() +rs1.getDouble("excessenergy"));
	            returnMap.put("ambienttemp", returnMap.get("ambienttemp").asDouble() +rs1.getDouble("ambienttemp"));
	            returnMap.put("pvtemp", returnMap.get("pvtemp").asDouble() + rs1.getDouble("pvtemp"));
	            returnMap.put("globalsolar", returnMap.get("globalsolar").asDouble() +rs1.getDouble("globalsolar"));
	            returnMap.put("cost", returnMap.get("cost").asDouble() +rs1.getDouble("cost"));
	            returnMap.put("voltage", returnMap.get("voltage").asDouble() +rs1.getDouble("voltage"));
	            returnMap.put("current", returnMap.get("current").asDouble() +rs1.getDouble("currentt"));
	            returnMap.put("frequency",  returnMap.get("frequency").asDouble() +rs1.getDouble("frequency"));
	            returnMap.put("dateandtime",  rs1.getString("dateandtime"));
				// The increment comes after the sums so the check below sees the row just added. A
				// bucket closes on its 168th row, not its 169th.
				intervalCounter++;

				// The close step is the same as in dailyInterval except that the divisor for the
				// averages is 168.
				if(intervalCounter == interval) {
					ObjectNode cummulativeGraph = objectMapper.createObjectNode();
					cummulativeGraph.put("load", decimalFormat.format(returnMap.get("load").asDouble()));
					cummulativeGraph.put("pvoutput", decimalFormat.format(returnMap.get("pvoutput").asDouble()));
					cummulativeGraph.put("batteryinput", decimalFormat.format(returnMap.get("batteryinput").asDouble()));
					cummulativeGraph.put("batteryoutput", decimalFormat.format(returnMap.get("batteryoutput").asDouble()));
					cummulativeGraph.put("generatoroutput", decimalFormat.format(returnMap.get("generatoroutput").asDouble()));
					cummulativeGraph.put("excessenergy", decimalFormat.format(returnMap.get("excessenergy").asDouble()));
					cummulativeGraph.put("globalsolarsum", decimalFormat.format(returnMap.get("globalsolar").asDouble()));
					cummulativeGraph.put("cost", decimalFormat.format(returnMap.get("cost").asDouble()));
					cummulativeGraph.put("dateandtime", returnMap.get("dateandtime"));

					// Example: a voltage sum of 38640 over 168 rows gives 230.0, printed as
					// "230.00" and parsed back to 230.0.
					double ambienttemp = returnMap.get("ambienttemp").asDouble();
					double ambientTempAvg = Double.valueOf(decimalFormat.format(ambienttemp / intervalCounter));
					cummulativeGraph.put("ambienttemp", ambientTempAvg);
					double pvtemp = returnMap.get("pvtemp").asDouble();
					double pvtempAvg = Double.valueOf(decimalFormat.format(pvtemp / intervalCounter));
					cummulativeGraph.put("pvtemp", pvtempAvg);
					double globalsolar = returnMap.get("globalsolar").asDouble();
					double globalsolarAvg = Double.valueOf(decimalFormat.format(globalsolar / intervalCounter));
					cummulativeGraph.put("globalsolaravg", globalsolarAvg);
					double voltage = returnMap.get("voltage").asDouble();
					double voltageAvg = Double.valueOf(decimalFormat.format(voltage / intervalCounter));
					cummulativeGraph.put("voltage", voltageAvg);
					double current = returnMap.get("current").asDouble();
					double currentAvg = Double.valueOf(decimalFormat.format(current / intervalCounter));
					cummulativeGraph.put("current", currentAvg);

					listData.add(cummulativeGraph.toString());
					// The accumulator is cleared and reseeded so the next bucket's sums start from
					// zero.
					returnMap.removeAll();
					returnMap.put("load", 0);
		            returnMap.put("pvoutput", 0);
		            returnMap.put("batteryinput", 0);
		            returnMap.put("batteryoutput", 0);
		            returnMap.put("generatoroutput", 0);
		            returnMap.put("excessenergy", 0);
		            returnMap.put("ambienttemp", 0);
		            returnMap.put("pvtemp", 0);
		            returnMap.put("globalsolar", 0);
		            returnMap.put("cost", 0);
		            returnMap.put("voltage", 0);
		            returnMap.put("current", 0);
		            returnMap.put("frequency",  0);
					intervalCounter = 0;
				}
			}
			// last element
			if(intervalCounter != 0) {
				// Tail bucket with fewer than 168 rows. In the 400-row example, its averages
				// divide by 64.
				ObjectNode cummulativeGraph = objectMapper.createObjectNode();
				cummulativeGraph.put("load", decimalFormat.format(returnMap.get("load").asDouble()));
				cummulativeGraph.put("pvoutput", decimalFormat.format(returnMap.get("pvoutput").asDouble()));
				cummulativeGraph.put("batteryinput", decimalFormat.format(returnMap.get("batteryinput").asDouble()));
				cummulativeGraph.put("batteryoutput", decimalFormat.format(returnMap.get("batteryoutput").asDouble()));
				cummulativeGraph.put("generatoroutput", decimalFormat.format(returnMap.get("generatoroutput").asDouble()));
				cummulativeGraph.put("excessenergy", decimalFormat.format(returnMap.get("excessenergy").asDouble()));
				cummulativeGraph.put("globalsolarsum", decimalFormat.format(returnMap.get("globalsolar").asDouble()));
				cummulativeGraph.put("cost", decimalFormat.format(returnMap.get("cost").asDouble()));
				cummulativeGraph.put("dateandtime", returnMap.get("dateandtime"));

				double ambienttemp = returnMap.get("ambienttemp").asDouble();
				double ambientTempAvg = Double.valueOf(decimalFormat.format(ambienttemp / intervalCounter));
				cummulativeGraph.put("ambienttemp", ambientTempAvg);
				double pvtemp = returnMap.get("pvtemp").asDouble();
				double pvtempAvg = Double.valueOf(decimalFormat.format(pvtemp / intervalCounter));
				cummulativeGraph.put("pvtemp", pvtempAvg);
				double globalsolar = returnMap.get("globalsolar").asDouble();
				double globalsolarAvg = Double.valueOf(decimalFormat.format(globalsolar / intervalCounter));
				cummulativeGraph.put("globalsolaravg", globalsolarAvg);
				double voltage = returnMap.get("voltage").asDouble();
				double voltageAvg = Double.valueOf(decimalFormat.format(voltage / intervalCounter));
				cummulativeGraph.put("voltage", voltageAvg);
				double current = returnMap.get("current").asDouble();
				double currentAvg = Double.valueOf(decimalFormat.format(current / intervalCounter));
				cummulativeGraph.put("current", currentAvg);

				listData.add(cummulativeGraph.toString());
			}
		}
	}catch(SQLException se){
		// Logged only. Like dailyInterval, an open bucket is dropped when the read fails.
		Logger.getLogger(CoreModel.class.getName()).log(Level.SEVERE, null, se);
	}
	try {
		// The list of bucket texts becomes one string of escaped entries, which the replace chain
		// below unwraps.
		String json = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(listData);
		finalReturnMapGraph.put("meta", (objectMapper.createObjectNode()).put("count", listData.size()));
		finalReturnMapGraph.put("body",json);
	} catch (JsonProcessingException ex) {
		Logger.getLogger(CoreModel.class.getName()).log(Level.SEVERE, null, ex);
	}


	// The same escape stripping as the other grouping methods, giving meta.count and an inline
	// body array.
	return finalReturnMapGraph
	.toString().replaceAll("\\\\", "")
	.replaceAll("\"\\{", "{")
	.replaceAll("\\}\"", "}")
	.replaceAll("\"\\[", "[")
	.replaceAll("\\]\"", "]");
}

/**
 * Groups matching rows by the month text of their timestamp rather than by a row count. A bucket
 * closes when a row's month differs from the month being tracked. Sums, averages and timestamp
 * labels follow dailyInterval, so each entry describes one run of rows from the same month.
 */
public String monthlyInterval(String startDate, String endDate) {
	decimalFormat.setMaximumFractionDigits(2);
	ObjectNode finalReturnMapGraph = objectMapper.createObjectNode();
	List<String> listData = new ArrayList<String>();

	// The same inclusive day-range query as the other grouping methods.
	String sql = "SELECT * FROM organizeddata WHERE Date(dateandtime) >= ? AND Date(dateandtime) <= ?";
	try (Connection connect = derbyConnection.getConnection(); PreparedStatement stmt = connect.prepareStatement(sql)) {
		stmt.setString(1, startDate);
		stmt.setString(2, endDate);
		try (ResultSet rs1 = stmt.executeQuery()) {
			int intervalCounter = 0;
			ObjectNode returnMap = objectMapper.createObjectNode();
            returnMap.put("load", 0);
            returnMap.put("pvoutput", 0);
            returnMap.put("batteryinput", 0);
            returnMap.put("batteryoutput", 0);
            returnMap.put("generatoroutput", 0);
            returnMap.put("excessenergy", 0);
            returnMap.put("ambienttemp", 0);
            returnMap.put("pvtemp", 0);
            returnMap.put("globalsolar", 0);
            returnMap.put("cost", 0);
            returnMap.put("voltage", 0);
            returnMap.put("current", 0);
            returnMap.put("frequency",  0);

			// startDate must contain at least one "-" with the month in the second field. For
			// example, "2007-01-01" gives "01", and text without a dash throws
			// ArrayIndexOutOfBoundsException.
			String currentMonth = startDate.split("-")[1];
			while (rs1.next()) {
				// Only the second dash-separated field of the timestamp is compared. For example,
				// "2007-02-01 01:00:00.0" gives "02", which differs from "01" and closes the
				// January bucket before the February row is added.
				if(!rs1.getString("dateandtime").split("-")[1].equalsIgnoreCase(currentMonth)) {

					ObjectNode cummulativeGraph = objectMapper.createObjectNode();
					cummulativeGraph.put("load", decimalFormat.format(returnMap.get("load").asDouble()));
					cummulativeGraph.put("pvoutput", decimalFormat.format(returnMap.get("pvoutput").asDouble()));
					cummulativeGraph.put("batteryinput", decimalFormat.format(returnMap.get("batteryinput").asDouble()));
					cummulativeGraph.put("batteryoutput", decimalFormat.format(returnMap.get("batteryoutput").asDouble()));
					cummulativeGraph.put("generatoroutput", decimalFormat.format(returnMap.get("generatoroutput").asDouble()));
					cummulativeGraph.put("excessenergy", decimalFormat.format(returnMap.get("excessenergy").asDouble()));
					cummulativeGraph.put("globalsolarsum", decimalFormat.format(returnMap.get("globalsolar").asDouble()));
					cummulativeGraph.put("cost", decimalFormat.format(returnMap.get("cost").asDouble()));
					cummulativeGraph.put("dateandtime", returnMap.get("dateandtime"));

					double ambienttemp = returnMap.get("ambienttemp").asDouble();
					// The divisor is the number of rows in the bucket being closed, such as 744
					// for a full month of hourly rows. The row that triggered the close is not
					// counted yet.
					double ambientTempAvg = Double.valueOf(decimalFormat.format(ambienttemp / intervalCounter));
					cummulativeGraph.put("ambienttemp", ambientTempAvg);
					double pvtemp = returnMap.get("pvtemp").asDouble();
					double pvtempAvg = Double.valueOf(decimalFormat.format(pvtemp / intervalCounter));
					cummulativeGraph.put("pvtemp", pvtempAvg);
					double globalsolar = returnMap.get("globalsolar").asDouble();
					double globalsolarAvg = Double.valueOf(decimalFormat.format(globalsolar / intervalCounter));
					cummulativeGraph.put("globalsolaravg", globalsolarAvg);
					double voltage = returnMap.get("voltage").asDouble();
					double voltageAvg = Double.valueOf(decimalFormat.format(voltage / intervalCounter));
					cummulativeGraph.put("voltage", voltageAvg);
					double current = returnMap.get("current").asDouble();
					double currentAvg = Double.valueOf(decimalFormat.format(current / intervalCounter));
					cummulativeGraph.put("current", currentAvg);

					listData.add(cummulativeGraph.toString());
					// Clearing happens before the current row is added below, so that row becomes
					// the first member of the new bucket.
					returnMap.removeAll();
					returnMap.put("load", 0);
		            returnMap.put("pvoutput", 0);
		            returnMap.put("batteryinput", 0);
		            returnMap.put("batteryoutput", 0);
		            returnMap.put("generatoroutput", 0);
		            returnMap.put("excessenergy", 0);
		            returnMap.put("ambienttemp", 0);
		            returnMap.put("pvtemp", 0);
		            returnMap.put("globalsolar", 0);
		            returnMap.put("cost", 0);
		            returnMap.put("voltage", 0);
		            returnMap.put("current", 0);
		            returnMap.put("frequency",  0);
		            // Tracking switches to the month of the row that closed the previous bucket; that row
		            // opens the new bucket.
		            currentMonth = rs1.getString("dateandtime").split("-")[1];
		            intervalCounter = 0;
				}
					// The sum step runs for every row, after any close above, so every row lands
					// in exactly one bucket.
					returnMap.put("load", returnMap.get("load").asDouble() + rs1.getDouble("load"));
		            returnMap.put("pvoutput", returnMap.get("pvoutput").asDouble() + rs1.getDouble("pvoutput"));
		            returnMap.put("batteryinput", returnMap.get("batteryinput").asDouble() + rs1.getDouble("batteryinput"));
		            returnMap.put("batteryoutput", returnMap.get("batteryoutput").asDouble() + rs1.getDouble("batteryoutput"));
		            returnMap.put("generatoroutput", returnMap.get("generatoroutput").asDouble() + rs1.getDouble("generatoroutput"));
		            returnMap.put("excessenergy", returnMap.get("excessenergy").asDouble() +rs1.getDouble("excessenergy"));
		            returnMap.put("ambienttemp", returnMap.get("ambienttemp").asDouble() +rs1.getDouble("ambienttemp"));
		            returnMap.put("pvtemp", returnMap.get("pvtemp").asDouble() + rs1.getDouble("pvtemp"));
		            returnMap.put("globalsolar", returnMap.get("globalsolar").asDouble() +rs1.getDouble("globalsolar"));
		            returnMap.put("cost", returnMap.get("cost").asDouble() +rs1.getDouble("cost"));
		            returnMap.put("voltage", returnMap.get("voltage").asDouble() +rs1.getDouble("voltage"));
		            returnMap.put("current", returnMap.get("current").asDouble() +rs1.getDouble("currentt"));
		            returnMap.put("frequency",  returnMap.get("frequency").asDouble() +rs1.getDouble("frequency"));
		            returnMap.put("dateandtime",  rs1.getString("dateandtime"));
					// Counts rows in the current month bucket. It is the divisor used when that
					// bucket closes.
					intervalCounter++;
			}
			// last element
			if(intervalCounter != 0) {
				// Emits the last month seen, which no later row closes. A run of only one month
				// produces just this entry.
				ObjectNode cummulativeGraph = objectMapper.createObjectNode();
				cummulativeGraph.put("load", decimalFormat.format(returnMap.get("load").asDouble()));
				cummulativeGraph.put("pvoutput", decimalFormat.format(returnMap.get("pvoutput").asDouble()));
				cummulativeGraph.put("batteryinput", decimalFormat.format(returnMap.get("batteryinput").asDouble()));
				cummulativeGraph.put("batteryoutput", decimalFormat.format(returnMap.get("batteryoutput").asDouble()));
				cummulativeGraph.put("generatoroutput", decimalFormat.format(returnMap.get("generatoroutput").asDouble()));
				cummulativeGraph.put("excessenergy", decimalFormat.format(returnMap.get("excessenergy").asDouble()));
				cummulativeGraph.put("globalsolarsum", decimalFormat.format(returnMap.get("globalsolar").asDouble()));
				cummulativeGraph.put("cost", decimalFormat.format(returnMap.get("cost").asDouble()));
				cummulativeGraph.put("dateandtime", returnMap.get("dateandtime"));

				double ambienttemp = returnMap.get("ambienttemp").asDouble();
				double ambientTempAvg = Double.valueOf(decimalFormat.format(ambienttemp / intervalCounter));
				cummulativeGraph.put("ambienttemp", ambientTempAvg);
				double pvtemp = returnMap.get("pvtemp").asDouble();
				double pvtempAvg = Double.valueOf(decimalFormat.format(pvtemp / intervalCounter));
				cummulativeGraph.put("pvtemp", pvtempAvg);
				double globalsolar = returnMap.get("globalsolar").asDouble();
				double globalsolarAvg = Double.valueOf(decimalFormat.format(globalsolar / intervalCounter));
				cummulativeGraph.put("globalsolaravg", globalsolarAvg);
				double voltage = returnMap.get("voltage").asDouble();
				double voltageAvg = Double.valueOf(decimalFormat.format(voltage / intervalCounter));
				cummulativeGraph.put("voltage", voltageAvg);
				double current = returnMap.get("current").asDouble();
				double currentAvg = Double.valueOf(decimalFormat.format(current / intervalCounter));
				cummulativeGraph.put("current", currentAvg);

				listData.add(cummulativeGraph.toString());
			}

		}
	}catch(SQLException se){
		// Logged only. Months already closed stay in the body.
		Logger.getLogger(CoreModel.class.getName()).log(Level.SEVERE, null, se);
	}
	try {
		// Turns the month entries into an escaped string array for the body.
		String json = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(listData);
		finalReturnMapGraph.put("meta", (objectMapper.createObjectNode()).put("count", listData.size()));
		finalReturnMapGraph.put("body",json);
	} catch (JsonProcessingException ex) {
		Logger.getLogger(CoreModel.class.getName()).log(Level.SEVERE, null, ex);
	}

	// The same unwrapping as in the other methods: one inline object per month.
	return finalReturnMapGraph
	.toString().replaceAll("\\\\", "")
	.replaceAll("\"\\{", "{")
	.replaceAll("\\}\"", "}")
	.replaceAll("\"\\[", "[")
	.replaceAll("\\]\"", "]");
}

/**
 * Works like monthlyInterval but tracks the first dash-separated field, the year, so each entry
 * sums and averages one run of rows from the same year.
 */
public String yearlyInterval(String startDate, String endDate) {
	decimalFormat.setMaximumFractionDigits(2);
	ObjectNode finalReturnMapGraph = objectMapper.createObjectNode();
	List<String> listData = new ArrayList<String>();

	// Uses the same inclusive day-range filter as the other grouping methods.
	String sql = "SELECT * FROM organizeddata WHERE Date(dateandtime) >= ? AND Date(dateandtime) <= ?";
	try (Connection connect = derbyConnection.getConnection(); PreparedStatement stmt = connect.prepareStatement(sql)) {
		stmt.setString(1, startDate);
		stmt.setString(2, endDate);
		try (ResultSet rs1 = stmt.executeQuery()) {
			int intervalCounter = 0;
			ObjectNode returnMap = objectMapper.createObjectNode();
            returnMap.put("load", 0);
            returnMap.put("pvoutput", 0);
            returnMap.put("batteryinput", 0);
            returnMap.put("batteryoutput", 0);
            returnMap.put("generatoroutput", 0);
            returnMap.put("excessenergy", 0);
            returnMap.put("ambienttemp", 0);
            returnMap.put("pvtemp", 0);
            returnMap.put("globalsolar", 0);
            returnMap.put("cost", 0);
            returnMap.put("voltage", 0);
            returnMap.put("current", 0);
            returnMap.put("frequency",  0);

			// startDate's year text starts the tracking, for example "2007-12-31" gives "2007".
			String currentYear = startDate.split("-")[0];
			while (rs1.next()) {
				// Only the year text is compared. A row stamped "2008-01-01 01:00:00.0" closes the
				// 2007 bucket before it is added.
				if(!rs1.getString("dateandtime").split("-")[0].equalsIgnoreCase(currentYear)) {

					ObjectNode cummulativeGraph = objectMapper.createObjectNode();
					cummulativeGraph.put("load", decimalFormat.format(returnMap.get("load").asDouble()));
					cummulativeGraph.put("pvoutput", decimalFormat.format(returnMap.get("pvoutput").asDouble()));
					cummulativeGraph.put("batteryinput", decimalFormat.format(returnMap.get("batteryinput").asDouble()));
					cummulativeGraph.put("batteryoutput", decimalFormat.format(returnMap.get("batteryoutput").asDouble()));
					cummulativeGraph.put("generatoroutput", decimalFormat.format(returnMap.get("generatoroutput").asDouble()));
					cummulativeGraph.put("excessenergy", decimalFormat.format(returnMap.get("excessenergy").asDouble()));
					cummulativeGraph.put("globalsolarsum", decimalFormat.format(returnMap.get("globalsolar").asDouble()));
					cummulativeGraph.put("cost", decimalFormat.format(returnMap.get("cost").asDouble()));
					cummulativeGraph.put("dateandtime", returnMap.get("dateandtime"));

					double ambienttemp = returnMap.get("ambienttemp").asDouble();
					// The divisor is the number of rows in the closing year bucket.
					double ambientTempAvg = Double.valueOf(decimalFormat.format(ambienttemp / intervalCounter));
					cummulativeGraph.put("ambienttemp", ambientTempAvg);
					double pvtemp = returnMap.get("pvtemp").asDouble();
					double pvtempAvg = Double.valueOf(decimalFormat.format(pvtemp / intervalCounter));
					cummulativeGraph.put("pvtemp", pvtempAvg);
					double globalsolar = returnMap.get("globalsolar").asDouble();
					double globalsolarAvg = Double.valueOf(decimalFormat.format(globalsolar / intervalCounter));
					cummulativeGraph.put("globalsolaravg", globalsolarAvg);
					double voltage = returnMap.get("voltage").asDouble();
					double voltageAvg = Double.valueOf(decimalFormat.format(voltage / intervalCounter));
					cummulativeGraph.put("voltage", voltageAvg);
					double current = returnMap.get("current").asDouble();
					double currentAvg = Double.valueOf(decimalFormat.format(current / intervalCounter));
					cummulativeGraph.put("current", currentAvg);

					listData.add(cummulativeGraph.toString());
					// Clearing and reseeding come before the closing row is added, so that row
					// starts the new year's sums.
					returnMap.removeAll();
					returnMap.put("load", 0);
		            returnMap.put("pvoutput", 0);
		            returnMap.put("batteryinput", 0);
		            returnMap.put("batteryoutput", 0);
		            returnMap.put("generatoroutput", 0);
		            returnMap.put("excessenergy", 0);
		            returnMap.put("ambienttemp", 0);
		            returnMap.put("pvtemp", 0);
		            returnMap.put("globalsolar", 0);
		            returnMap.put("cost", 0);
		            returnMap.put("voltage", 0);
		            returnMap.put("current", 0);
		            returnMap.put("frequency",  0);
		            // Tracking switches to the year of the row that closed the previous bucket; that row
		            // opens the new bucket.
		            currentYear = rs1.getString("dateandtime").split("-")[0];
		            intervalCounter = 0;
				}
					// Every row is summed into the current bucket after any close.
					returnMap.put("load", returnMap.get("load").asDouble() + rs1.getDouble("load"));
		            returnMap.put("pvoutput", returnMap.get("pvoutput").asDouble() + rs1.getDouble("pvoutput"));
		            returnMap.put("batteryinput", returnMap.get("batteryinput").asDouble() + rs1.getDouble("batteryinput"));
		            returnMap.put("batteryoutput", returnMap.get("batteryoutput").asDouble() + rs1.getDouble("batteryoutput"));
		            returnMap.put("generatoroutput", returnMap.get("generatoroutput").asDouble() + rs1.getDouble("generatoroutput"));
		            returnMap.put("excessenergy", returnMap.get("excessenergy").asDouble() +rs1.getDouble("excessenergy"));
		            returnMap.put("ambienttemp", returnMap.get("ambienttemp").asDouble() +rs1.getDouble("ambienttemp"));
		            returnMap.put("pvtemp", returnMap.get("pvtemp").asDouble() + rs1.getDouble("pvtemp"));
		            returnMap.put("globalsolar", returnMap.get("globalsolar").asDouble() +rs1.getDouble("globalsolar"));
		            returnMap.put("cost", returnMap.get("cost").asDouble() +rs1.getDouble("cost"));
		            returnMap.put("voltage", returnMap.get("voltage").asDouble() +rs1.getDouble("voltage"));
		            returnMap.put("current", returnMap.get("current").asDouble() +rs1.getDouble("currentt"));
		            returnMap.put("frequency",  returnMap.get("frequency").asDouble() +rs1.getDouble("frequency"));
		            returnMap.put("dateandtime",  rs1.getString("dateandtime"));
					intervalCounter++;
			}
			// last element
			if(intervalCounter != 0) {
				// Emits the final year, which has no later row to close it.
				ObjectNode cummulativeGraph = objectMapper.createObjectNode();
				cummulativeGraph.put("load", decimalFormat.format(returnMap.get("load").asDouble()));
				cummulativeGraph.put("pvoutput", decimalFormat.format(returnMap.get("pvoutput").asDouble()));
				cummulativeGraph.put("batteryinput", decimalFormat.format(returnMap.get("batteryinput").asDouble()));
				cummulativeGraph.put("batteryoutput", decimalFormat.format(returnMap.get("batteryoutput").asDouble()));
				cummulativeGraph.put("generatoroutput", decimalFormat.format(returnMap.get("generatoroutput").asDouble()));
				cummulativeGraph.put("excessenergy", decimalFormat.format(returnMap.get("excessenergy").asDouble()));
				cummulativeGraph.put("globalsolarsum", decimalFormat.format(returnMap.get("globalsolar").asDouble()));
				cummulativeGraph.put("cost", decimalFormat.format(returnMap.get("cost").asDouble()));
				cummulativeGraph.put("dateandtime", returnMap.get("dateandtime"));

				double ambienttemp = returnMap.get("ambienttemp").asDouble();
				double ambientTempAvg = Double.valueOf(decimalFormat.format(ambienttemp / intervalCounter));
				cummulativeGraph.put("ambienttemp", ambientTempAvg);
				double pvtemp = returnMap.get("pvtemp").asDouble();
				double pvtempAvg = Double.valueOf(decimalFormat.format(pvtemp / intervalCounter));
				cummulativeGraph.put("pvtemp", pvtempAvg);
				double globalsolar = returnMap.get("globalsolar").asDouble();
				double globalsolarAvg = Double.valueOf(decimalFormat.format(globalsolar / intervalCounter));
				cummulativeGraph.put("globalsolaravg", globalsolarAvg);
				double voltage = returnMap.get("voltage").asDouble();
				double voltageAvg = Double.valueOf(decimalFormat.format(voltage / intervalCounter));
				cummulativeGraph.put("voltage", voltageAvg);
				double current = returnMap.get("current").asDouble();
				double currentAvg = Double.valueOf(decimalFormat.format(current / intervalCounter));
				cummulativeGraph.put("current", currentAvg);

				listData.add(cummulativeGraph.toString());
			}

		}
	}catch(SQLException se){
		// Logged only. Years closed before the failure stay in the body.
		Logger.getLogger(CoreModel.class.getName()).log(Level.SEVERE, null, se);
	}
	try {
		// Serializes the year entries as escaped strings for the body.
		String json = objectMapper.writerWithDefaultPrettyPrinter().writeValueAsString(listData);
		finalReturnMapGraph.put("meta", (objectMapper.createObjectNode()).put("count", listData.size()));
		finalReturnMapGraph.put("body",json);
	} catch (JsonProcessingException ex) {
		Logger.getLogger(CoreModel.class.getName()).log(Level.SEVERE, null, ex);
	}

	// Unwraps the escaped year entries into an inline body array.
	return finalReturnMapGraph

	.toString().replaceAll("\\\\", "")
	.replaceAll("\"\\{", "{")
	.replaceAll("\\}\"", "}")
	.replaceAll("\"\\[", "[")
	.replaceAll("\\]\"", "]");
}

/**
 * Sums PV output, battery output and generator output over one day and returns a single entry.
 * Given a date such as "2007-12-31", it covers timestamps from 01:00 to 23:00 inclusive. Given
 * text containing ":", it treats that text as one exact timestamp. The body is one object, not an
 * array, and meta.count reports how many buckets were formed.
 */
public String generationProfile(String startDate) {
	decimalFormat.setMaximumFractionDigits(2);

	ObjectNode finalReturnMapGraph = objectMapper.createObjectNode();
	List<String> listData = new ArrayList<String>();

	// The bounds are full timestamp texts, for example "2007-12-31 01:00:00.0" to "2007-12-31
	// 23:00:00.0". Rows at exactly 00:00 fall outside this range.
	String startTimestamp = startDate + " 01:00:00.0";
	String endTimestamp = startDate + " 23:00:00.0";
	// Any ":" marks the input as a complete timestamp. Both bounds then become that text, so only
	// rows with exactly that timestamp match.
	if(startDate.contains(":")) {
		endTimestamp = startDate;
		startTimestamp = startDate;
	}

	// With the 01:00 to 23:00 range, fewer than 24 rows can match when there is at most one row
	// per hour. The bucket then never closes in the loop and is emitted by the final step.
	int interval = 24;
	// Unlike the grouping methods, this compares dateandtime directly, so the time of day counts.
	String sql = "SELECT * FROM organizeddata WHERE dateandtime >= ? AND dateandtime <= ?";
	try (Connection connect = derbyConnection.getConnection(); PreparedStatement stmt = connect.prepareStatement(sql)) {
		stmt.setString(1, startTimestamp);
		stmt.setString(2, endTimestamp);
		try (ResultSet rs1 = stmt.executeQuery()) {
			int intervalCounter = 0;
			ObjectNode returnMap = objectMapper.createObjectNode();
            // Only these three keys are seeded and summed. Other columns are read by SELECT * but
            // ignored.
            returnMap.put("pvoutput", 0);
            returnMap.put("batteryoutput", 0);
            returnMap.put("generatoroutput", 0);
			while (rs1.next()) {
				returnMap.put("pvoutput", returnMap.get("pvoutput").asDouble() + rs1.getDouble("pvoutput"));
	            returnMap.put("batteryoutput", returnMap.get("batteryoutput").asDouble() + rs1.getDouble("batteryoutput"));
	            returnMap.put("generatoroutput", returnMap.get("generatoroutput").asDouble() + rs1.getDouble("generatoroutput"));
				intervalCounter++;

				// Closes a bucket after 24 rows, as dailyInterval does, but with only the three
				// sums and no timestamp.
				if(intervalCounter == interval) {
					ObjectNode cummulativeGraph = objectMapper.createObjectNode();
					cummulativeGraph.put("pvoutput", decimalFormat.format(returnMap.get("pvoutput").asDouble()));
					cummulativeGraph.put("batteryoutput", decimalFormat.format(returnMap.get("batteryoutput").asDouble()));
					cummulativeGraph.put("generatoroutput", decimalFormat.format(returnMap.get("generatoroutput").asDouble()));

					listData.add(cummulativeGraph.toString());
					returnMap.removeAll();
					returnMap.put("pvoutput", 0);
		            returnMap.put("batteryoutput", 0);
		            returnMap.put("generatoroutput", 0);
					// The counter resets only here. The final step below does not check it.
					intervalCounter = 0;
				}
			}
			// last element
			if(returnMap.get("batteryoutput").asDouble()!=0 || returnMap.get("pvoutput").asDouble()!=0 || returnMap.get("generatoroutput").asDouble()!=0) {
				// The tail is emitted only when at least one of the three sums is non-zero, so a
				// tail whose sums are all zero adds no entry. For example, 23 rows with a PV total
				// of 12.5 give one entry with pvoutput "12.50" and count 1.
				ObjectNode cummulativeGraph = objectMapper.createObjectNode();
				cummulativeGraph.put("pvoutput", decimalFormat.format(returnMap.get("pvoutput").asDouble()));
				cummulativeGraph.put("batteryoutput", decimalFormat.format(returnMap.get("batteryoutput").asDouble()));
				cummulativeGraph.put("generatoroutput", decimalFormat.format(returnMap.get("generatoroutput").asDouble()));

				listData.add(cummulativeGraph.toString());
			}

		}
	}catch(SQLException se){
		// Logged only. Whatever was collected is still returned.
		Logger.getLogger(CoreModel.class.getName()).log(Level.SEVERE, null, se);
	}

	// Only the first bucket becomes the body. "{}" is used when nothing was collected.
	String json = "{}";
	if(listData.size()>=1) json = listData.get(0);

	// The count is the number of buckets formed, even though the body shows only the first one.
	finalReturnMapGraph.put("meta", (objectMapper.createObjectNode()).put("count", listData.size()));
	finalReturnMapGraph.put("body",json);

	// For the empty case, "body":"{}" becomes "body":{} once the quote before "{" and the quote
	// after "}" are removed. A filled entry turns into an inline object the same way.
	return finalReturnMapGraph
		 		.toString().replaceAll("\\\\", "")
				.replaceAll("\"\\{", "{")
				.replaceAll("\\}\"", "}")
				.replaceAll("\"\\[", "[")
				.replaceAll("\\]\"", "]");
}

/**
 * Turns the output of a grouping method or of hourlyInterval into chart options. The options hold
 * a chart type, a title, x-axis categories taken from each entry's timestamp, a y-axis title, and
 * thirteen series in a fixed order. It first collects one list per column, then writes the options
 * with a streaming generator. It throws IOException only from the generator, since parse errors
 * are logged.
 */
public String highchartParser(String json, String chartType, String chartTitle, String yAxisTitle) throws IOException {
	// One list per series, plus the category list. After parsing, every list holds one value per
	// body entry, in body order.
	List<String> xAxis = new ArrayList<>();
	List<Double> load = new ArrayList<>();
	List<Double> pvoutput = new ArrayList<>();
	List<Double> batteryinput = new ArrayList<>();
	List<Double> batteryoutput = new ArrayList<>();
	List<Double> generatoroutput = new ArrayList<>();
	List<Double> excessenergy = new ArrayList<>();
	List<Double> globalsolarsum = new ArrayList<>();
	List<Double> cost = new ArrayList<>();
	List<Double> ambienttemp = new ArrayList<>();
	List<Double> pvtemp = new ArrayList<>();
	List<Double> globalsolaravg = new ArrayList<>();
	List<Double> voltage = new ArrayList<>();
	List<Double> current = new ArrayList<>();

	JsonNode rootNode;
	try {
		// Input that fails to parse is logged in the catch below. The chart is then written with
		// empty categories and empty series.
		rootNode = objectMapper.readTree(json);

		// The body must be an array for any data to be read. Otherwise every list stays empty.
		JsonNode arrNode = rootNode.get("body");
		if(arrNode.isArray()) {
			for(JsonNode objNode: arrNode) {
				// Each entry is read as a node of its own, and all thirteen keys below, plus
				// dateandtime, must be present. Entries from hourlyInterval and the grouping
				// methods have them all. generationProfile entries carry only three.
				JsonNode node = objectMapper.readTree(objNode.toString());
				// toString() keeps the JSON quotes, so a category is the quoted text, e.g.
				// "\"2007-12-01 23:00:00.0\"". writeString then escapes those quotes, and the
				// returned text has the escapes and the doubled quotes stripped.
				xAxis.add(node.get("dateandtime").toString());
				// asDouble reads both the summed strings and the numeric averages. For example,
				// "05.13" becomes 5.13 and 25.0 stays 25.0.
				load.add(node.get("load").asDouble());
				pvoutput.add(node.get("pvoutput").asDouble());
				batteryinput.add(node.get("batteryinput").asDouble());
				batteryoutput.add(node.get("batteryoutput").asDouble());
				generatoroutput.add(node.get("generatoroutput").asDouble());
				excessenergy.add(node.get("excessenergy").asDouble());
				globalsolarsum.add(node.get("globalsolarsum").asDouble());
				cost.add(node.get("cost").asDouble());
				ambienttemp.add(node.get("ambienttemp").asDouble());
				pvtemp.add(node.get("pvtemp").asDouble());
				globalsolaravg.add(node.get("globalsolaravg").asDouble());
				voltage.add(node.get("voltage").asDouble());
				current.add(node.get("current").asDouble());
			}
		}
	} catch (IOException ex) {
		Logger.getLogger(CoreModel.class.getName()).log(Level.SEVERE, null, ex);
	}

	// The options are written to an in-memory writer, which is turned into text after the
	// generator closes.
	JsonFactory factory = new JsonFactory();
	StringWriter jsonObjectWriter = new StringWriter();
	JsonGenerator generator = factory.createGenerator(jsonObjectWriter);
	// The pretty printer only adds whitespace. The result parses to the same structure without it.
	generator.useDefaultPrettyPrinter();
	// Top-level object layout: chart.type, title.text, xAxis.categories, yAxis.title.text, then
	// the series array.
	generator.writeStartObject();
	generator.writeFieldName("chart");
	generator.writeStartObject();
	generator.writeFieldName("type");
	// chartType is written as given, for example "spline".
	generator.writeString(chartType);
	generator.writeEndObject();
	generator.writeFieldName("title");
	generator.writeStartObject();
	generator.writeFieldName("text");
	generator.writeString(chartTitle);
	generator.writeEndObject();
	generator.writeFieldName("xAxis");
	generator.writeStartObject();
	// Categories are written by addList between the array start and end written here.
	generator.writeFieldName("categories");
	generator.writeStartArray();
	addList(xAxis, generator);
	generator.writeEndArray();
	generator.writeEndObject();
	generator.writeFieldName("yAxis");
	generator.writeStartObject();
	generator.writeFieldName("title");
	generator.writeStartObject();
	generator.writeFieldName("text");
	generator.writeString(yAxisTitle);
	generator.writeEndObject();
	generator.writeEndObject();
	// Each series object below has a display name and a data array filled by addNumberList. The
	// order of the series here is the order they appear in the chart.
	generator.writeFieldName("series");
	generator.writeStartArray();


	generator.writeStartObject();
	generator.writeFieldName("name");
	generator.writeString("Load");
	generator.writeFieldName("data");
	generator.writeStartArray();
	// Load values in body order, so the nth point lines up with the nth category.
	addNumberList(load, generator);
	generator.writeEndArray();
	generator.writeEndObject();

	generator.writeStartObject();
	generator.writeFieldName("name");
	generator.writeString("PV Output");
	generator.writeFieldName("data");
	generator.writeStartArray();
	// PV output points, read from summed strings or from single-row numbers.
	addNumberList(pvoutput, generator);
	generator.writeEndArray();
	generator.writeEndObject();

	generator.writeStartObject();
	generator.writeFieldName("name");
	generator.writeString("Battery Input");
	generator.writeFieldName("data");
	generator.writeStartArray();
	// Battery input points.
	addNumberList(batteryinput, generator);
	generator.writeEndArray();
	generator.writeEndObject();

	generator.writeStartObject();
	generator.writeFieldName("name");
	generator.writeString("Battery Output");
	generator.writeFieldName("data");
	generator.writeStartArray();
	// Battery output points.
	addNumberList(batteryoutput, generator);
	generator.writeEndArray();
	generator.writeEndObject();

	generator.writeStartObject();
	generator.writeFieldName("name");
	generator.writeString("Generator Output");
	generator.writeFieldName("data");
	generator.writeStartArray();
	// Generator output points.
	addNumberList(generatoroutput, generator);
	generator.writeEndArray();
	generator.writeEndObject();

	generator.writeStartObject();
	generator.writeFieldName("name");
	generator.writeString("Excess Energy");
	generator.writeFieldName("data");
	generator.writeStartArray();
	// Excess energy points.
	addNumberList(excessenergy, generator);
	generator.writeEndArray();
	generator.writeEndObject();

	generator.writeStartObject();
	generator.writeFieldName("name");
	generator.writeString("Global Solar Sum");
	generator.writeFieldName("data");
	generator.writeStartArray();
	// For grouped entries these are sums over a bucket. For hourly entries they are the single
	// row's value.
	addNumberList(globalsolarsum, generator);
	generator.writeEndArray();
	generator.writeEndObject();

	generator.writeStartObject();
	generator.writeFieldName("name");
	generator.writeString("Global Solar Avg");
	generator.writeFieldName("data");
	generator.writeStartArray();
	// Averages over a bucket, or the single row's value for hourly entries.
	addNumberList(globalsolaravg, generator);
	generator.writeEndArray();
	generator.writeEndObject();

	generator.writeStartObject();
	generator.writeFieldName("name");
	generator.writeString("Cost");
	generator.writeFieldName("data");
	generator.writeStartArray();
	// Cost points, summed per bucket.
	addNumberList(cost, generator);
	generator.writeEndArray();
	generator.writeEndObject();

	generator.writeStartObject();
	generator.writeFieldName("name");
	generator.writeString("Ambient Temp");
	generator.writeFieldName("data");
	generator.writeStartArray();
	// Ambient temperature averages, already rounded to two decimals.
	addNumberList(ambienttemp, generator);
	generator.writeEndArray();
	generator.writeEndObject();

	generator.writeStartObject();
	generator.writeFieldName("name");
	generator.writeString("PV Temp");
	generator.writeFieldName("data");
	generator.writeStartArray();
	// PV temperature averages.
	addNumberList(pvtemp, generator);
	generator.writeEndArray();
	generator.writeEndObject();

	generator.writeStartObject();
	generator.writeFieldName("name");
	generator.writeString("Voltage");
	generator.writeFieldName("data");
	generator.writeStartArray();
	// Voltage averages.
	addNumberList(voltage, generator);
	generator.writeEndArray();
	generator.writeEndObject();

	generator.writeStartObject();
	generator.writeFieldName("name");
	generator.writeString("Current");
	generator.writeFieldName("data");
	generator.writeStartArray();
	// Current averages, which came from the currentt column.
	addNumberList(current, generator);
	generator.writeEndArray();
	generator.writeEndObject();

	// Closes the series array and the top-level object. These must balance every start written
	// above, or close fails.
	generator.writeEndArray();
	generator.writeEndObject();
	// Closing flushes the generator's buffer into the writer. It must come before the writer is
	// read.
	generator.close();
	// The chart JSON is returned with the escapes and doubled quotes stripped.
	return jsonObjectWriter.toString()
			.replaceAll("\\\\", "")
			.replaceAll("\"\\{", "{")
			.replaceAll("\\}\"", "}")
			.replaceAll("\"\\[", "[")
			.replaceAll("\\]\"", "]")
			.replaceAll("\"\"", "\"");
}

/**
 * Runs two sample calls against the database: it prints the hourly body for one day, then a chart
 * built from weekly buckets for the first half of December 2007.
 */
public static void main(String args[]) {
	CoreModel coreModel = new CoreModel();

	try {
		// Prints every row of one day as an inline JSON body.
		System.out.println(coreModel.hourlyInterval("2007-12-31","2007-12-31"));
		// The weekly output feeds highchartParser straight away, with a chart type, a title and a
		// y-axis title.
		System.out.println(coreModel.highchartParser(coreModel.weeklyInterval("2007-12-01","2007-12-15"), "spline","Monthly Bill","KWh"));
	} catch (IOException ex) {
		// Catches the IOException that highchartParser can throw while writing the chart.
		Logger.getLogger(CoreModel.class.getName()).log(Level.SEVERE, null, ex);
	}
	// Ends the JVM with exit status 0 after the two printed results.
	System.exit(0);

	for(int i=0; i<10; i++) {
		long start = System.currentTimeMillis();
		if(i==4)
		coreModel.weeklyInterval("2007-01-01","2007-12-1");
		else 	coreModel.monthlyInterval("2007-01-01","2007-12-1");

		long end = System.currentTimeMillis();
		System.out.println("Time:: "+(end-start));
	}

	System.exit(0);

	ObjectMapper objectMapper= new ObjectMapper();
	ObjectNode cummulativeGraph = objectMapper.createObjectNode();
	cummulativeGraph.put("globalsolar", -1);
	System.out.println("GG::: "+ cummulativeGraph.get("globalsolar").asDouble());


}

}
