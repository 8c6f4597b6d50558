/*
 * Identifies a forecast location by name, id, municipality, county, country and a URL, and offers
 * copy and full constructors for building instances.
 */
package com.zalsavo.link.model.weather;

public class Place {

    public String name;
    public String id;
    public String municipality;
    public String county;
    public String country;
    public String url;

    public String getCountry() {
        return country;
    }

    public String getCounty() {
        return county;
    }

    public String getId() {
        return id;
    }

    public String getMunicipality() {
        return municipality;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public Place() {
        super();
    }

    public Place(Place other) {
        this.id = other.id;
        this.name = other.name;
        this.municipality = other.municipality;
        this.county = other.county;
        this.country = other.country;
        this.url = other.url;
    }

    /**
     * The parameters take name before id while the body assigns id first, so callers must pass
     * name as the first argument.
     */
    public Place(String name, String id, String municipality, String county, String country, String url) {
        this.id = id;
        this.name = name;
        this.municipality = municipality;
        this.county = county;
        this.country = country;
        this.url = url;
    }

}
