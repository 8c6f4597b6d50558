package com.tellaza.defa.futura2.fragment.batteryStatus;

public interface WarmUpBatteryStatusContract {

    interface View {

        /**
         * The battery status is a float; this contract sets no range for it.
         */
        void showBatteryStatus(float batteryStatus);

    }
}
