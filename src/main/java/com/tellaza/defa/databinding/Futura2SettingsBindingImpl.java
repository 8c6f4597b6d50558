/*
 * Shows a Device's hardware version, build number, API version, serial number, alias and always-on
 * state in the settings layout. setBle stores the device, listens for its property changes and
 * marks it dirty. onChangeBle records each property change as a separate bit in mDirtyFlags, and
 * executeBindings takes and clears those bits under the lock, then writes only the views whose
 * masks match. Bit 0x80 is the full-refresh flag and belongs to every mask, so invalidateAll,
 * called by the constructor, makes the first pass fill all views.
 */
package com.tellaza.defa.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tellaza.defa.R;

public class Futura2SettingsBindingImpl extends Futura2SettingsBinding {

    /**
     * Slots 8 to 17 are views found by id. Slots 1 to 7 are the views with expressions, located by
     * their binding tags, and slot 0 is the root, so the array passed below has 18 entries.
     */
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.imageView, 8);
        sViewsWithIds.put(R.id.linearLayout2, 9);
        sViewsWithIds.put(R.id.hw_version_label, 10);
        sViewsWithIds.put(R.id.build_version_label, 11);
        sViewsWithIds.put(R.id.api_version_label, 12);
        sViewsWithIds.put(R.id.serial_number_label, 13);
        sViewsWithIds.put(R.id.always_on, 14);
        sViewsWithIds.put(R.id.UnitNameLabel, 15);
        sViewsWithIds.put(R.id.storeUnitAlias, 16);
        sViewsWithIds.put(R.id.touch_blocker, 17);
    }
    // views
    @NonNull
    public final android.widget.RelativeLayout mboundView0;

    public Futura2SettingsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sViewsWithIds));
    }
    /**
     * Views are passed in the base constructor's parameter order. The last argument,
     * unitAliasLayout, is null because this layout maps no slot to it, so the base never receives
     * that view. storeUnitAlias comes from slot 16 and the touch blocker from slot 17.
     */
    private Futura2SettingsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[14]
            , (android.widget.CheckBox) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[10]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[13]
            , (android.widget.Button) bindings[16]
            , (android.widget.RelativeLayout) bindings[17]
            , (android.widget.EditText) bindings[7]
            , null
            );
        // Removes the binding tags from slots 0 to 7 once mapBindings has used them to find those
        // views.
        this.alwaysOnChecked.setTag(null);
        this.alwaysOnLabel.setTag(null);
        this.apiVersion.setTag(null);
        this.buildNumber.setTag(null);
        this.hwVersion.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.serialNumber.setTag(null);
        this.unitAlias.setTag(null);
        // Lets the binding be looked up from its root view through the library's dataBinding tag
        // key.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    /**
     * 0x80 alone is enough for a full refresh because the masks 0x83, 0x85, 0x89, 0x91, 0xa1 and
     * 0xc1 all include it.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x80L;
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

    /**
     * Only variable id 7 is handled; any other id returns false to mark the variable as not set,
     * and a non-Device value fails the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // variable id of "ble"
        if (7 == variableId) {
            setBle((com.tellaza.defa.model.Device) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The listener is moved to the new device, or removed for null, before the field changes. Bit
     * 0x1 then recomputes all six Device-derived outputs, because each view mask contains 0x1.
     */
    public void setBle(@Nullable com.tellaza.defa.model.Device Ble) {
        updateRegistration(0, Ble);
        this.mBle = Ble;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    /**
     * Only local field 0, the Device, is observed; returning false for other ids means no rebind
     * is requested.
     */
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeBle(fieldId);
        }
        return false;
    }
    /**
     * Maps each Device property id to one bit: a serial number change (id 1) sets 0x10, which only
     * mask 0x91 matches, so only serialNumber is rewritten. Id 0, a whole-object change, sets 0x1
     * and refreshes every view; other ids return false.
     */
    public final boolean onChangeBle(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 5) {
            // hardwareVersion
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 9) {
            // buildNumber
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 2) {
            // apiVersion
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 1) {
            // serialNumber
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 10) {
            // alwaysOn
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 4) {
            // alias
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        // Snapshotting and zeroing under the lock means a change made during the view writes sets
        // a new bit and triggers another pass rather than being dropped.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.tellaza.defa.model.Device ble = mBle;
        boolean alwaysOnGetValue = false;
        java.lang.String hardwareVersionJavaLangString = null;
        java.lang.String bleAlias = null;
        java.lang.String alwaysOnLabelAndroidStringAlwaysOnDescriptionDisabledAlwaysOnLabelAndroidStringAlwaysOnDescriptionEnabled = null;
        java.lang.String bleSerialNumber = null;
        java.lang.String buildNumberJavaLangString = null;
        java.lang.String apiVersionJavaLangString = null;

        if ((dirtyFlags & 0xffL) != 0) {


            // Numeric values fall back to 0 with no device, so the views show "0", not blank text.
            if ((dirtyFlags & 0x83L) != 0) {
                    // read String.valueOf(safeUnbox(ble != null ? ble.getHardwareVersion() : 0))
                    hardwareVersionJavaLangString = java.lang.String.valueOf(androidx.databinding.ViewDataBinding.safeUnbox(java.lang.Integer.valueOf((ble!=null) ? ble.getHardwareVersion() : 0)));
            }
            if ((dirtyFlags & 0x85L) != 0) {
                    // read String.valueOf(safeUnbox(ble != null ? ble.getBuildNumber() : 0))
                    buildNumberJavaLangString = java.lang.String.valueOf(androidx.databinding.ViewDataBinding.safeUnbox(java.lang.Integer.valueOf((ble!=null) ? ble.getBuildNumber() : 0)));
            }
            if ((dirtyFlags & 0x89L) != 0) {
                    // read String.valueOf(safeUnbox(ble != null ? ble.getApiVersion() : 0))
                    apiVersionJavaLangString = java.lang.String.valueOf(androidx.databinding.ViewDataBinding.safeUnbox(java.lang.Integer.valueOf((ble!=null) ? ble.getApiVersion() : 0)));
            }
            // With no device the alias and serial number remain null and their text views show
            // empty text.
            if ((dirtyFlags & 0xc1L) != 0) {

                    // read ble != null ? ble.getAlias() : null
                    bleAlias = ((ble!=null) ? ble.getAlias() : null);
            }
            if ((dirtyFlags & 0x91L) != 0) {

                    // read ble != null ? ble.getSerialNumber() : null
                    bleSerialNumber = ((ble!=null) ? ble.getSerialNumber() : null);
            }

            // Both a missing device and a null isAlwaysOn value are treated as off, giving an
            // unchecked box and the disabled description string.
            if ((dirtyFlags & 0xa1L) != 0) {

                    // read ble != null ? ble.isAlwaysOn() : false
                    java.lang.Boolean alwaysOn = (ble!=null) ? ble.isAlwaysOn() : java.lang.Boolean.FALSE;
                    // a missing value counts as false
                    alwaysOnGetValue = alwaysOn != null && alwaysOn;
                if((dirtyFlags & 0xa1L) != 0) {
                    if(alwaysOnGetValue) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }


                    // read alwaysOnGetValue ? @string/always_on_description_enabled : @string/always_on_description_disabled
                    alwaysOnLabelAndroidStringAlwaysOnDescriptionDisabledAlwaysOnLabelAndroidStringAlwaysOnDescriptionEnabled = alwaysOnGetValue ? alwaysOnLabel.getResources().getString(R.string.always_on_description_enabled) : alwaysOnLabel.getResources().getString(R.string.always_on_description_disabled);
            }
        }
        // Writes use the same masks as the reads, so a view only receives a value that was
        // actually computed in this pass.
        if ((dirtyFlags & 0xa1L) != 0) {
            this.alwaysOnChecked.setChecked(alwaysOnGetValue);
            this.alwaysOnLabel.setText(alwaysOnLabelAndroidStringAlwaysOnDescriptionDisabledAlwaysOnLabelAndroidStringAlwaysOnDescriptionEnabled);
        }
        if ((dirtyFlags & 0x89L) != 0) {
            this.apiVersion.setText(apiVersionJavaLangString);
        }
        if ((dirtyFlags & 0x85L) != 0) {
            this.buildNumber.setText(buildNumberJavaLangString);
        }
        if ((dirtyFlags & 0x83L) != 0) {
            this.hwVersion.setText(hardwareVersionJavaLangString);
        }
        if ((dirtyFlags & 0x91L) != 0) {
            this.serialNumber.setText(bleSerialNumber);
        }
        if ((dirtyFlags & 0xc1L) != 0) {
            this.unitAlias.setText(bleAlias);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): ble
        flag 1 (0x2L): ble.hardwareVersion
        flag 2 (0x4L): ble.buildNumber
        flag 3 (0x8L): ble.apiVersion
        flag 4 (0x10L): ble.serialNumber
        flag 5 (0x20L): ble.alwaysOn
        flag 6 (0x40L): ble.alias
        flag 7 (0x80L): null
        flag 8 (0x100L): ble.alwaysOn?@string/always_on_description_enabled:@string/always_on_description_disabled
        flag 9 (0x200L): ble.alwaysOn?@string/always_on_description_enabled:@string/always_on_description_disabled
    flag mapping end*/
}
