/*
 * Abstract binding for a scanned-device list row that holds the DeviceViewData variable and the
 * views the concrete subclass passes in.
 */
package com.tellaza.defa.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.tellaza.defa.model.DeviceViewData;

public abstract class ItemBleScanningBinding extends ViewDataBinding {

    public DeviceViewData mDevice;
    public final android.widget.TextView bleDeviceName;
    public final android.widget.LinearLayout bleItemContainer;
    public final android.widget.TextView deviceSerialNumber;

    /**
     * The deviceIcon view is accepted as a parameter but kept in no field, so only the name,
     * container and serial-number views are reachable here.
     */
    public ItemBleScanningBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.TextView bleDeviceName
        , android.widget.LinearLayout bleItemContainer
        , android.widget.ImageView deviceIcon
        , android.widget.TextView deviceSerialNumber
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bleDeviceName = bleDeviceName;
        this.bleItemContainer = bleItemContainer;
        this.deviceSerialNumber = deviceSerialNumber;
    }
}
