package com.zalsavo.link.model.weather;

/**
 * A place as the place documents service returns it.
 */
public class PlaceDetails extends Place {
}
