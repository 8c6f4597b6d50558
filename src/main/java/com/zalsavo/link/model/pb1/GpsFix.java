/*
 * Decodes a GPS fix from a ZCL struct element list in fixed order: latitude, longitude, altitude,
 * a packed info bitmap, a timestamp, accuracy and speed. Coordinates are integers scaled by 1e7
 * and altitude by 10. The info bitmap splits into two validity flags, a satellite count and a
 * course. getInfoElement packs these four values back into a 16-bit bitmap element, so the flags'
 * setters show up in the rebuilt element.
 */
package com.zalsavo.link.model.pb1;

import com.zalsavo.link.enums.ZclAttributeType;
import com.zalsavo.link.model.zigbee.ZclStructElement;
import com.zalsavo.link.util.DateUtil;

import java.util.Date;
import java.util.List;

/**
 * Contains a gps fix.
 */
public class GpsFix {
    public boolean isFixValid;

    public boolean isSpeedAndCourseValid;

    public final int numSatellites;

    public final int courseOverGround;

    public final Date timestamp;

    public final double latitude;

    public final double longitude;

    public final double altitude;

    public final int accuracy;

    public final int speedOverGround;

    /**
     * Needs at least seven elements whose values are boxed as Long, Long, Integer, Integer, Long,
     * Integer, Integer. Fewer elements, or another boxed type, make get or the casts throw.
     * Example: a latitude value of 523456789 becomes 52.3456789.
     */
    public GpsFix(List<ZclStructElement> structElements) {
        // latitude
        latitude = ((long) structElements.get(0).getValue()) / 1e7;

        // longitude
        longitude = ((long) structElements.get(1).getValue()) / 1e7;

        // altitude
        altitude = ((int) structElements.get(2).getValue()) / 10.0;

        // fix info
        int infoField = (int) structElements.get(3).getValue();
        // Bit layout: bit 15 means fix valid, bit 14 means speed and course valid, bits 9-12 hold
        // the satellite count and bits 0-8 the course. Example: 0xCA5A gives both flags true,
        // (0x0A00 >> 9) = 5 satellites and course 0x5A = 90.
        isFixValid = (infoField&0x8000) != 0;
        isSpeedAndCourseValid = (infoField&0x4000) != 0;
        numSatellites = (infoField&0x1E00)>>9;
        courseOverGround = infoField&0x01FF;

        // timestamp
        int zbUtc = ((Long) structElements.get(4).getValue()).intValue();

        Date ts = null;
        // intValue keeps the low 32 bits, so an all-ones value compares equal to 0xffffffff. That
        // value means no timestamp, and timestamp stays null.
        if (zbUtc != 0xffffffff) {
            ts = DateUtil.getTimestampFromZbUtcTime(zbUtc);
        }
        this.timestamp = ts;

        // accuracy and speed
        accuracy =  (int) structElements.get(5).getValue();
        speedOverGround =  (int) structElements.get(6).getValue();
    }

    public int getAccuracy() {
        return accuracy;
    }

    public double getAltitude() {
        return altitude;
    }

    public int getCourseOverGround() {
        return courseOverGround;
    }

    public ZclStructElement getInfoElement() {
        // Reverses the decoding. The masks cap the satellite count at 4 bits and the course at 9,
        // so larger values cannot spill into neighbouring bits. Example: both flags true, 5
        // satellites and course 90 rebuild 0xCA5A.
        int val = (isFixValid ? 1 : 0) << 15;
        val |= (isSpeedAndCourseValid ? 1 : 0) << 14;
        val |= (numSatellites & 0x0F) << 9;
        val |= courseOverGround & 0x01FF;

        return new ZclStructElement(ZclAttributeType.ZCL_TYPE_16BITMAP, val);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getNumSatellites() {
        return numSatellites;
    }

    public int getSpeedOverGround() {
        return speedOverGround;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public boolean isFixValid() {
        return isFixValid;
    }

    public boolean isSpeedAndCourseValid() {
        return isSpeedAndCourseValid;
    }

    public void setFixValid(boolean fixValid) {
        isFixValid = fixValid;
    }
    public void setSpeedAndCourseValid(boolean speedAndCourseValid) {
        isSpeedAndCourseValid = speedAndCourseValid;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GpsFix{");
        sb.append("latitude=").append(latitude);
        sb.append(", longitude=").append(longitude);
        sb.append(", altitude=").append(altitude);
        sb.append(", isFixValid=").append(isFixValid);
        sb.append(", isSpeedAndCourseValid=").append(isSpeedAndCourseValid);
        sb.append(", numSatellites=").append(numSatellites);
        sb.append(", courseOverGround=").append(courseOverGround);
        sb.append(", timestamp=").append(timestamp);
        sb.append(", accuracy=").append(accuracy);
        sb.append(", speedOverGround=").append(speedOverGround);
        sb.append('}');
        return sb.toString();
    }
}
