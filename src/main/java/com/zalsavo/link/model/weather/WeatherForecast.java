/*
 * Carries a forecast for one place as a list of days plus terms and a web URL. It also holds a
 * state field that starts as NOT_CONFIGURED until set.
 */
package com.zalsavo.link.model.weather;

import java.util.List;

public class WeatherForecast {

    public enum WeatherForecastState {
        READY, LOADING, FAILED, NOT_CONFIGURED
    }

    public WeatherForecastState state = WeatherForecastState.NOT_CONFIGURED;
    public String placeName;
    public String terms;
    public String webUrl;
    public List<Day> days;

    public WeatherForecast(List<Day> days, String placeName, String terms, String webUrl) {
        super();
        this.days = days;
        this.placeName = placeName;
        this.terms = terms;
        this.webUrl = webUrl;
    }

    public void setState(WeatherForecastState state) {
        this.state = state;
    }

    /**
     * Builds an empty forecast that carries only a state, such as LOADING or FAILED; days, place
     * name, terms and URL stay null.
     */
    public WeatherForecast(WeatherForecastState state) {
        super();
        this.state = state;
    }

    public WeatherForecast() {
        super();
    }

    /**
     * Delegates to the four-field constructor, so the copy's state is NOT_CONFIGURED rather than
     * taken from other, and the days list is shared.
     */
    public WeatherForecast(WeatherForecast other) {
        this(other.days, other.placeName, other.terms, other.webUrl);
    }

    public List<Day> getDays() {
        return days;
    }

    public String getPlaceName() {
        return placeName;
    }

    public WeatherForecastState getState() {
        return state;
    }

    public String getTerms() {
        return terms;
    }

    public String getWebUrl() {
        return webUrl;
    }

}
