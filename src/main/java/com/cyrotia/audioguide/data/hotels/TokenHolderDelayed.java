/*
 * Holds a token, a user id and profile strings as plain fields, and every field starts as null.
 * Each field has a getter and most have a setter, but snUser, profileName and hotels have getters
 * only, so no code in this class assigns them.
 */
package com.cyrotia.audioguide.data.hotels;

/** Server answer to a login, register or profile request: the token and the user's profile. */
public class TokenHolderDelayed {
    /**
     * The token is kept exactly as given; nothing here checks or expires it.
     */
    private String token;
    private String userId;
    private String email;
    private String snUser;
    private String firstName;
    private String lastName;
    private String profileName;
    private String companyName;
    /**
     * hotels is a single String, not a list, so any splitting or parsing is left to the caller.
     */
    private String hotels;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSnUser() {
        return snUser;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getHotels() {
        return hotels;
    }
}
