/*
 * Callback carrying the index of a tapped state cell.
 */
package com.tellaza.defa.ui.seekbar;

public interface OnStateClickListener {

    void onStateClicked(int newState);
}
