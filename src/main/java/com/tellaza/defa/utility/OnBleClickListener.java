/*
 * Callback interface with one no-argument method, onBleClick, that returns nothing.
 */
package com.tellaza.defa.utility;

public interface OnBleClickListener {
    public abstract void onBleClick();
}
