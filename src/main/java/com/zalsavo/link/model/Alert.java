/*
 * Holds one alert as public fields with matching getters. The copy constructor copies each field
 * value, so the copy shares the same Date object as its source.
 */
package com.zalsavo.link.model;

import java.util.Date;

public class Alert {
    public String body;
    public String headline;
    public int id;
    public boolean isEmergency;
    public String kind;
    public boolean read;
    public Date timestamp;

    public Alert(int id, boolean read, String headline, String body, String kind, boolean isEmergency, Date timestamp) {
        this.id = id;
        this.read = read;
        this.headline = headline;
        this.body = body;
        this.kind = kind;
        this.isEmergency = isEmergency;
        this.timestamp = timestamp;
    }

    public Alert(Alert other) {
        this(other.id, other.read, other.headline, other.body, other.kind, other.isEmergency, other.timestamp);
    }

    public String getBody() {
        return this.body;
    }

    public String getHeadline() {
        return this.headline;
    }

    public int getId() {
        return this.id;
    }

    public String getKind() {
        return this.kind;
    }

    public Date getTimestamp() {
        return this.timestamp;
    }

    public boolean isEmergency() {
        return this.isEmergency;
    }

    public boolean isRead() {
        return this.read;
    }

    /**
     * Shows only the read state, headline and body, for example [Alert (unread), "Low pressure" :
     * "Check unit"]; id, kind, the emergency flag and the timestamp are left out.
     */
    public String toString() {
        return String.format("[Alert (%s), \"%s\" : \"%s\"]", new Object[]{this.read ? "read" : "unread", this.headline, this.body});
    }
}
