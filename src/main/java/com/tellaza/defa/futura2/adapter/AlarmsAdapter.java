/*
 * Displays stored alarm records in a RecyclerView, one alert_row per alarm, backed by a live Realm
 * collection. Each row shows the headline, message and a formatted timestamp, plus a severity icon
 * chosen from the alarm's type code when that code maps to a known type.
 */
package com.tellaza.defa.futura2.adapter;

import android.content.Context;
import com.tellaza.defa.utility.TimeFormatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tellaza.defa.R;
import com.tellaza.defa.api.bluetooth.model.Alarm;
import com.tellaza.defa.futura2.ui.AlarmViewHolder;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

public class AlarmsAdapter extends RealmRecyclerViewAdapter {
    public Context context;

    public AlarmsAdapter(Context context, OrderedRealmCollection<Alarm> data) {
        // Passing true turns on automatic updates, so the list refreshes itself when the Realm
        // collection changes.
        super(data, true);

        this.context = context;
    }

    @Override
    public int getItemCount() {
        return getData().size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.alert_row, parent, false);
        return new AlarmViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlarmViewHolder alarmHolder = (AlarmViewHolder)holder;

        Alarm alert = (Alarm) getItem(position);
        // lookup can return null for an unknown code, and then the severity icon is not set during
        // this bind.
        Alarm.Type type = Alarm.Type.lookup(alert.getType());

        String tagString = alert.getIconTag();

        for (Alarm.IconTag tag : Alarm.IconTag.values()) {
            if (tag.value.equals(tagString)) {
                break;
            }
        }

        alarmHolder.headline.setText(alert.getHeadline());
        alarmHolder.message.setText(alert.getMessage());
        alarmHolder.timestamp.setText(TimeFormatter.formatTimeAndDate(context, alert.getTimestamp()));

        // Every row gets this same drawable, whatever its type or icon tag.
        alarmHolder.alertImage.setImageResource(R.drawable.alert_kind_warmup_alarm);

        if (type != null) {
            // Emergency types get the emergency badge and all other known types get the normal
            // one.
            alarmHolder.severity.setImageResource(type.emergency ?
                    R.drawable.severity_emergency :
                    R.drawable.severity_normal);
        }
    }
}
