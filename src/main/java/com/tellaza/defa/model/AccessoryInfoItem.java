/*
 * Data for one accessory info list entry: its row kind, text, detail and optional right-side image
 * resource.
 */
package com.tellaza.defa.model;

public class AccessoryInfoItem {
    public enum RowType {
        HEADER,
        FOOTER,
        ROW
    }

    public RowType type;
    public String text;
    public String detail;
    public Integer rightImageResource;
    public Runnable onSelect;


    public AccessoryInfoItem(RowType type, String text, String detail, Integer rightImageResource) {
        this.type = type;
        this.text = text;
        this.detail = detail;
        this.rightImageResource = rightImageResource;

        // The select action starts null; callers assign onSelect after construction.
        this.onSelect = null;
    }
}
