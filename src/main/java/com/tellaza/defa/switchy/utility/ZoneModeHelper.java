/*
 * Turns a zone mode into its localized label, with OFF_MODE using the generic off string.
 */
package com.tellaza.defa.switchy.utility;

import android.content.Context;

import com.zalsavo.link.enums.SwitchyZoneMode;
import com.tellaza.defa.R;

public final class ZoneModeHelper {

    public static String getName(Context context, SwitchyZoneMode mode) {
        int resId;
        // Any constant without its own case gets the unknown string. A null mode throws
        // NullPointerException at the switch instead of reaching the default.
        switch (mode) {
            case SWITCH_MODE:
                resId = R.string.switchy_zone_setting_switch_mode;
                break;
            case THERMOSTAT_MODE:
                resId = R.string.switchy_zone_setting_thermostat_mode;
                break;
            case REGULATOR_MODE:
                resId = R.string.switchy_zone_setting_regulator_mode;
                break;
            case OFF_MODE:
                resId = R.string.off;
                break;
            default:
                resId = R.string.unknown;
        }
        return context.getString(resId);
    }
}
