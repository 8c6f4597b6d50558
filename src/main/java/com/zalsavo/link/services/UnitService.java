/*
 * Wraps the REST calls for one unit: it reads the unit and searches places, writes unit
 * properties, and mirrors each successful write into the held UnitInfo. Every write ends in
 * updateUnitProperties, which PUTs a JSON map to the unit's URL and throws when there is no
 * response or the JSON-RPC reply carries an error. The local copy is changed only after that call
 * returns, so a failed write leaves it as it was. Reads use a Gson that maps UnitInfo through
 * UserService's UnitInfoDeserializer. The client and unitInfo are shared by all calls, and most
 * methods are synchronized on the instance.
 */
package com.zalsavo.link.services;

import com.zalsavo.link.client.BasicClient;
import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.client.HttpResponse;
import com.zalsavo.link.dto.JsonRpcResponseDto;
import com.zalsavo.link.exception.ErrorResponseException;
import com.zalsavo.link.exception.UnitServiceException;
import com.zalsavo.link.model.UnitInfo;
import com.zalsavo.link.model.weather.Place;
import com.zalsavo.link.model.weather.PlaceDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class UnitService extends DEFAService implements IUnitService {
    public final BasicClient client;
    /**
     * Its unit id builds every unit URL. The update methods change it in place after a successful
     * PUT, while fetchUnitInfoById returns a new object and leaves this one untouched.
     */
    public final UnitInfo unitInfo;
    /**
     * Gson library does not offer support for polymorphism on deserializing.
     * This is why we must add adapters manually
     */
    public final Gson gson;

    /**
     * @param client
     *            Is used for request to server
     * @param unitInfo
     *            UnitInformation data
     */
    public UnitService(BasicClient client, UnitInfo unitInfo) {
        this.client = client;
        this.unitInfo = unitInfo;
        // Only UnitInfo gets a custom adapter; PlaceDetails, Place and JsonRpcResponseDto use
        // Gson's default reflective mapping.
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(UnitInfo.class,
            new UserService.UnitInfoDeserializer());
        gson = builder.create();
    }

    /**
     * GETs one place document and maps its body to PlaceDetails. placeId is appended as given,
     * without URL-encoding, so it must already be safe to put in a query string.
     */
    private synchronized PlaceDetails loadPlaceDetails(String placeId)
        throws ClientException, UnitServiceException {
        String url = "/Places.svc/documents" + "?documentid=" + placeId;
        HttpResponse response = client.get(url);
        if (response == null) {
            UnitServiceException ex =
                new UnitServiceException("Not able to load "
                    + "detailed place information" + " for placeId: " + placeId);
            throw ex;
        }

        return gson.fromJson(response.getResponseString(), PlaceDetails.class);
    }

    /**
     * Gets units updated information. If the information can not be
     * fetched the return will be null.
     * 
     * @throws ClientException
     * @throws ErrorResponseException
     * @throws UnitServiceException
     * 
     * @return updated unitInfo object, null is not available.
     */
    @Override
    public UnitInfo fetchUnitInfoById() throws UnitServiceException,
        ClientException, ErrorResponseException {
        // With unit id 42 this is "/Unit.svc/v1/42", the same URL that updateUnitProperties PUTs
        // to.
        String url = "/Unit.svc/v1/" + unitInfo.getUnitId();

        try {
            HttpResponse response = client.get(url);
            if (response == null) {
                throw new UnitServiceException("Updating unit properties "
                    + "failed!");
            }
            // The JSON is mapped through the registered UnitInfoDeserializer, and the result is
            // returned without replacing the held unitInfo.
            Type targetClassType = new TypeToken<UnitInfo>() {
            }.getType();
            return gson.fromJson(response.getResponseString(), targetClassType);
        } catch (ClientException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public UnitInfo getUnitInfo() {
        return unitInfo;
    }

    @Override
    public boolean isLoading() {
        // Reports the client's loading state, not state kept by this service.
        return client.isLoading();
    }

    @Override
    public synchronized List<Place> searchForPlace(String placeName,
        int pageStart, int pageEnd) throws UnitServiceException,
        ClientException {
        String query = null;
        try {
            // The name is lowercased and then URL-encoded, so "New York" becomes "new+york". The
            // UTF8 charset name is what can raise UnsupportedEncodingException.
            query = URLEncoder.encode(placeName.toLowerCase(), "UTF8");
        } catch (UnsupportedEncodingException e) {
            throw new UnitServiceException(
                "place name contains illegal characters!");
        }
        // For example: "/Places.svc/search?fieldnames=new+york&pagestart=0&pageend=10". The page
        // bounds are passed through unchecked.
        String url =
            "/Places.svc/search" + "?fieldnames=" + query + "&pagestart="
                + pageStart + "&pageend=" + pageEnd;
        HttpResponse response = client.get(url);
        if (response == null) {
            UnitServiceException ex =
                new UnitServiceException("Not able to load places");
            throw ex;
        }

        // A TypeToken keeps the List<Place> element type, which erasure would otherwise lose, so
        // Gson builds Place objects rather than generic maps.
        Type targetClassType = new TypeToken<List<Place>>() {
        }.getType();
        return gson.fromJson(response.getResponseString(), targetClassType);
    }

    @Override
    public synchronized void updateAlias(String alias)
        throws ErrorResponseException, UnitServiceException, ClientException {
        // If this throws, the next line is skipped and the local alias stays unchanged.
        updateUnitProperty("device_alias", alias);
        // If no error, it is possible to set locally new alias
        unitInfo.setAlias(alias);
    }

    @Override
    public synchronized void updateGPAIAlias(String gpaiAlias)
        throws ErrorResponseException, UnitServiceException, ClientException {
        // Same pattern as updateAlias, but for the gpai_alias property.
        updateUnitProperty("gpai_alias", gpaiAlias);
        // If no error, it is possible to set locally new alias
        unitInfo.setGPAIAlias(gpaiAlias);
    }

    @Override
    public synchronized void updateLocationAndWeatherUrl(Place place)
        throws ErrorResponseException, UnitServiceException, ClientException {
        // Name and URL go in one PUT, so the server receives both together. The local place and
        // weather URL are set only after that PUT succeeds.
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("forecast_location", place.getName());
        data.put("forecast_url", place.getUrl());
        this.updateUnitProperties(data);

        this.unitInfo.setPlace(place.getName());
        this.unitInfo.setWeatherUrl(place.getUrl());
    }

    @Override
    public void updateTemperatureAlias(int id, String alias)
        throws ErrorResponseException, UnitServiceException, ClientException {
        // The server expects temperatures as a list of {id, alias} objects. Here a single entry is
        // sent, for example [{"id":3,"alias":"Hall"}].
        Map<String, Object> tempAlias = new HashMap<String, Object>();
        tempAlias.put("id", id);
        tempAlias.put("alias", alias);
        List<Map<String, Object>> temperatures = new ArrayList<Map<String, Object>>();
        temperatures.add(tempAlias);
        updateUnitProperty("temperatures", temperatures);
        // put either overwrites the alias for an existing id or adds a new entry.
        this.unitInfo.getTemperatures().put(id, alias);

    }

    /**
     * Sends information to the server to update some unit properties. Error
     * check will be done
     * 
     * @param properties Map containing property name as key and value as value
     * 
     * @throws UnitServiceException, ClientException
     */
    public void updateUnitProperties(Map<String, Object> properties)
        throws UnitServiceException, ClientException, ErrorResponseException {
        // Properties are written to the same per-unit URL that fetchUnitInfoById reads from.
        String url = "/Unit.svc/v1/" + unitInfo.getUnitId();
        try {
            // A single-entry map serializes to an object such as {"device_alias":"Cabin"}.
            String json = gson.toJson(properties);

            // The StringEntity constructor with a charset name is what throws the
            // UnsupportedEncodingException caught below.
            StringEntity jsonEntity = new StringEntity(json, "UTF8");
            HttpResponse response = client.put(url, jsonEntity);
            if (response == null) {
                throw new UnitServiceException("Updating unit properties "
                    + "failed!");
            }
            // The body is read as a JSON-RPC envelope. An empty body makes Gson return null, which
            // leads to UnitServiceException, and a non-null error becomes ErrorResponseException.
            JsonRpcResponseDto jsonRpcResponseDto =
                gson.fromJson(response.getResponseString(),
                    JsonRpcResponseDto.class);

            if (jsonRpcResponseDto == null) {
                throw new UnitServiceException("Updating unit properties "
                    + "failed!");
            } else if (jsonRpcResponseDto.getError() != null) {
                throw new ErrorResponseException(jsonRpcResponseDto.getError());
            }
        } catch (UnsupportedEncodingException e) {
            throw new UnitServiceException(e);
        }
    }

    /**
     * Wrapper for {@link this.updateUnitProperties(Map<String, Object>
     * properties)} If property is just a value not a list It is simply for more
     * simple usage.
     * 
     * @throws ClientException
     */
    public void updateUnitProperty(String propertyName, Object value)
        throws ErrorResponseException, UnitServiceException, ClientException {
        // Wraps a single name and value in a one-entry map, so all writes share the request and
        // error handling of updateUnitProperties.
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put(propertyName, value);
        this.updateUnitProperties(properties);
    }

    @Override
    public void updateZoneAliasAndEnabled(int id, String alias, boolean enabled)
        throws ErrorResponseException, UnitServiceException, ClientException {
        // Sends one zone as a one-element list, for example
        // [{"id":2,"alias":"Attic","enabled":true}].
        Map<String, Object> zoneAlias = new HashMap<String, Object>();
        zoneAlias.put("id", id);
        zoneAlias.put("alias", alias);
        zoneAlias.put("enabled", enabled);
        List<Map<String, Object>> zones = new ArrayList<Map<String, Object>>();
        zones.add(zoneAlias);
        this.updateUnitProperty("zones", zones);
        // An existing ZoneInfo is updated in place. Otherwise a new entry is added, so the local
        // zone map matches what was just written.
        UnitInfo.ZoneInfo zoneInfo = (UnitInfo.ZoneInfo) this.unitInfo.getZones().get(id);
        if (zoneInfo != null) {
            zoneInfo.setAlias(alias);
            zoneInfo.setEnabled(enabled);
        } else {
            this.unitInfo.getZones().put(id, new UnitInfo.ZoneInfo(alias, enabled));
        }
    }
}
