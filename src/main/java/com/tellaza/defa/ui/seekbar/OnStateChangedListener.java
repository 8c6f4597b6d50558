/*
 * Callback carrying the new zero-based state index after a StateSeekBar change.
 */
package com.tellaza.defa.ui.seekbar;

public interface OnStateChangedListener {

    void onStateChanged(int newState);
}
