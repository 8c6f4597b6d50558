/*
 * Holds the outcome of a login: a response code, a message, a timestamp, the granted roles and a
 * result string, all set in the constructor and read through getters.
 */
package com.zalsavo.link.model;

import com.zalsavo.link.enums.RoleAuthority;

import java.util.Date;
import java.util.List;

public class LoginResponse {
    public ResponseCode code;
    public String message;
    public String result;
    public List<RoleAuthority> roles;
    public Date timestamp;

    public enum ResponseCode {
        None,
        Info,
        Warn,
        MustUpgrade
    }

    public LoginResponse(ResponseCode loginResponseCode, String message, Date timestamp, List<RoleAuthority> roles, String result) {
        this.code = loginResponseCode;
        this.message = message;
        this.timestamp = timestamp;
        // Stores the caller's list itself rather than a copy of it, so later changes to that list
        // show through getRoles.
        this.roles = roles;
        this.result = result;
    }

    public ResponseCode getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

    public String getResult() {
        return this.result;
    }

    public List<RoleAuthority> getRoles() {
        return this.roles;
    }

    public Date getTimestamp() {
        return this.timestamp;
    }
}
