/*
 * Binds a notification-settings row and forwards its checked state to an
 * OnNotificationSettingsCheckedListener together with the row's position. A click anywhere on the
 * row flips the row's checkbox, and onCheckedChanged passes the new value and the stored position
 * on to the listener.
 */
package com.tellaza.defa.pb1.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.tellaza.defa.R;
import com.tellaza.defa.pb1.listener.OnNotificationSettingsCheckedListener;

public class Pb1NotificationSettingsViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener,
		View.OnClickListener {

    /**
     * Not set here: whoever binds the row must keep it current, because onCheckedChanged reports
     * whatever value it holds at that moment.
     */
    public int position;
    public OnNotificationSettingsCheckedListener listener;
    public ViewDataBinding dataBinding;

    public Pb1NotificationSettingsViewHolder(View itemView, OnNotificationSettingsCheckedListener listener) {
        super(itemView);
        this.dataBinding = DataBindingUtil.bind(itemView);
        this.listener = listener;

        itemView.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        listener.onItemCheck(isChecked, position);
    }


    /**
     * The whole row acts as the toggle. It flips the checkbox inside the row, whose change listener
     * reports the new value.
     */
    @Override
    public void onClick(View v) {
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.check_box_pb1_notification);
        checkBox.setChecked(!checkBox.isChecked());
    }
}
