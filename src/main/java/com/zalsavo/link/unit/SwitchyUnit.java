package com.zalsavo.link.unit;

import com.zalsavo.link.client.BasicClient;
import com.zalsavo.link.client.BlockingHttpClient;
import com.zalsavo.link.model.UnitInfo;
import com.zalsavo.link.services.ISwitchyService;
import com.zalsavo.link.services.SwitchyService;

import java.io.File;

/**
 * A Switchy or SmartBase home unit, commanded through ZigBee bundles.
 */
public class SwitchyUnit extends Unit {
    private final SwitchyService switchyService;

    public SwitchyUnit(BasicClient client, UnitInfo unitInfo, File cacheDir) {
        super(client, unitInfo, cacheDir);
        switchyService = new SwitchyService(new BlockingHttpClient(client), getUnitId());
    }

    public ISwitchyService getSwitchyService() {
        return switchyService;
    }

    /**
     * Online while the last ZigBee request to the unit got an answer.
     */
    @Override
    public boolean isOnline() {
        return switchyService.isOnline();
    }
}
