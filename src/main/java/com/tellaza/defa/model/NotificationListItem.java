/*
 * An immutable description of one notification settings row. It holds the adapter row type, title,
 * subtitle, icon, tag, switch state, enabled state and the listener for switch changes.
 */
package com.tellaza.defa.model;

import android.widget.CompoundButton;

import com.tellaza.defa.switchy.adapter.NotificationsAdapter;

public class NotificationListItem {

    public final NotificationsAdapter.RowType type;
    public final String title;
    public final String subtitle;
    public final Integer iconResource;
    public final Integer tag;
    public final Boolean enabled;
    public final Boolean isChecked;
    public final CompoundButton.OnCheckedChangeListener listener;

    /**
     * isChecked comes before isEnabled among the arguments, the reverse of the field order, so
     * swapping these two Boolean arguments still compiles without error.
     */
    public NotificationListItem(NotificationsAdapter.RowType type,
                                String title,
                                String subtitle,
                                Integer iconResource,
                                Integer tag,
                                Boolean isChecked,
                                Boolean isEnabled,
                                CompoundButton.OnCheckedChangeListener listener) {

        this.type = type;
        this.title = title;
        this.subtitle = subtitle;
        this.iconResource = iconResource;
        this.tag = tag;
        this.isChecked = isChecked;
        this.enabled = isEnabled;
        this.listener = listener;
    }
}
