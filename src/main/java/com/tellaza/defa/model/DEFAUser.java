package com.tellaza.defa.model;

import com.google.gson.Gson;

/**
 * Credentials as the web page sends them ({"username": .., "password": ..}); toString gives the
 * same JSON back, with the e-mail, for the page's authCall.
 */
public class DEFAUser {
    public String username;
    public String password;
    public String email;

    public static DEFAUser fromJson(String json) {
        DEFAUser user = new Gson().fromJson(json, DEFAUser.class);
        return user != null ? user : new DEFAUser();
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
