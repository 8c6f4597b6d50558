/*
 * Base class for the Switchy screens, adding navigation to the web view and zones screens and a
 * getUnit that returns the loaded unit typed as a SwitchyUnit.
 */
package com.tellaza.defa.switchy.activity;

import com.zalsavo.link.unit.SwitchyUnit;
import com.tellaza.defa.activity.BaseActivity;
import com.tellaza.defa.activity.webview.WebViewActivity;

public class SwitchyActivity extends BaseActivity {

    public void leaveUnit() {

        startActivity(WebViewActivity.class, true);
    }

    public void zoneUnitCommunicationErrorOccurred() {

        startActivity(ZonesActivity.class, true);

    }

    /**
     * Returns null when the base returns null and also when the unit is another type, since the
     * cast failure is caught, so callers must check for null.
     */
    @Override
    public SwitchyUnit getUnit() {

        try {
            return (SwitchyUnit) super.getUnit();
        } catch (ClassCastException e) {
            // the loaded unit is not a Switchy unit
        }

        return null;
    }

}
