package com.tellaza.defa.switchy.utility;

import android.content.Context;
import android.content.res.Resources;

import com.zalsavo.link.model.UnitInfo;
import com.zalsavo.link.model.switchy.Zone;
import com.tellaza.defa.R;

public final class ZoneStrings {

    /**
     * Format zone name with header
     *
     * @param context arbitrary context
     * @param unitInfo  information about unit
     * @param zone switchy zone
     * @return string representation
     */
    public static String getFormattedZoneHeader(Context context, UnitInfo unitInfo, Zone zone) {
        // The zone list is indexed by the zero-based zone number. An index out of range throws and
        // is not caught here.
        String alias = unitInfo.getZones().get(zone.getZoneId().getZoneNumber()).getAlias();
        // A null or empty alias falls back to the generated name.
        if (alias != null && !alias.equals("")) {
            return alias;
        }
        return getFormattedZoneName(context, zone);
    }

    /**
     * Format zone name
     *
     * @param context arbitrary context
     * @return string representation
     */
    public static String getFormattedZoneName(Context context, Zone zone) {
        String formattedStringNumber = "";
        try {
            // Shown one-based and padded to two digits, e.g. zone number 0 gives "01" and 11 gives
            // "12".
            formattedStringNumber = Integer.toString(zone.getZoneId().getZoneNumber() + 1);
            while (formattedStringNumber.length() < 2) {
                formattedStringNumber = "0" + formattedStringNumber;
            }
            return context.getString(R.string.switchy_zone) + " " + formattedStringNumber;
        } catch (Resources.NotFoundException e) {
            return zone.getZoneId().toString();
        } catch (Exception e) {
            return context.getString(R.string.unknown);
        }
    }

}
