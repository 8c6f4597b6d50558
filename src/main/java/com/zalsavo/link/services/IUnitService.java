/*
 * Declares calls for one unit on top of IDEFAService. Its info, aliases and location can be read
 * or changed, and the update methods return nothing, so they report failure only through their
 * checked exceptions.
 */
package com.zalsavo.link.services;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.exception.ErrorResponseException;
import com.zalsavo.link.exception.UnitServiceException;
import com.zalsavo.link.model.UnitInfo;
import com.zalsavo.link.model.weather.Place;

import java.util.List;

public interface IUnitService extends IDEFAService {
    /**
     * Takes no id argument, so the implementation, not the caller, fixes which unit is fetched.
     */
    UnitInfo fetchUnitInfoById() throws UnitServiceException, ClientException, ErrorResponseException;

    void updateAlias(String newAlias) throws ErrorResponseException, UnitServiceException, ClientException;

    void updateGPAIAlias(String newAlias) throws ErrorResponseException, UnitServiceException, ClientException;

    void updateZoneAliasAndEnabled(int id, String newAlias, boolean newEnabled) throws ErrorResponseException, UnitServiceException, ClientException;

    void updateTemperatureAlias(int id, String newAlias) throws ErrorResponseException, UnitServiceException, ClientException;

    void updateLocationAndWeatherUrl(Place place) throws ErrorResponseException, UnitServiceException, ClientException;

    /**
     * Pages results with limit and offset, and yields the Place values that
     * updateLocationAndWeatherUrl accepts.
     */
    List<Place> searchForPlace(String query, int limit, int offset) throws UnitServiceException, ClientException;

    UnitInfo getUnitInfo();
}
