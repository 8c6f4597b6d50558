/*
 * Binds a Pb1Notification to a row, setting title and detail text and ticking the checkbox from
 * enabled. It also picks the header icon from two severity drawables according to emergency.
 * setPb1Notification, or a change notification from the registered object, sets bit 0x1, and
 * invalidateAll sets bit 0x2. executeBindings clears the flags under the lock and, if either bit
 * was set, writes all four views.
 */
package com.tellaza.defa.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

public class RowPb1NotificationBindingImpl extends RowPb1NotificationBinding  {

    /**
     * Null because all five views are found through binding indexes, so none has to be looked up
     * by view id.
     */
    public static final SparseIntArray sViewsWithIds = null;
    
    public final android.widget.LinearLayout mboundView0;
    public final android.widget.TextView mboundView2;

    // Notifies when a property changes
    @Override
    public boolean onFieldChange(int fieldId, Object object, int fieldChangeId) {
        switch (fieldId) {
        case 0 :
            // Field id 0 is the slot registered in setPb1Notification. Only fieldChangeId is used,
            // and the object is not read.
            com.tellaza.defa.model.Pb1Notification notification = (com.tellaza.defa.model.Pb1Notification) object;
            return onChangePb1Notification(fieldChangeId);
        }
        return false;
    }
    /**
     * Only change id 0 sets bit 0x1 and returns true, and any other change id is reported as no
     * change.
     */
    public final boolean onChangePb1Notification(int fieldId) {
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


    public RowPb1NotificationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // the views are mapped before the superclass constructor runs
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sViewsWithIds));
    }

    private RowPb1NotificationBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Bindings indexes are 0 for the root LinearLayout, 1 for the icon, 2 for the title, 3 for
        // the checkbox and 4 for the detail text.
        super(bindingComponent, root, 1
        , (android.widget.ImageView) bindings[1]
        , (android.widget.CheckBox) bindings[3]
        , (android.widget.TextView) bindings[4]);
        this.ImageView02.setTag(null);
        // Instead of being cleared, the checkbox tag is replaced by a fixed string, so getTag() on
        // it returns that string after construction.
        this.checkBoxPb1Notification.setTag("settings_push_enabled_btn");
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.rowDetailNotifications.setTag(null);
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // This assigns rather than ORs; either bit inside the mask 0x3 makes
                // executeBindings redo every view.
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
        // Variable id 3 is the notification, and any other id returns false with no state change.
        if (3 == variableId) {
            setPb1Notification((com.tellaza.defa.model.Pb1Notification) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setPb1Notification(com.tellaza.defa.model.Pb1Notification Pb1Notification) {
        // Registration in slot 0 routes the object's change notifications to
        // onChangePb1Notification.
        updateRegistration(0, Pb1Notification);
        this.mPb1Notification = Pb1Notification;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing the flags inside the lock means a change during the bind sets fresh bits
            // for another pass.
            mDirtyFlags = 0;
        }
        java.lang.String pb1NotificationDetail = null;
        boolean pb1NotificationEnabled = false;
        android.graphics.drawable.Drawable pb1NotificationHeaderDrawable = null;
        java.lang.String pb1NotificationTitle = null;
        boolean pb1NotificationEmergency = false;
        com.tellaza.defa.model.Pb1Notification pb1Notification = mPb1Notification;

        if ((dirtyFlags & 0x3L) != 0) {



                    // A null notification gives null texts, an unchecked box and, because
                    // emergency stays false, the severity_normal icon.
                    if (pb1Notification != null) {
                        // read pb1Notification.detail
                        pb1NotificationDetail = pb1Notification.detail;
                        // read pb1Notification.enabled
                        pb1NotificationEnabled = pb1Notification.enabled;
                        // read pb1Notification.emergency
                        pb1NotificationEmergency = pb1Notification.emergency;
                        // read pb1Notification.title
                        pb1NotificationTitle = pb1Notification.title;
                    }
                // Bits 0x8 and 0x4 record in the local copy whether the emergency or the normal
                // icon branch was taken. The drawable is resolved through ImageView02, so it comes
                // from that view's resources.
                if((dirtyFlags & 0x3L) != 0) {
                    if(pb1NotificationEmergency) {
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
                }
                // the header icon depends on pb1Notification.emergency

                pb1NotificationHeaderDrawable = getDrawableFromResource(ImageView02, pb1NotificationEmergency ? com.tellaza.defa.R.drawable.severity_emergency : com.tellaza.defa.R.drawable.severity_normal);
        }
        // setChecked runs on every rebind, and if the state actually changes, any
        // OnCheckedChangeListener on the checkbox is called.
        if ((dirtyFlags & 0x3L) != 0) {
            this.ImageView02.setImageDrawable(pb1NotificationHeaderDrawable);
            this.checkBoxPb1Notification.setChecked(pb1NotificationEnabled);
            this.mboundView2.setText(pb1NotificationTitle);
            this.rowDetailNotifications.setText(pb1NotificationDetail);
        }
    }
    // dirty flag
    public  long mDirtyFlags = 0xFFFFFFFFFFFFFFFFL;
}
