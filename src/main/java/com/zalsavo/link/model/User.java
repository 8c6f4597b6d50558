/*
 * Plain mutable holder for credentials, the remember-me flag and roles; all fields are public, and
 * the constructor stores the given list itself, so later changes to that list show through
 * getRoles.
 */
package com.zalsavo.link.model;

import com.zalsavo.link.enums.RoleAuthority;

import java.util.List;

/**
 * A user's login and roles.
 */
public class User {
    public String username;
    public String password;
    public boolean rememberMe;
    public List<RoleAuthority> roles;

    public User(String username, String password, boolean rememberMe, List<RoleAuthority> roles) {
        this.username = username;
        this.password = password;
        this.rememberMe = rememberMe;
        this.roles = roles;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean getRememberMe() {
        return rememberMe;
    }

    public List<RoleAuthority> getRoles() {
        return roles;
    }
}
