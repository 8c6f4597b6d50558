/*
 * Holds one unit's client, cache folder and unit service, and builds its alert, recipients and
 * weather-forecast services on first request. The unit service is made in the constructor, since
 * getUnitId reads the id from its UnitInfo. The other three are made lazily while holding the
 * object's lock, so each getter returns the same instance on every later call. isOnline is true
 * here, and subclasses such as SwitchyUnit override it.
 */
package com.zalsavo.link.unit;

import com.zalsavo.link.client.BasicClient;
import com.zalsavo.link.model.UnitInfo;
import com.zalsavo.link.services.AlertService;
import com.zalsavo.link.services.IAlertService;
import com.zalsavo.link.services.IRecipientsService;
import com.zalsavo.link.services.IUnitService;
import com.zalsavo.link.services.IWeatherForecastService;
import com.zalsavo.link.services.RecipientsService;
import com.zalsavo.link.services.UnitService;
import com.zalsavo.link.services.WeatherForecastService;
import com.zalsavo.link.weather.CacheManager;
import com.zalsavo.link.weather.FileCacheStorage;

import java.io.File;

/**
 * One unit of the logged-in user and the services that talk to it through the user's client.
 */
public class Unit {
    /** How long a loaded weather forecast stays in the cache. */
    public static final int WEATHER_CACHE_EXPIRY_SECONDS = 30 * 60;

    public final BasicClient client;
    public final File cacheDir;
    private final UnitService unitService;
    private AlertService alertService;
    private RecipientsService recipientsService;
    private WeatherForecastService weatherForecastService;

    public Unit(BasicClient client, UnitInfo unitInfo, File cacheDir) {
        this.client = client;
        this.cacheDir = cacheDir;
        this.unitService = new UnitService(client, unitInfo);
    }

    public int getUnitId() {
        return unitService.getUnitInfo().getUnitId();
    }

    public IUnitService getUnitService() {
        return unitService;
    }

    /**
     * synchronized stops two threads from each creating an AlertService for the same unit; the two
     * getters below use the same guard.
     */
    public synchronized IAlertService getAlertService() {
        if (alertService == null) {
            alertService = new AlertService(client, getUnitId());
        }
        return alertService;
    }

    public synchronized IRecipientsService getRecipientsService() {
        if (recipientsService == null) {
            recipientsService = new RecipientsService(client, getUnitId());
        }
        return recipientsService;
    }

    public synchronized IWeatherForecastService getWeatherForecastService() {
        if (weatherForecastService == null) {
            // Forecasts are cached as files under cacheDir/weather and expire after 30 * 60 = 1800
            // seconds; this service is given no client and no unit id.
            weatherForecastService = new WeatherForecastService(
                    new CacheManager(new FileCacheStorage(new File(cacheDir, "weather")), WEATHER_CACHE_EXPIRY_SECONDS));
        }
        return weatherForecastService;
    }

    /**
     * A unit without a ZigBee service has no state of its own to go stale.
     */
    public boolean isOnline() {
        return true;
    }
}
