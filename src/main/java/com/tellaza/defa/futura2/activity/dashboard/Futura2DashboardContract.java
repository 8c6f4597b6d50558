/*
 * Declares the Futura2 dashboard view calls for heating mode, warm-up relay state, the pickup time
 * list, Bluetooth adapter and connection state, and errors; Presenter declares no methods.
 */
package com.tellaza.defa.futura2.activity.dashboard;

import com.zalsavo.link.model.PickupTime;

import java.util.List;

public interface Futura2DashboardContract {

    interface View {

        void showHeatingMode(int heatingMode);

        void showWarmUpRelaysActive(boolean active);

        void showPickUpTimes(List<PickupTime> convertToList);

        void showBluetoothStateChanged(boolean enabled);

        void showBleConnectionStateChange(boolean connected);

        void showError(Throwable throwable);
    }

    interface Presenter {
    }
}
