/*
 * Maps HTTP POST paths, plus one GET, to calls on a User object for login, registration and
 * sessions, and on a CoreModel object for energy data. Most endpoints first call
 * User.isValidSession, passing either a callerid path value or a username from the body along with
 * the body's session ID. A failed check returns the text "invalid session", or false for boolean
 * endpoints, with a normal response rather than an error status. Every endpoint allows
 * cross-origin calls from any origin.
 */
package com.velrinia.landing;

import com.velrinia.model.authorisation.User;
import com.velrinia.model.dboperations.CoreModel;
import com.velrinia.model.requestbodies.EnergyData;

import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * This class exposes the API interface through which requests are made 
 * The endpoints and their purpose are defined within the class
 */
@RestController
public class RestService {
    
    /**
     * These objects are created once per controller instance; Spring controllers are singletons by
     * default, so every request shares these two objects.
     */
    User userClass = new User();  
    CoreModel coreModel = new CoreModel();
    
    
    /**
     * Passes the username, password and device ID from the body to User.login and returns its
     * string unchanged; no session check is made.
     */
    @CrossOrigin(origins = "*")
    @PostMapping(path = "/login")
    @ResponseBody
    public String login(@RequestBody com.velrinia.model.requestbodies.User user) {
        return userClass.login(user.getUsername(), user.getPassword(), user.getDeviceID());
    }
    
    /**
     * Only the username and session ID from the body are handed to User.logout.
     */
    @CrossOrigin(origins = "*")
    @PostMapping(path = "/logout/{callerid}")
    @ResponseBody
    public boolean logout(@PathVariable("callerid")String callerid, @RequestBody com.velrinia.model.requestbodies.User user) {
        return userClass.logout(user.getUsername(), user.getSessionID());
    } 
    
    /**
     * First of two registration calls, taking username, password and company code; like
     * createUserRole, getAllRoles, usernameExists and isValidSession, it runs without a session
     * check.
     */
    @CrossOrigin(origins = "*")
    @PostMapping(path = "/createuserstep1")
    @ResponseBody
    public String createUserStep1(@RequestBody com.velrinia.model.requestbodies.User user) {
        return userClass.createUserStep1(user.getUsername(), user.getPassword(), user.getCompanycode());
    }
    
    /**
     * Second registration call: callerid from the path is passed first, ahead of the profile
     * fields taken from the body.
     */
    @CrossOrigin(origins = "*")
    @PostMapping(path = "/createuserstep2/{callerid}")
    @ResponseBody
    public boolean createUserStep2(@PathVariable("callerid")String callerid, @RequestBody com.velrinia.model.requestbodies.User user) {
        return userClass.createUserStep2(callerid, user.getFirstname(), user.getLastname(), user.getEmail(), user.getPhone(), user.getStreet(), user.getCity(), user.getState(), user.getCountry());
    }
    
    /**
     * Hands company code, role, company name and authentication code to User.createUserRole.
     */
    @CrossOrigin(origins = "*")
    @PostMapping(path = "/createuserrole")
    @ResponseBody
    public boolean createUserRole(@RequestBody com.velrinia.model.requestbodies.User user) {
        return userClass.createUserRole(user.getCompanycode(), user.getRole(), user.getCompanyname(), user.getAuthenticationcode()  );
    }
    
    /**
     * Takes no body, but is mapped to POST, so clients must post to it.
     */
    @CrossOrigin(origins = "*")
    @PostMapping(path = "/getallroles")
    @ResponseBody
    public String getAllRoles() {
        return userClass.getAllRoles();
    }
    
    @CrossOrigin(origins = "*")
    @PostMapping(path = "/usernameexists")
    @ResponseBody
    public boolean usernameExists(@RequestBody com.velrinia.model.requestbodies.User user) {
        return userClass.usernameExists(user.getUsername());
    }
    
    /**
     * Runs the same check that the guarded endpoints use and returns its result directly.
     */
    @CrossOrigin(origins = "*")
    @PostMapping(path = "/isvalidsession")
    @ResponseBody
    public boolean isValidSession(@RequestBody com.velrinia.model.requestbodies.User user) {
        return userClass.isValidSession(user.getUsername(), user.getSessionID());
    }
    
    /**
     * The session is checked against the body's own username, because this path has no callerid.
     */
    @CrossOrigin(origins = "*")
    @PostMapping(path = "/getallsessions")
    @ResponseBody
    public String getAllSessions(@RequestBody com.velrinia.model.requestbodies.User user) {
        if (userClass.isValidSession(user.getUsername(), user.getSessionID()) ) {
            return userClass.getAllSessions();
        } else { return "invalid session";}
    }
    
    /**
     * Validates the callerid session using the body's session ID, then passes the body username
     * and that same session ID on; a failed check returns false.
     */
    @CrossOrigin(origins = "*")
    @PostMapping(path = "/expireallsessions/{callerid}")
    @ResponseBody
    public boolean expireAllSessions(@PathVariable("callerid")String callerid, @RequestBody com.velrinia.model.requestbodies.User user) {
        if (userClass.isValidSession(callerid, user.getSessionID())) {
        return userClass.expireAllSessions(user.getUsername(), user.getSessionID());
        } else { return false;}
    }
    
    
    /**
     * The caller is checked through callerid and the body's session ID, but the name looked up
     * comes from the body username, so the two may differ; the next two endpoints follow the same
     * pattern.
     */
    @CrossOrigin(origins = "*")
    @PostMapping(path = "/getfirstname/{callerid}")
    @ResponseBody
    public String getFirstName(@PathVariable("callerid")String callerid, @RequestBody com.velrinia.model.requestbodies.User user) {
        if (userClass.isValidSession(callerid, user.getSessionID()) ) {
            return userClass.getFirstName(user.getUsername(), user.getSessionID());
        } else { return "invalid session";}
    }
    
    @CrossOrigin(origins = "*")
    @PostMapping(path = "/getlastname/{callerid}")
    @ResponseBody
    public String getLastName(@PathVariable("callerid")String callerid, @RequestBody com.velrinia.model.requestbodies.User user) {
        if (userClass.isValidSession(callerid, user.getSessionID()) ) {
            return userClass.getLastName(user.getUsername(), user.getSessionID());
        } else { return "invalid session";}
    }
    
    @CrossOrigin(origins = "*")
    @PostMapping(path = "/getfirstandlastname/{callerid}")
    @ResponseBody
    public String getFirstAndLastName(@PathVariable("callerid")String callerid, @RequestBody com.velrinia.model.requestbodies.User user) {
        if (userClass.isValidSession(callerid, user.getSessionID()) ) {
            return userClass.getFirstAndLastName(user.getUsername(), user.getSessionID());
        } else { return "invalid session";}
    }
    
    /**
     * The path ends with a slash and has no callerid, so the session is checked against the body
     * username.
     */
    @CrossOrigin(origins = "*")
    @PostMapping(path = "/getallusers/")
    @ResponseBody
    public String getallusers(@RequestBody com.velrinia.model.requestbodies.User user) {
        if (userClass.isValidSession(user.getUsername(), user.getSessionID()) ) {
            return userClass.seeAllUsers();
        } else { return "invalid session";}
    }
    
    /**
     * Returns details for the body username once the callerid session has been checked.
     */
    @CrossOrigin(origins = "*")
    @PostMapping(path = "/getuserdetail/{callerid}")
    @ResponseBody
    public String getUserDetail(@PathVariable ("callerid") String callerid, @RequestBody com.velrinia.model.requestbodies.User user) {
        if (userClass.isValidSession(callerid, user.getSessionID()) ) {
            return userClass.seeSingleUser(user.getUsername(), user.getSessionID());
        } else { return "invalid session";}
    }
    
    /**
     * The energy endpoints share this shape: the session is checked through callerid and the
     * session ID inside EnergyData, then start and end dates are forwarded as given to the
     * matching CoreModel interval method.
     */
    @CrossOrigin(origins = "*")
    @PostMapping(path = "/gethourlydata/{callerid}")
    @ResponseBody
    public String getHourlyData(@PathVariable ("callerid") String callerid, @RequestBody EnergyData energyData) {
        if (userClass.isValidSession(callerid, energyData.getSessionID()) ) {
            return coreModel.hourlyInterval(energyData.getStartdate(), energyData.getEnddate());
        } else { return "invalid session";}
    }
    
    @CrossOrigin(origins = "*")
    @PostMapping(path = "/getdailydata/{callerid}")
    @ResponseBody
    public String getDailyData(@PathVariable ("callerid") String callerid, @RequestBody EnergyData energyData) {
        if (userClass.isValidSession(callerid, energyData.getSessionID()) ) {
            return coreModel.dailyInterval(energyData.getStartdate(), energyData.getEnddate());
        } else { return "invalid session";}
    }
    
    @CrossOrigin(origins = "*")
    @PostMapping(path = "/getweeklydata/{callerid}")
    @ResponseBody
    public String getWeeklyData(@PathVariable ("callerid") String callerid, @RequestBody EnergyData energyData) {
        if (userClass.isValidSession(callerid, energyData.getSessionID()) ) {
            return coreModel.weeklyInterval(energyData.getStartdate(), energyData.getEnddate());
        } else { return "invalid session";}
    }
    
    @CrossOrigin(origins = "*")
    @PostMapping(path = "/getmonthlydata/{callerid}")
    @ResponseBody
    public String getMonthlyData(@PathVariable ("callerid") String callerid, @RequestBody EnergyData energyData) {
        if (userClass.isValidSession(callerid, energyData.getSessionID()) ) {
            return coreModel.monthlyInterval(energyData.getStartdate(), energyData.getEnddate());
        } else { return "invalid session";}
    }
    
    @CrossOrigin(origins = "*")
    @PostMapping(path = "/getyearlydata/{callerid}")
    @ResponseBody
    public String getYearlyData(@PathVariable ("callerid") String callerid, @RequestBody EnergyData energyData) {
        if (userClass.isValidSession(callerid, energyData.getSessionID()) ) {
            return coreModel.yearlyInterval(energyData.getStartdate(), energyData.getEnddate());
        } else { return "invalid session";}
    }
    
    /**
     * Only the start date is forwarded here; any end date in the body is ignored.
     */
    @CrossOrigin(origins = "*")
    @PostMapping(path = "/getgenerationprofile/{callerid}")
    @ResponseBody
    public String getGenerationProfile(@PathVariable ("callerid") String callerid, @RequestBody EnergyData energyData) {
        if (userClass.isValidSession(callerid, energyData.getSessionID()) ) {
            return coreModel.generationProfile(energyData.getStartdate());
        } else { return "invalid session";}
    }
    
    /**
     * Unguarded GET that returns a fixed string, usable as a reachability check.
     */
    @CrossOrigin(origins = "*")
    @GetMapping(path = "/test/{callerid}")
    @ResponseBody
    public String test(@PathVariable("callerid")String callerid) { return "Tested and Trusted";}
}
