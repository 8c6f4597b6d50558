/*
 * Declares forecast loading by city id, either plain or polling asynchronously, plus a clearCache
 * call with no arguments.
 */
package com.zalsavo.link.services;

import com.zalsavo.link.exception.WeatherForecastServiceException;
import com.zalsavo.link.model.weather.WeatherForecast;

public interface IWeatherForecastService extends IDEFAService {
    WeatherForecast loadForecast(String cityId) throws WeatherForecastServiceException;

    void clearCache();

    WeatherForecast loadForecastPollingAsync(String cityId) throws WeatherForecastServiceException;
}
