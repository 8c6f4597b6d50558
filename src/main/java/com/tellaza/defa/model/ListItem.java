/*
 * Describes one list entry: its kind, text and detail. It also carries optional ways to react to a
 * tap, either an Intent or a listener, and an optional right-side view or image.
 */
package com.tellaza.defa.model;

import android.content.Intent;
import android.view.View;

public class ListItem {
    public enum Type {
        HEADER,
        FOOTER,
        ROW,
        DETAIL_ROW,
    }

    public Type type;
    public String text;
    public String  detail;
    public Intent onSelectIntent;
    public OnSelectListener onSelectListener;
    public View rightView;

    /**
     * Called with the tapped item and its position in the list.
     */
    public interface OnSelectListener {
        void onSelect(ListItem listItem, int position);
    }

    public ListItem(Type type, String text, String detail) {
        this.type = type;
        this.text = text;
        this.detail = detail;
        this.rightImageResource = null;
        this.onSelectIntent = null;
        this.onSelectListener = null;
    }

    public Integer rightImageResource;
}
