/*
 * Picks the Unit subclass for a unit from its application type and falls back to a plain Unit.
 */
package com.zalsavo.link.unit;

import com.zalsavo.link.client.BasicClient;
import com.zalsavo.link.model.UnitInfo;

import java.io.File;

/**
 * Makes the Unit subclass that matches the unit's application type.
 */
public class UnitFactory {

    public Unit createUnit(BasicClient client, UnitInfo unitInfo, File cacheDir) {
        // The null check is needed because switching on a null enum throws NullPointerException; a
        // null type and any unlisted type both reach the plain Unit below.
        if (unitInfo.getApplicationType() != null) {
            switch (unitInfo.getApplicationType()) {
                case DEFA_PB1:
                    return new PB1Unit(client, unitInfo, cacheDir);
                case DefaLinkSwitchy:
                case DefaLinkSmartBase:
                    return new SwitchyUnit(client, unitInfo, cacheDir);
                default:
                    break;
            }
        }
        return new Unit(client, unitInfo, cacheDir);
    }
}
