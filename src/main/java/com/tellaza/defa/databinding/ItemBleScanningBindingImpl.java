/*
 * Binds a DeviceViewData to a list row by putting its name and serial number into two TextViews.
 * setDevice, or a change notification from the registered device, sets bit 0x1, and invalidateAll
 * sets bit 0x2. executeBindings takes and clears the flags under the lock and rewrites both texts
 * whenever either bit was set. The device icon has no bound value and is only mapped, not updated.
 */
package com.tellaza.defa.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.tellaza.defa.R;

public class ItemBleScanningBindingImpl extends ItemBleScanningBinding  {

    /**
     * The icon has no binding expression, so the only way to find it is by its view id, which is
     * placed into bindings slot 3.
     */
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.deviceIcon, 3);
    }

    // Notifies when a property changes
    @Override
    public boolean onFieldChange(int fieldId, Object object, int fieldChangeId) {
        switch (fieldId) {
        case 0 :
            com.tellaza.defa.model.DeviceViewData device = (com.tellaza.defa.model.DeviceViewData) object;
            return onChangeDevice(fieldChangeId);
        }
        return false;
    }
    public final boolean onChangeDevice(int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }


    /**
     * The count 4 sizes the bindings array: 0 is the container, 1 the name, 2 the serial number
     * and 3 the icon.
     */
    public ItemBleScanningBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // the views are mapped before the superclass constructor runs
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sViewsWithIds));
    }

    private ItemBleScanningBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The array order differs from the parameter order (1, 0, 3, 2), so changing either one
        // means keeping these index casts in step.
        super(bindingComponent, root, 1
        , (android.widget.TextView) bindings[1]
        , (android.widget.LinearLayout) bindings[0]
        , (android.widget.ImageView) bindings[3]
        , (android.widget.TextView) bindings[2]);
        // Binding tags are cleared only on the three views that were found through them.
        this.bleDeviceName.setTag(null);
        this.bleItemContainer.setTag(null);
        this.deviceSerialNumber.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Variable id 11 is the device, and any other id returns false without touching the flags.
        if (11 == variableId) {
            setDevice((com.tellaza.defa.model.DeviceViewData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setDevice(com.tellaza.defa.model.DeviceViewData Device) {
        // Slot 0 must match the field id that onFieldChange routes to onChangeDevice.
        updateRegistration(0, Device);
        this.mDevice = Device;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and zeroing the flags under the lock lets updates that arrive during the
            // bind schedule another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String deviceName = null;
        com.tellaza.defa.model.DeviceViewData device = mDevice;
        java.lang.String deviceSerialNumber = null;

        if ((dirtyFlags & 0x3L) != 0) {



                    // A null device leaves both strings null, so both TextViews are cleared rather
                    // than keeping old text.
                    if (device != null) {
                        // read device.name
                        deviceName = device.name;
                        // read device.serialNumber
                        deviceSerialNumber = device.serialNumber;
                    }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            this.bleDeviceName.setText(deviceName);
            this.deviceSerialNumber.setText(deviceSerialNumber);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xFFFFFFFFFFFFFFFFL;
}
