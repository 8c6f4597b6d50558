/*
 * A bindable notification setting holding a type code, title, detail, and emergency and enabled
 * flags.
 */
package com.tellaza.defa.model;

import androidx.databinding.BaseObservable;

public class Pb1Notification extends BaseObservable {
    public int type;
    public String title;
    public String detail;
    public boolean emergency;
    public boolean enabled;
}
