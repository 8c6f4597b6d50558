/*
 * Base binding for the device settings layout: it holds the Device shown there and final
 * references to eight views, the version, serial, always-on and alias views plus the store button.
 * Subclasses pass every view of the layout to the constructor in a fixed order, and the base
 * stores only those eight; the other parameters are not kept.
 */
package com.tellaza.defa.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.tellaza.defa.model.Device;

public abstract class Futura2SettingsBinding extends ViewDataBinding {

    /**
     * Device last handed to the binding; subclasses read it when refreshing views, and it may be
     * null.
     */
    public Device mBle;
    @NonNull
    public final CheckBox alwaysOnChecked;
    @NonNull
    public final TextView alwaysOnLabel;
    @NonNull
    public final TextView apiVersion;
    @NonNull
    public final TextView buildNumber;
    @NonNull
    public final TextView hwVersion;
    @NonNull
    public final TextView serialNumber;
    @NonNull
    public final Button storeUnitAlias;
    @NonNull
    public final EditText unitAlias;

    public Futura2SettingsBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView UnitNameLabel, TextView alwaysOn, CheckBox alwaysOnChecked, TextView alwaysOnLabel
        , TextView apiVersion, TextView apiVersionLabel, TextView buildNumber, TextView buildVersionLabel
        , TextView hwVersion, TextView hwVersionLabel, ImageView imageView, LinearLayout linearLayout2
        , TextView serialNumber, TextView serialNumberLabel, Button storeUnitAlias, RelativeLayout touchBlocker
        , EditText unitAlias, LinearLayout unitAliasLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.alwaysOnChecked = alwaysOnChecked;
        this.alwaysOnLabel = alwaysOnLabel;
        this.apiVersion = apiVersion;
        this.buildNumber = buildNumber;
        this.hwVersion = hwVersion;
        this.serialNumber = serialNumber;
        this.storeUnitAlias = storeUnitAlias;
        this.unitAlias = unitAlias;
    }
}
