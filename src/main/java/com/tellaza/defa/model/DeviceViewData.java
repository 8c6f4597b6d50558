/*
 * A bindable entry for a detected device, identified by objectId.
 */
package com.tellaza.defa.model;

import androidx.databinding.BaseObservable;

import java.util.Date;

public class DeviceViewData extends BaseObservable {

    public String objectId;
    public String serialNumber;     // hardware serial number
    public String name;             // Device name
    public Date detectedDate;       // set when the entry is created

    /**
     * Only objectId and detectedDate are set; serialNumber and name stay null until assigned.
     */
    public DeviceViewData(String objectId, int state) {
        this.objectId = objectId;
        detectedDate = new Date();
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hash both depend only on objectId, so entries for the same object match in
        // sets and lists.
        return o instanceof DeviceViewData && this.objectId.equals(((DeviceViewData) o).objectId);
    }

    @Override
    public int hashCode() {
        return objectId == null ? 0 : objectId.hashCode();
    }
}
