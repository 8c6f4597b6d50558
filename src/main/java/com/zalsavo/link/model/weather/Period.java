/*
 * Describes one forecast interval, from a start date to an end date, with its temperature, wind,
 * image and symbol data. All of this data is held in public, mutable fields.
 */
package com.zalsavo.link.model.weather;

import java.util.Date;

public class Period {
    public Date from;
    public Date to;
    public Integer temperature;
    public String imageName;
    public Double windDirectionDeg;
    public String windDirectionCode;
    public Double windSpeed;
    public String temperatureUnit;
    public Integer symbolNumber;
    public String symbolVar;
    public Integer period;

    public Date getFrom() {
        return from;
    }

    public String getImageName() {
        return imageName;
    }

    public Integer getPeriod() {
        return period;
    }

    public Integer getSymbolNumber() {
        return symbolNumber;
    }

    public String getSymbolVar() {
        return symbolVar;
    }

    /**
     * Unboxes the Integer field into an int, so it throws NullPointerException when temperature is
     * null, as it is after the no-argument constructor.
     */
    public int getTemperature() {
        return temperature;
    }

    public String getTemperatureUnit() {
        return temperatureUnit;
    }

    public Date getTo() {
        return to;
    }

    public String getWindDirectionCode() {
        return windDirectionCode;
    }

    public Double getWindDirectionDeg() {
        return windDirectionDeg;
    }

    public Double getWindSpeed() {
        return windSpeed;
    }

    public Period() {
        super();
    }

    /**
     * Sets only seven fields; temperatureUnit, symbolNumber, symbolVar and period stay null.
     */
    public Period(Date from, Date to, Integer temperature, String imageName, Double windDirectionDeg,
            String windDirectionCode, Double windSpeed) {
        super();

        this.from = from;
        this.to = to;
        this.temperature = temperature;
        this.imageName = imageName;
        this.windDirectionDeg = windDirectionDeg;
        this.windDirectionCode = windDirectionCode;
        this.windSpeed = windSpeed;
    }

    /**
     * Copies all eleven fields by reference, so the two periods share the same Date objects for
     * from and to, and changing one of those Dates is seen through both periods.
     */
    public Period(Period other) {
        this.from = other.from;
        this.to = other.to;
        this.temperature = other.temperature;
        this.imageName = other.imageName;
        this.windDirectionCode = other.windDirectionCode;
        this.windDirectionDeg = other.windDirectionDeg;
        this.windSpeed = other.windSpeed;
        this.temperatureUnit = other.temperatureUnit;
        this.symbolNumber = other.symbolNumber;
        this.symbolVar = other.symbolVar;
        this.period = other.period;
    }

}
