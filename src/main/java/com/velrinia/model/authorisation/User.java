/*
 * Keeps company roles, users and login sessions in the embedded Derby database. Every public
 * method goes through query, which turns result rows into Jackson objects, or update, which
 * returns a changed-row count. Both open a fresh connection for each call, and both log SQL
 * failures instead of rethrowing them, so a database error shows up as an empty list, false, or a
 * failure message. Sign-up takes two calls: createUserStep1 inserts the username, password and
 * company code, and createUserStep2 fills in the profile for that username. Login inserts an
 * active session row, which isValidSession, logout and expireAllSessions later read or switch to
 * inactive.
 */
package com.velrinia.model.authorisation;

import com.velrinia.dbconnection.DerbyConnection;
import com.velrinia.model.dboperations.DerbyOperations;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Company roles, user sign-up, log-in sessions and user details, kept in the roles, users and
 * sessionstore tables.
 */
public class User {

    /**
     * Shared by every call; no connection is held between calls, since query and update each open
     * and close their own.
     */
    DerbyConnection derbyConnection = new DerbyConnection();
    Company company = new Company();
    ObjectMapper objectMapper = new ObjectMapper();

    /** Every column of users but the password. */
    private static final String USER_COLUMNS = "username, firstname, lastname, email, phone, street, city, state, country, "
            + "companycode, timeregistered";

    /**
     * Registers a company code with its role when the authentication code is one that Company
     * defines.
     * @return false for an unknown authentication code or a code already stored
     */
    public boolean createUserRole(String companycode, String role, String companyname, String authenticationcode) {
        // Only an authentication code that is a key of Company's codeMap may create a role; the
        // role's own company code is not checked here.
        if (!company.codeMap.containsKey(authenticationcode)) {
            return false;
        }
        // update answers 0 when the insert fails, so comparing with 1 also turns any SQL error
        // into false; the active flag is stored as the text "true".
        return update("createUserRole", "INSERT INTO roles(code, role, companyname, timestored, active) VALUES (?, ?, ?, ?, ?)",
                companycode, role, companyname, now(), "true") == 1;
    }

    public String getAllRoles() {
        return list(query("getAllRoles", "SELECT * FROM roles"));
    }

    public boolean usernameExists(String username) {
        // query returns an empty list when the statement fails, so a database error reads as the
        // name being free.
        return !query("usernameExists", "SELECT username FROM users WHERE username = ?", username).isEmpty();
    }

    /**
     * @return the username, which step 2 takes as its caller id, or why the user was not registered
     */
    public String createUserStep1(String username, String password, String companycode) {
        // The username is checked before the company code, so a taken name is reported even when
        // the code is also bad.
        if (usernameExists(username)) {
            return "username already exists";
        }
        if (!company.isValidCompanyCode(companycode) || !company.isCompanyCodeActive(companycode)) {
            return "invalid company code";
        }
        // A failed insert makes update answer 0, which falls through to the "registration failed"
        // message.
        if (update("createUserStep1", "INSERT INTO users(username, password, companycode, timeregistered) VALUES (?, ?, ?, ?)",
                username, password, companycode, now()) == 1) {
            return username;
        }
        return "registration failed";
    }

    public boolean createUserStep2(String username, String firstname, String lastname, String email, String phone,
            String street, String city, String state, String country) {
        // Compares with 0 rather than 1, so an unknown username, which matches no row, gives
        // false.
        return update("createUserStep2", "UPDATE users SET firstname = ?, lastname = ?, email = ?, phone = ?, street = ?, "
                + "city = ?, state = ?, country = ? WHERE username = ?",
                firstname, lastname, email, phone, street, city, state, country, username) > 0;
    }

    /**
     * @return a new session id, or why the user was not logged in
     */
    public String login(String username, String password, String deviceID) {
        // The password is matched as stored text inside the WHERE clause; a failed query also
        // reads as a wrong password.
        if (query("login", "SELECT username FROM users WHERE username = ? AND password = ?", username, password).isEmpty()) {
            return "invalid username or password";
        }
        // A random UUID without its dashes has 32 hex characters, of which the first 20 are kept;
        // for example 123e4567-e89b-12d3-a456-426614174000 gives 123e4567e89b12d3a456.
        String sessionID = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        // Each login adds a new row, so sessions from earlier logins stay active alongside it.
        if (update("login", "INSERT INTO sessionstore(username, sessionid, deviceinfo, timestored, active) VALUES (?, ?, ?, ?, ?)",
                username, sessionID, deviceID, now(), "true") == 1) {
            return sessionID;
        }
        return "login failed";
    }

    public boolean isValidSession(String username, String sessionID) {
        // active is stored as text, so it is compared with the string "true".
        return !query("isValidSession", "SELECT sessionid FROM sessionstore WHERE username = ? AND sessionid = ? AND active = ?",
                username, sessionID, "true").isEmpty();
    }

    public boolean logout(String username, String sessionID) {
        // Requiring active = "true" makes a second logout of the same session change no row, so it
        // answers false.
        return update("logout", "UPDATE sessionstore SET active = ? WHERE username = ? AND sessionid = ? AND active = ?",
                "false", username, sessionID, "true") > 0;
    }

    public String getAllSessions() {
        return list(query("getAllSessions", "SELECT * FROM sessionstore"));
    }

    public boolean expireAllSessions(String username, String sessionID) {
        // Matches on the username alone, so every active session of that user ends, not just the
        // one given.
        return update("expireAllSessions", "UPDATE sessionstore SET active = ? WHERE username = ? AND active = ?",
                "false", username, "true") > 0;
    }

    public String getFirstName(String username, String sessionID) {
        // asText("") yields "" both when no user row exists and when the column is SQL NULL.
        return userDetail(username).path("firstname").asText("");
    }

    public String getLastName(String username, String sessionID) {
        return userDetail(username).path("lastname").asText("");
    }

    public String getFirstAndLastName(String username, String sessionID) {
        ObjectNode user = userDetail(username);
        // With neither name set, this returns a single space.
        return user.path("firstname").asText("") + " " + user.path("lastname").asText("");
    }

    public String seeAllUsers() {
        // USER_COLUMNS leaves out the password, so the listing never carries it.
        return list(query("seeAllUsers", "SELECT " + USER_COLUMNS + " FROM users"));
    }

    public String seeSingleUser(String username, String sessionID) {
        return userDetail(username).toString();
    }

    /** The user's row without the password, or an empty object when there is none. */
    private ObjectNode userDetail(String username) {
        List<ObjectNode> rows = query("userDetail", "SELECT " + USER_COLUMNS + " FROM users WHERE username = ?", username);
        // Usernames are looked up by equality, and only the first matching row is used.
        return rows.isEmpty() ? objectMapper.createObjectNode() : rows.get(0);
    }

    private Timestamp now() {
        return new Timestamp(System.currentTimeMillis());
    }

    /** The rows in CoreModel's list shape: {"meta":{"count":n},"body":[...]}. */
    private String list(List<ObjectNode> rows) {
        ObjectNode list = objectMapper.createObjectNode();
        // Two rows, for example, give {"meta":{"count":2},"body":[{...},{...}]}.
        list.putObject("meta").put("count", rows.size());
        list.putArray("body").addAll(rows);
        return list.toString();
    }

    /** Each row as an object of its lower-case column names and text values. */
    private List<ObjectNode> query(String method, String sql, Object... values) {
        List<ObjectNode> rows = new ArrayList<>();
        // The connection is closed when this block ends, whether or not the query succeeds.
        try (Connection connect = derbyConnection.getConnection()) {
            ResultSet result = prepare(connect, sql, values).executeQuery();
            ResultSetMetaData columns = result.getMetaData();
            while (result.next()) {
                ObjectNode row = objectMapper.createObjectNode();
                for (int i = 1; i <= columns.getColumnCount(); i++) {
                    // getString gives text for every column type, so numbers and timestamps come
                    // out as JSON strings, and SQL NULL becomes JSON null.
                    row.put(columns.getColumnName(i).toLowerCase(Locale.ROOT), result.getString(i));
                }
                rows.add(row);
            }
        } catch (SQLException ex) {
            // Rows read before a failure are still returned.
            logError(ex, method);
        }
        return rows;
    }

    /** @return the number of rows changed, 0 when the statement failed */
    private int update(String method, String sql, Object... values) {
        try (Connection connect = derbyConnection.getConnection()) {
            return prepare(connect, sql, values).executeUpdate();
        } catch (SQLException ex) {
            logError(ex, method);
            return 0;
        }
    }

    private PreparedStatement prepare(Connection connect, String sql, Object... values) throws SQLException {
        PreparedStatement statement = connect.prepareStatement(sql);
        for (int i = 0; i < values.length; i++) {
            // JDBC parameters start at 1, while the values array starts at 0.
            statement.setObject(i + 1, values[i]);
        }
        return statement;
    }

    private void logError(SQLException ex, String method) {
        Logger.getLogger(DerbyOperations.class.getName()).log(Level.SEVERE, null, ex);
        // XJ015 is the SQL state Derby uses for a normal system shutdown, so it gets a one-line
        // notice instead of a stack trace.
        if (ex.getSQLState().equals("XJ015")) {
            System.out.println("Derby shutdown normally:: " + method);
        } else {
            ex.printStackTrace();
        }
    }
}
