/*
 * Receives app-wide background, foreground and last-activity-destroyed events from
 * DEFALinkApplication.
 */
package com.tellaza.defa;

public interface ApplicationLifeCycleCallback {

    void didEnterBackground();

    void didEnterForeground();

    void onDestroy();
}
