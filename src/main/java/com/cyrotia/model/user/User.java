/*
 * Bean of a user and the ways it is identified; every field starts null, but the identifications
 * getter never returns null.
 */
package com.cyrotia.model.user;

import java.util.ArrayList;
import java.util.List;

/** A user as the sync server knows it. */
public class User {

    private String id;
    private String firstName;
    private String lastName;
    private String email;
    /**
     * Stays null until first read or set; setting null again makes the next read create a fresh
     * empty list.
     */
    private List<UserIdentification> identifications;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /** Created on first read. */
    public List<UserIdentification> getIdentifications() {
        if (identifications == null) {
            identifications = new ArrayList<>();
        }
        // Returns this object's own list, so callers can add to it and the change shows on the
        // user.
        return identifications;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show here.
     */
    public void setIdentifications(List<UserIdentification> identifications) {
        this.identifications = identifications;
    }

}
