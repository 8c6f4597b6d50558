/*
 * Alarm record persisted through Realm that also implements the data-binding Observable interface,
 * so views can add and remove change callbacks. Each constructor gives the instance a random UUID
 * string as its primary key and creates the callback registry. The int type field holds a code
 * that the nested Type enum maps to a kind with an emergency flag. IconTag lists string tags like
 * those stored in iconTag.
 */
package com.tellaza.defa.api.bluetooth.model;

import androidx.annotation.Keep;
import androidx.databinding.Observable;
import androidx.databinding.PropertyChangeRegistry;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.Date;
import java.util.UUID;

/**
 * Alarm data class
 */
@RealmClass
@Keep
public class Alarm extends RealmObject implements Observable {



	@Ignore
	public transient PropertyChangeRegistry registry;
	@Override
	public void addOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
		registry.add(callback);
	}

	@Override
	public void removeOnPropertyChangedCallback(OnPropertyChangedCallback callback) {
		registry.remove(callback);
	}


	/**
	 * Each constant's value is the code stored in Alarm.type. Only
	 * CABLE_CONNECTED_AND_IGNITION_ALARM has emergency set.
	 */
	public enum Type {
		POWER_ALARM_TRIGGERED_BY_WRITE(0, false),
		POWER_ALARM_TRIGGERED_BY_PICKUP_TIME(1, false),
		CABLE_CONNECTED_AND_IGNITION_ALARM(2, true);

		public int value;
		public boolean emergency;

		Type(int value, boolean emergency) {
			this.value = value;
			this.emergency = emergency;
		}

        /**
         * Scans all constants in order and returns null when none matches. For example, lookup(2)
         * gives CABLE_CONNECTED_AND_IGNITION_ALARM and lookup(5) gives null.
         */
        public static Type lookup(int value) {
            for (Type alertType : Type.values()) {
                try {
                    if (hasValue(value, alertType))
                        return alertType;
                } catch (Exception e) {
                }
            }
            return null;
        }

        public static boolean hasValue(int alertTypeNumber, Type alertType) throws Exception {
            return alertType.value == alertTypeNumber;
        }
    }

    public enum IconTag {
        WARM_UP_FUTURA_II("wup_futuraII"),
        WARM_UP_ACTIVE("wup_std"),
        SECURITY_ACTIVE("sec_std");

        public String value;

        IconTag(String value) {
            this.value = value;
        }
    }

    /**
     * public database fields
     */
    public int type;
    public String headline;
    public String message;
    public boolean read;
    public String iconTag;
    public Date timestamp;




    /**
     * unique id
     */
    @PrimaryKey
    public String id;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getIconTag() {
        return iconTag;
    }

    public void setIconTag(String iconTag) {
        this.iconTag = iconTag;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Each construction draws a fresh random id, so two alarms with identical fields still get
     * distinct primary keys.
     */
    public Alarm() {
        this.id = UUID.randomUUID().toString();
        registry = new PropertyChangeRegistry();
    }

    public Alarm(int type, String headline, String message, boolean read, String iconTag, Date timestamp) {
        this.id = UUID.randomUUID().toString();
        registry = new PropertyChangeRegistry();
        this.type = type;
        this.headline = headline;
        this.message = message;
        this.read = read;
        this.iconTag = iconTag;
        this.timestamp = timestamp;
    }
}
