package com.zalsavo.link.unit;

import com.zalsavo.link.client.BasicClient;
import com.zalsavo.link.client.BlockingHttpClient;
import com.zalsavo.link.model.UnitInfo;
import com.zalsavo.link.services.IPB1Service;
import com.zalsavo.link.services.PB1Service;

import java.io.File;

/**
 * A PB1 car unit, commanded through ZigBee bundles.
 */
public class PB1Unit extends Unit {
    private final PB1Service pb1Service;

    public PB1Unit(BasicClient client, UnitInfo unitInfo, File cacheDir) {
        super(client, unitInfo, cacheDir);
        pb1Service = new PB1Service(new BlockingHttpClient(client), getUnitId());
    }

    public IPB1Service getPB1Service() {
        return pb1Service;
    }

    /**
     * Online while the last ZigBee request to the unit got an answer.
     */
    @Override
    public boolean isOnline() {
        return pb1Service.isOnline();
    }
}
