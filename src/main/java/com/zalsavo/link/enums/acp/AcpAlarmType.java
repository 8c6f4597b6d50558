/*
 * Lists alarm types, each carrying a fixed integer code from 0 to 7 in declaration order, read
 * through the public value field or getValue.
 */
package com.zalsavo.link.enums.acp;

/**
 * Signalizes type of an alarm.
 */
public enum AcpAlarmType
{
    FenceAlarm(0),
    GPSDisconnected(1),
    LowMainBatteryAlert(2),
    SystemTestAlert(3),
    SpeedAlarm(4),
    ExternalInputAlarm(5),
    MotionAlarm(6),
    LowBackupBatteryAlert(7);
    
    public final int value;
    
    private AcpAlarmType(int value) {
        this.value = value;
    }
    
    public int getValue() {
        return this.value;
    }
}
