/*
 * Drives the HTTP endpoints end to end through a Spring Boot server on a random port, posting JSON
 * maps and reading the replies as text. The helper methods follow the order the endpoints need:
 * register a role under a known authentication code, sign a user up with that company code, then
 * log in for the session id that guards the detail and energy endpoints. Distinct usernames and
 * company codes keep each test's rows apart within the shared tables.
 */
package com.velrinia.landing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velrinia.dbconnection.ImportData;
import com.velrinia.dbconnection.PrepareDatabase;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * RANDOM_PORT starts a real server, and the autowired TestRestTemplate is bound to it, so the
 * paths below are relative.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RestServiceTest {

    @Autowired
    TestRestTemplate rest;

    ObjectMapper objectMapper = new ObjectMapper();

    @BeforeAll
    static void createTables() {
        new PrepareDatabase().createTables();
    }

    /**
     * Replies are read as String, so a boolean result arrives as the text "true" or "false".
     */
    private String post(String path, Object body) {
        return rest.postForObject(path, body, String.class);
    }

    private String registerRole(String companycode, String authenticationcode) {
        return post("/createuserrole", Map.of("companycode", companycode, "role", "operator",
                "companyname", "Northfield Power", "authenticationcode", authenticationcode));
    }

    /** Signs the user up under a new company code and answers a session id. */
    private String signUpAndLogIn(String username) {
        // Gives each user a company of their own, for example "sessionuser" gets "CC-sessionuser";
        // the replies of the role and sign-up calls are ignored.
        registerRole("CC-" + username, "AE123");
        post("/createuserstep1", Map.of("username", username, "password", "secret", "companycode", "CC-" + username));
        // On success, the login reply is the new session id.
        return post("/login", Map.of("username", username, "password", "secret", "deviceID", "test"));
    }

    private Map<String, String> session(String username, String sessionID) {
        return Map.of("username", username, "sessionID", sessionID);
    }

    @Test
    void healthCheck() {
        assertEquals("Tested and Trusted", rest.getForObject("/test/anyone", String.class));
    }

    @Test
    void rolesNeedAKnownAuthenticationCodeAndANewCode() throws Exception {
        // The first registration succeeds, the same code again is refused, and an unknown
        // authentication code is refused.
        assertEquals("true", registerRole("LG1", "AE126"));
        assertEquals("false", registerRole("LG1", "AE126"));
        assertEquals("false", registerRole("LG2", "XX000"));

        String roles = post("/getallroles", null);
        assertTrue(roles.contains("\"code\":\"LG1\""));
        assertFalse(roles.contains("LG2"));
        // Reads the active flag of the first role in the list body, which is stored as text.
        assertEquals("true", objectMapper.readTree(roles).get("body").get(0).get("active").asText());
    }

    @Test
    void signUpInTwoStepsNeedsARegisteredCompany() {
        // An unknown company code yields a message rather than the username, and the name stays
        // free afterwards.
        assertNotEquals("newcomer", post("/createuserstep1",
                Map.of("username", "newcomer", "password", "pw", "companycode", "NOSUCHCODE")));
        assertEquals("false", post("/usernameexists", Map.of("username", "newcomer")));

        registerRole("RB1", "AE129");
        assertEquals("newcomer", post("/createuserstep1",
                Map.of("username", "newcomer", "password", "pw", "companycode", "RB1")));
        // Signing up a taken name is refused even with a different password.
        assertNotEquals("newcomer", post("/createuserstep1",
                Map.of("username", "newcomer", "password", "other", "companycode", "RB1")));
        assertEquals("true", post("/usernameexists", Map.of("username", "newcomer")));
        // Step 2 takes the username from the path; "nobody" has no row, so nothing is updated and
        // the reply is false.
        assertEquals("true", post("/createuserstep2/newcomer", Map.of("firstname", "Ngozi", "lastname", "Okafor")));
        assertEquals("false", post("/createuserstep2/nobody", Map.of("firstname", "No")));
    }

    @Test
    void sessionsEndOnLogoutAndOnExpiringAll() {
        String first = signUpAndLogIn("sessionuser");
        // A wrong password returns a message rather than an id, and that message then fails as a
        // session id.
        String refused = post("/login", Map.of("username", "sessionuser", "password", "wrong"));
        assertEquals("false", post("/isvalidsession", session("sessionuser", refused)));
        assertEquals("true", post("/isvalidsession", session("sessionuser", first)));
        assertTrue(post("/getallsessions", session("sessionuser", first)).contains(first));
        // With an unknown session, the listing is replaced by the text "invalid session".
        assertEquals("invalid session", post("/getallsessions", session("sessionuser", "not-a-session")));

        assertEquals("true", post("/logout/sessionuser", session("sessionuser", first)));
        assertEquals("false", post("/isvalidsession", session("sessionuser", first)));
        // The session is no longer active, so logging out again changes nothing.
        assertEquals("false", post("/logout/sessionuser", session("sessionuser", first)));

        String second = post("/login", Map.of("username", "sessionuser", "password", "secret"));
        String third = post("/login", Map.of("username", "sessionuser", "password", "secret"));
        // This is refused even though second and third are active, so the endpoint requires a
        // valid session; called with second, it ends both second and third.
        assertEquals("false", post("/expireallsessions/sessionuser", session("sessionuser", first)));
        assertEquals("true", post("/expireallsessions/sessionuser", session("sessionuser", second)));
        assertEquals("false", post("/isvalidsession", session("sessionuser", second)));
        assertEquals("false", post("/isvalidsession", session("sessionuser", third)));
    }

    @Test
    void userDetailsNeedAValidSession() throws Exception {
        String sessionID = signUpAndLogIn("detailuser");
        // Step 2 here leaves out phone and address, which stay null.
        post("/createuserstep2/detailuser", Map.of("firstname", "Ada", "lastname", "Eze", "email", "ada@example.com"));
        Map<String, String> valid = session("detailuser", sessionID);

        assertEquals("Ada", post("/getfirstname/detailuser", valid));
        assertEquals("Eze", post("/getlastname/detailuser", valid));
        assertEquals("Ada Eze", post("/getfirstandlastname/detailuser", valid));
        JsonNode detail = objectMapper.readTree(post("/getuserdetail/detailuser", valid));
        assertEquals("ada@example.com", detail.get("email").asText());
        assertFalse(detail.has("password"));
        String users = post("/getallusers/", valid);
        assertTrue(users.contains("\"username\":\"detailuser\""));
        // The password "secret" appears nowhere in the user listing.
        assertFalse(users.contains("secret"));

        Map<String, String> invalid = session("detailuser", "not-a-session");
        // Each detail endpoint refuses an unknown session with the same text.
        for (String path : new String[]{"/getfirstname/", "/getlastname/", "/getfirstandlastname/", "/getuserdetail/"}) {
            assertEquals("invalid session", post(path + "detailuser", invalid));
        }
        assertEquals("invalid session", post("/getallusers/", invalid));
    }

    @Test
    void energyFiguresNeedAValidSession() throws Exception {
        ImportData importData = new ImportData();
        // 48 hourly rows over 1 and 2 March 2033: hour / 24 picks the day and hour % 24 the hour,
        // so hour 30 lands on day 2 at 06:00. Load is 10 in each row.
        for (int hour = 0; hour < 48; hour++) {
            importData.persistCurrentSyncData(2033, 3, 1 + hour / 24, hour % 24, 10, 5, 1, 1, 4, 0, 25, 30, 200,
                    2, 0.14, 230, 15, 50);
        }
        String sessionID = signUpAndLogIn("energyuser");
        Map<String, String> twoDays = Map.of("sessionID", sessionID, "startdate", "2033-03-01", "enddate", "2033-03-02");

        assertEquals(24, objectMapper.readTree(post("/gethourlydata/energyuser",
                Map.of("sessionID", sessionID, "startdate", "2033-03-01", "enddate", "2033-03-01"))).get("meta").get("count").asInt());
        assertEquals(2, objectMapper.readTree(post("/getdailydata/energyuser", twoDays)).get("meta").get("count").asInt());
        for (String path : new String[]{"/getweeklydata/", "/getmonthlydata/", "/getyearlydata/"}) {
            JsonNode bucket = objectMapper.readTree(post(path + "energyuser", twoDays)).get("body").get(0);
            // Both days fall in the first weekly, monthly and yearly bucket, whose load is 48 × 10
            // = 480.
            assertEquals(480, bucket.get("load").asDouble(), 1e-9);
        }
        JsonNode profile = objectMapper.readTree(post("/getgenerationprofile/energyuser",
                Map.of("sessionID", sessionID, "startdate", "2033-03-01"))).get("body");
        assertEquals(23 * 5, profile.get("pvoutput").asDouble(), 1e-9);

        assertEquals("invalid session", post("/gethourlydata/energyuser", Map.of("sessionID", "stale")));
    }
}
