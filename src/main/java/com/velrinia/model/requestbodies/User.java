/*
 * Carries every field that the user, role and session requests can send, each a string with a
 * plain getter and setter, so one class serves sign-up, login, session checks and role creation.
 * Any field a request leaves out stays null.
 */
package com.velrinia.model.requestbodies;

/**
 * JSON body of the user, role and session requests.
 */
public class User {

    /**
     * The field names match the JSON keys the tests send exactly, including the case of deviceID
     * and sessionID and the all-lower-case companycode.
     */
    private String username;
    /**
     * The login and step-one sign-up requests send the password in plain text.
     */
    private String password;
    /**
     * Only the login request sends this; the tests pass "test".
     */
    private String deviceID;
    private String sessionID;
    private String companycode;
    /**
     * firstname through country are the profile fields of sign-up step 2; the tests send only some
     * of them, for example just firstname and lastname, and the rest stay null.
     */
    private String firstname;
    private String lastname;
    private String email;
    private String phone;
    private String street;
    private String city;
    private String state;
    private String country;
    /**
     * role, companyname and authenticationcode arrive only with the role-creation request, where
     * authenticationcode must be one that Company knows.
     */
    private String role;
    private String companyname;
    private String authenticationcode;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public String getCompanycode() {
        return companycode;
    }

    public void setCompanycode(String companycode) {
        this.companycode = companycode;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public String getAuthenticationcode() {
        return authenticationcode;
    }

    public void setAuthenticationcode(String authenticationcode) {
        this.authenticationcode = authenticationcode;
    }
}
