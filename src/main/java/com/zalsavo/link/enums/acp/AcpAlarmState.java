package com.zalsavo.link.enums.acp;

/**
 * Signalizes a state of a alarm.
 */
public enum AcpAlarmState {

    /**
     * Alarm is new. It has never been confirmed.
     */
    New,

    /**
     * Alarm has been confirmed, but it has not been attended yet
     * (it is not known whether it is being attended).
     */
    Unattended,

    /**
     * Alarm has been confirmed and it is known that it is being attended
     * (unplanned or planned).
     */
    Attended
}
