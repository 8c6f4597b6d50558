/*
 * Holds one Device and, when Realm runs this transaction, clears its last-alert timestamp, so
 * updateDevice's null check treats the device as never alerted.
 */
package com.tellaza.defa.activity.webview;

import com.tellaza.defa.model.Device;

import io.realm.Realm;

public final class ClearTimeSinceLastAlert implements Realm.Transaction {
    private final Device device;

    @Override
    public final void execute(Realm realm) {
        device.setTimeSinceLastAlert(null);
    }

    public ClearTimeSinceLastAlert(Device device) {
        this.device = device;
    }
}
