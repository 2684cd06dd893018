/*
 * Holds the session id and the date range sent with energy figure requests, as plain strings with
 * getters and setters.
 */
package com.velrinia.model.requestbodies;

/**
 * JSON body of the energy figure requests.
 */
public class EnergyData {

    private String sessionID;
    /**
     * The dates stay unparsed text; the tests send them as year-month-day, such as 2033-03-01.
     */
    private String startdate;
    private String enddate;

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }
}
