package com.tellaza.defa.api.bluetooth.model;

import androidx.annotation.Keep;
import androidx.databinding.Observable;
import androidx.databinding.PropertyChangeRegistry;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.com_tellaza_defa_api_bluetooth_model_AlarmRealmProxyInterface;

import java.util.Date;
import java.util.UUID;

/**
 * Alarm data class
 */
@RealmClass
@Keep
public class Alarm extends RealmObject implements Observable, com_tellaza_defa_api_bluetooth_model_AlarmRealmProxyInterface {



	/**
	 * Ignore keeps the registry out of Realm, and transient keeps it out of Java serialization.
	 * Both constructors create it.
	 */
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
	 * value is the numeric code kept in Alarm.type. Only CABLE_CONNECTED_AND_IGNITION_ALARM has
	 * emergency set.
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
         * Returns null for a code with no matching type, for example 3.
         */
        public static Type lookup(int value) {
            for (Type alertType : Type.values()) {
                // The catch is required because hasValue declares Exception; the int comparison
                // itself cannot throw.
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

    /**
     * value is the string meant for Alarm.iconTag.
     */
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

    /**
     * There is no setter; id is fixed once by the constructor.
     */
    public String getId() {
        return realmGet$id();
    }

    /**
     * Holds a Type.value code; Type.lookup maps it back to a constant.
     */
    public int getType() {
        return realmGet$type();
    }

    public void setType(int type) {
        realmSet$type(type);
    }

    public String getHeadline() {
        return realmGet$headline();
    }

    public void setHeadline(String headline) {
        realmSet$headline(headline);
    }

    public String getMessage() {
        return realmGet$message();
    }

    public void setMessage(String message) {
        realmSet$message(message);
    }

    public boolean isRead() {
        return realmGet$read();
    }

    public void setRead(boolean read) {
        realmSet$read(read);
    }

    public String getIconTag() {
        return realmGet$iconTag();
    }

    public void setIconTag(String iconTag) {
        realmSet$iconTag(iconTag);
    }

    public Date getTimestamp() {
        return realmGet$timestamp();
    }

    public void setTimestamp(Date timestamp) {
        realmSet$timestamp(timestamp);
    }

    /**
     * Every new Alarm gets a fresh random UUID, so two alarms with identical content are still
     * distinct rows.
     */
    public Alarm() {
        realmSet$id(UUID.randomUUID().toString());
        registry = new PropertyChangeRegistry();
    }

    /**
     * Parameters are stored as given; none are checked or defaulted.
     */
    public Alarm(int type, String headline, String message, boolean read, String iconTag, Date timestamp) {
        realmSet$id(UUID.randomUUID().toString());
        registry = new PropertyChangeRegistry();
        realmSet$type(type);
        realmSet$headline(headline);
        realmSet$message(message);
        realmSet$read(read);
        realmSet$iconTag(iconTag);
        realmSet$timestamp(timestamp);
    }


    /**
     * These proxy accessors read and write the public fields directly. Getters and setters above
     * go through them rather than the fields.
     */
    @Override
	public String realmGet$headline() {
		return headline;
	}

	@Override
	public String realmGet$iconTag() {
		return iconTag;
	}


	@Override
	public String realmGet$id() {
		return id;
	}

	@Override
	public String realmGet$message() {
		return message;
	}

	@Override
	public boolean realmGet$read() {
    	return read;
	}

	@Override
	public Date realmGet$timestamp() {
		return timestamp;
	}

	@Override
	public int realmGet$type() {
    	return type;
	}

	@Override
	public void realmSet$headline(String headline) {
		this.headline = headline;
	}

	@Override
	public void realmSet$iconTag(String iconTag) {
		this.iconTag = iconTag;
	}

	@Override
	public void realmSet$id(String id) {
		this.id = id;
	}

	@Override
	public void realmSet$message(String message) {
		this.message = message;
	}

	@Override
	public void realmSet$read(boolean read) {
    	this.read = read;
	}

	@Override
	public void realmSet$timestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public void realmSet$type(int type) {
    	this.type = type;
	}
}
