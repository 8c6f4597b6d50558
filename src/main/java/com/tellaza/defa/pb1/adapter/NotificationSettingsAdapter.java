/*
 * Feeds a RecyclerView with one checkbox row per notification setting, backed directly by the list
 * passed in, so the caller and this adapter share that list. onCreateViewHolder inflates each row
 * and hands it the shared checked-listener. onBindViewHolder pushes the notification into the
 * row's data binding and wires the row's checkbox to its holder.
 */
package com.tellaza.defa.pb1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.tellaza.defa.R;
import com.tellaza.defa.model.Pb1Notification;
import com.tellaza.defa.pb1.listener.OnNotificationSettingsCheckedListener;
import com.tellaza.defa.pb1.ui.Pb1NotificationSettingsViewHolder;

import java.util.ArrayList;

public class NotificationSettingsAdapter extends RecyclerView.Adapter{

    public OnNotificationSettingsCheckedListener listener;

    public ArrayList<Pb1Notification> notifications;

    public NotificationSettingsAdapter(Context context, ArrayList<Pb1Notification> notifications, OnNotificationSettingsCheckedListener listener) {
        this.listener = listener;
        this.notifications = notifications;
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        // The cast holds because onCreateViewHolder only creates Pb1NotificationSettingsViewHolder
        // instances.
        Pb1NotificationSettingsViewHolder holder = (Pb1NotificationSettingsViewHolder)viewHolder;
        // Holders are recycled between rows, so the position is refreshed on every bind rather
        // than set once at creation.
        holder.position = i;
        Pb1Notification notif = notifications.get(i);

        ViewDataBinding dataBinding =  holder.dataBinding;

        // binding variable id of the notification in the row layout
        dataBinding.setVariable(3, notif);

        // Applies the binding now rather than on the next frame, so a recycled row does not
        // briefly show the previous item's values.
        dataBinding.executePendingBindings();

        CheckBox checkBox = (CheckBox)holder.itemView.findViewById(R.id.check_box_pb1_notification);
        // The holder itself acts as the change listener and is reattached on each bind.
        checkBox.setOnCheckedChangeListener(holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View view =  LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_pb1_notification, viewGroup, false);
        return new Pb1NotificationSettingsViewHolder(view, listener);
    }
}
