/*
 * Declares one view call taking a float battery status and a cable-connected flag.
 */
package com.tellaza.defa.futura2.fragment.batteryStatus;

public interface WarmUpBatteryStatusContract {

    interface View {

        void showBatteryStatusOrCharging(float batteryStatus, boolean cableConnected);

    }
}
