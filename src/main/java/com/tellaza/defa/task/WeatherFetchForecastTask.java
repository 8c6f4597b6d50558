/*
 * Loads a weather forecast from a URL through the given forecast service on a background thread.
 * The forecast goes into the inherited successResult field, and the outcome is reported in a
 * TaskResponse for the callback handed to the Task superclass.
 */
package com.tellaza.defa.task;

import com.zalsavo.link.exception.WeatherForecastServiceException;
import com.zalsavo.link.model.weather.WeatherForecast;
import com.zalsavo.link.services.IWeatherForecastService;
import com.tellaza.defa.DEFALinkApplication;
import com.tellaza.defa.R;

public class WeatherFetchForecastTask extends Task<WeatherForecast> {

	public IWeatherForecastService weatherService;
	public String url;

	public WeatherFetchForecastTask(DEFALinkApplication applicaton, IWeatherForecastService weatherService,
									String url, TaskCallback<WeatherForecast> callback) {
		super(applicaton, callback);
		this.weatherService = weatherService;
		this.url = url;
	}

	@Override
	public TaskResponse<WeatherForecast> doInBackground(Void... params) {

		TaskResponse<WeatherForecast> response = new TaskResponse<WeatherForecast>();
		try {
			app.getCacheDir().toString();
			// success is set only when loadForecast returns without throwing, so any failure
			// leaves it unset.
			successResult = weatherService.loadForecast(url);
			response.success = true;
		} catch (WeatherForecastServiceException e) {
			response.errorMessage = e.getMessage();
			e.printStackTrace();
		} catch (Exception e) {
			response.errorMessage = app.getString(R.string.unknown_error)
					+ " (" + e + ")";
		}
		return response;
	}
}
