/*
 * Describes a named recipient group with two contact channels, SMS and email. Each channel holds
 * an id, an address or number, and two flags named for emergency and general messages. Objects can
 * be changed through setters, and each of the ten fields is a String, Integer or boolean.
 */
package com.zalsavo.link.model;

public class RecipientGroup {
    public String emailAddress;
    public boolean emailEmergency;
    public boolean emailGeneral;
    /**
     * Integer rather than int, so a channel without an id can be held as null; the same applies to
     * smsId and groupId.
     */
    public Integer emailId;
    public Integer groupId;
    public String groupName;
    public boolean smsEmergency;
    public boolean smsGeneral;
    public Integer smsId;
    public String smsMobileNumber;

    /**
     * The SMS fields come before the email fields, and within each channel the emergency flag
     * comes before the general flag. Two adjacent booleans are easy to swap at a call site without
     * any compile error.
     */
    public RecipientGroup(Integer groupId, String groupName, Integer smsId, String smsMobileNumber, boolean smsEmergency, boolean smsGeneral, Integer emailId, String emailAddress, boolean emailEmergency, boolean emailGeneral) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.smsId = smsId;
        this.smsMobileNumber = smsMobileNumber;
        this.smsEmergency = smsEmergency;
        this.smsGeneral = smsGeneral;
        this.emailId = emailId;
        this.emailAddress = emailAddress;
        this.emailEmergency = emailEmergency;
        this.emailGeneral = emailGeneral;
    }

    /**
     * Field-by-field copy. Because every field is a String, Integer or boolean, changing the copy
     * through its setters never alters the source.
     */
    public RecipientGroup(RecipientGroup other) {
        this.groupId = other.groupId;
        this.groupName = other.groupName;
        this.smsId = other.smsId;
        this.smsMobileNumber = other.smsMobileNumber;
        this.smsEmergency = other.smsEmergency;
        this.smsGeneral = other.smsGeneral;
        this.emailId = other.emailId;
        this.emailAddress = other.emailAddress;
        this.emailEmergency = other.emailEmergency;
        this.emailGeneral = other.emailGeneral;
    }

    /**
     * Leaves ids, names and addresses null and every flag false, ready to be filled in through the
     * setters.
     */
    public RecipientGroup() {
    }

    public String getEmailAddress() {
        return this.emailAddress;
    }

    public Integer getEmailId() {
        return this.emailId;
    }

    public Integer getGroupId() {
        return this.groupId;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public Integer getSmsId() {
        return this.smsId;
    }

    public String getSmsMobileNumber() {
        return this.smsMobileNumber;
    }

    public boolean isEmailEmergency() {
        return this.emailEmergency;
    }

    public boolean isEmailGeneral() {
        return this.emailGeneral;
    }

    public boolean isSmsEmergency() {
        return this.smsEmergency;
    }

    public boolean isSmsGeneral() {
        return this.smsGeneral;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setEmailEmergency(boolean emailEmergency) {
        this.emailEmergency = emailEmergency;
    }

    public void setEmailGeneral(boolean emailGeneral) {
        this.emailGeneral = emailGeneral;
    }

    /**
     * Accepts null, and nothing here ties the id to an email address being present.
     */
    public void setEmailId(Integer emailId) {
        this.emailId = emailId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setSmsEmergency(boolean smsEmergency) {
        this.smsEmergency = smsEmergency;
    }

    public void setSmsGeneral(boolean smsGeneral) {
        this.smsGeneral = smsGeneral;
    }

    public void setSmsId(Integer smsId) {
        this.smsId = smsId;
    }

    public void setSmsMobileNumber(String smsMobileNumber) {
        this.smsMobileNumber = smsMobileNumber;
    }
}
