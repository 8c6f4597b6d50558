/*
 * Extends the library User with an autologin flag, default false, and a check that both login
 * credentials are present.
 */
package com.tellaza.defa.model;

import com.zalsavo.link.enums.RoleAuthority;

import java.util.List;

public class User extends com.zalsavo.link.model.User {

    public boolean autologin = false;

    public User(String username, String password, boolean active, List<RoleAuthority> authorities, boolean autologin) {
        super(username, password, active, authorities);
        this.autologin = autologin;
    }

    public void setAutologin(boolean autologin) {
        this.autologin = autologin;
    }

    /**
     * True only when both username and password are non-null and non-empty; for example, a null
     * password gives false.
     */
    public boolean hasUsernameAndPassword() {
        return this.username != null && !this.username.isEmpty()
                && this.password != null && !this.password.isEmpty();
    }
}
