/*
 * Holds typed references to the car status panel's views: the car alias and registration number,
 * next pick-up details with day, time and placeholder, warm-up status, inside and outside
 * temperature text with their icons, and cable text with plugged and unplugged icons. A subclass
 * passes all panel views to the constructor, which forwards the binding component, root and local
 * field count to ViewDataBinding and keeps fourteen of them as final public fields.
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
 * The type Fragment car status panel binding.
 */
public abstract class FragmentCarStatusPanelBinding extends ViewDataBinding {
    @NonNull
    public final TextView cable;

    @NonNull
    public final ImageView cablePlugged;

    @NonNull
    public final ImageView cableUnplugged;

    /**
     * carRegNo is present here but not in FragmentBleCarStatusPanelBinding, so code shared by both
     * panels cannot rely on it.
     */
    @NonNull
    public final TextView carRegNo;

    /**
     * Pairs with the interiorTempImg icon, so search for both the inside and interior prefixes
     * when tracing it.
     */
    @NonNull
    public final TextView insideTemp;

    @NonNull
    public final ImageView interiorTempImg;

    @NonNull
    public final RelativeLayout nextPickUpDetails;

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
     * The parameter order is fixed and not alphabetical: carInsideLabel follows heaterOnLabel, and
     * heaterStatusLabel follows interiorTempImg. Callers must pass views in exactly this order,
     * because many neighbours are TextViews and a swapped argument compiles but binds the wrong
     * view.
     */
    public FragmentCarStatusPanelBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView cable, ImageView cablePlugged, TextView cableStatus, ImageView cableUnplugged
        , RelativeLayout carCableDetails, RelativeLayout carDetails
        , RelativeLayout carInteriorDetails, RelativeLayout carOutsideDetails, TextView carRegNo
        , ImageView clock, TextView fixedOutsideText, TextView heaterOnLabel, TextView carInsideLabel
        , TextView insideTemp, ImageView interiorTempImg, TextView heaterStatusLabel
        , LinearLayout linearLayout, RelativeLayout nextPickUpDetails, TextView nextPickupDay
        , TextView nextPickupLabel, TextView nextPickupTime, TextView noNextPickup
        , TextView outsideTemp, ImageView outsideTempImg, TextView tvCarAlias, ImageView warmup
        , RelativeLayout warmupStatus) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cable = cable;
        this.cablePlugged = cablePlugged;
        this.cableUnplugged = cableUnplugged;
        this.carRegNo = carRegNo;
        this.insideTemp = insideTemp;
        this.interiorTempImg = interiorTempImg;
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
