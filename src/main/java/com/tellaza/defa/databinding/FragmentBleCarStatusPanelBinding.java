/*
 * Holds typed references to the BLE car status panel's views: the car alias, next pick-up details
 * with day, time and placeholder, warm-up status and heater label, outside temperature text and
 * icon, and cable text with plugged and unplugged icons. A subclass passes every panel view to the
 * constructor, which forwards the binding component, root and local field count to ViewDataBinding
 * and keeps twelve of the views as final public fields.
 */
package com.tellaza.defa.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * The type Fragment ble car status panel binding.
 */
public abstract class FragmentBleCarStatusPanelBinding extends ViewDataBinding {
    @NonNull
    public final TextView cable;

    @NonNull
    public final ImageView cablePlugged;

    @NonNull
    public final ImageView cableUnplugged;

    @NonNull
    public final TextView heaterOnLabel;

    @NonNull
    public final RelativeLayout nextPickUpDetails;

    /**
     * The field spells Pickup in lower case, while nextPickUpDetails uses PickUp, so references
     * must match each spelling exactly.
     */
    @NonNull
    public final TextView nextPickupDay;

    @NonNull
    public final TextView nextPickupTime;

    @NonNull
    public final TextView noNextPickup;

    @NonNull
    public final TextView outsideTemp;

    @NonNull
    public final ImageView outsideTempImg;

    @NonNull
    public final TextView tvCarAlias;

    @NonNull
    public final RelativeLayout warmupStatus;

    /**
     * Views arrive in a fixed parameter order, and many neighbours share a type; nextPickupDay,
     * nextPickupLabel and nextPickupTime are all TextViews. A swapped argument therefore compiles
     * but binds the wrong view.
     */
    public FragmentBleCarStatusPanelBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView cable, ImageView cablePlugged, TextView cableStatus, ImageView cableUnplugged
        , RelativeLayout carCableDetails, RelativeLayout carDetails
        , RelativeLayout carInteriorDetails, RelativeLayout carOutsideDetails, ImageView clock
        , TextView fixedOutsideText, TextView heaterOnLabel, TextView heaterStatusLabel
        , LinearLayout linearLayout, RelativeLayout nextPickUpDetails, TextView nextPickupDay
        , TextView nextPickupLabel, TextView nextPickupTime, TextView noNextPickup
        , TextView outsideTemp, ImageView outsideTempImg, TextView tvCarAlias, ImageView warmup
        , RelativeLayout warmupStatus) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cable = cable;
        this.cablePlugged = cablePlugged;
        this.cableUnplugged = cableUnplugged;
        this.heaterOnLabel = heaterOnLabel;
        this.nextPickUpDetails = nextPickUpDetails;
        this.nextPickupDay = nextPickupDay;
        this.nextPickupTime = nextPickupTime;
        this.noNextPickup = noNextPickup;
        this.outsideTemp = outsideTemp;
        this.outsideTempImg = outsideTempImg;
        this.tvCarAlias = tvCarAlias;
        this.warmupStatus = warmupStatus;
    }

}
