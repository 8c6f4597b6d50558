/*
 * Abstract binding for a notification settings row that holds the Pb1Notification variable, a
 * severity icon, an enable checkbox and a detail TextView.
 */
package com.tellaza.defa.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.tellaza.defa.model.Pb1Notification;

public abstract class RowPb1NotificationBinding extends ViewDataBinding {
    public final android.widget.ImageView ImageView02;
    public final android.widget.CheckBox checkBoxPb1Notification;
    public Pb1Notification mPb1Notification;
    public final android.widget.TextView rowDetailNotifications;

    /**
     * The subclass supplies these views from its bindings array, and this base only stores them.
     */
    public RowPb1NotificationBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.ImageView ImageView02
        , android.widget.CheckBox checkBoxPb1Notification
        , android.widget.TextView rowDetailNotifications
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ImageView02 = ImageView02;
        this.checkBoxPb1Notification = checkBoxPb1Notification;
        this.rowDetailNotifications = rowDetailNotifications;
    }
}
