package com.tellaza.defa.pb1.listener;

/**
 * Reports a checkbox change in the notification settings, keyed by an int identifier.
 */
public interface OnNotificationSettingsCheckedListener {

    /**
     * 
     * @param selected if the item is checked
     * @param key is the identifier of the checkbox
     */
    void onItemCheck( boolean selected, int key );
}
