/*
 * Loads the account's units and changes the user's password, using a Gson configured with two
 * custom deserializers. UnitInfoDeserializer builds each UnitInfo field by field from the server
 * JSON, including its zone and temperature maps, and UnitService reuses it for its own Gson.
 * loadUnits GETs the unit list and maps every element through that deserializer. changePassword
 * PUTs the old and new passwords and turns a 400 reply with a body into ErrorResponseException,
 * parsed through ErrorResponseDeserializer.
 */
package com.zalsavo.link.services;

import com.zalsavo.link.client.BasicClient;
import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.client.ErrorResponseDeserializer;
import com.zalsavo.link.client.HttpResponse;
import com.zalsavo.link.enums.ApplicationType;
import com.zalsavo.link.exception.ErrorResponseException;
import com.zalsavo.link.exception.UserServiceException;
import com.zalsavo.link.helpers.GsonHelper;
import com.zalsavo.link.model.ErrorResponse;
import com.zalsavo.link.model.UnitInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * Manages all possible requests regarding units
 */
public class UserService extends DEFAService implements IUserService {
    public final BasicClient client;

    public final Gson gson;

    /**
     * loadUnits GETs this path with nothing appended, which returns all units of the account.
     */
    public final String unitServiceUrl = "/Unit.svc/v1";

    public final String userServiceUrl = "/User.svc";

    /**
     * Gson library does not offer support for polymorphism on deserializing.
     * This is why we must add adapters manually
     */
    public static class UnitInfoDeserializer implements
        JsonDeserializer<UnitInfo> {

        @Override
        public UnitInfo deserialize(JsonElement json, Type typeOfT,
            JsonDeserializationContext context) throws JsonParseException {
            // The cast requires each unit to be a JSON object.
            JsonObject jsonObject = (JsonObject) json;
            // manufacturer_code is used as an index into ApplicationType.values(), so code 0 maps
            // to the first constant. The enum's constant order must therefore match the server's
            // codes.
            int manCode =
                jsonObject.get("manufacturer_code").getAsInt();
            ApplicationType type = ApplicationType.values()[manCode];

            Map<Integer, UnitInfo.ZoneInfo> zoneMap = new HashMap<Integer, UnitInfo.ZoneInfo>();
            // When the helper yields null, for example because there is no zones field, the map
            // stays empty.
            JsonArray zones = GsonHelper.getAsJsonArray(jsonObject, "zones");
            if (zones != null) {
                for (JsonElement zoneElem : zones) {
                    JsonObject zoneObject = (JsonObject) zoneElem;
                    // If a field read throws ClassCastException, that zone is logged and skipped
                    // and the loop goes on. A repeated id overwrites the earlier entry.
                    try {
                        zoneMap.put(
                            GsonHelper.getAsInteger(zoneObject, "id"),
                            new UnitInfo.ZoneInfo(GsonHelper.getAsString(zoneObject,
                                "alias"), GsonHelper.getAsBoolean(zoneObject,
                                "enabled")));
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                }
            }
            Map<Integer, String> temperatureMap =
                new HashMap<Integer, String>();
            JsonArray temperatures = GsonHelper.getAsJsonArray(jsonObject,
                "temperatures");
            if (temperatures != null) {
                for (JsonElement temperatureElem : temperatures) {
                    JsonObject temperaturesObject = (JsonObject) temperatureElem;
                    // Temperatures follow the zones pattern: id maps to alias, bad entries are
                    // logged and skipped, and a later duplicate id wins.
                    try {
                        temperatureMap.put(
                            GsonHelper.getAsInteger(temperaturesObject, "id"),
                            GsonHelper.getAsString(temperaturesObject, "alias"));
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The values are passed in the positional order that the UnitInfo constructor takes,
            // so the argument order must not be shuffled.
            return new UnitInfo(GsonHelper.getAsInteger(jsonObject, "id"),
                type, GsonHelper.getAsString(jsonObject, "device_regno"),
                GsonHelper.getAsString(jsonObject, "device_alias"),
                GsonHelper.getAsString(jsonObject, "serial_number"),
                GsonHelper.getAsInteger(jsonObject, "subscription_number"),
                GsonHelper.getAsString(jsonObject, "forecast_url"),
                GsonHelper.getAsString(jsonObject, "forecast_location"),
                GsonHelper.getAsInteger(jsonObject, "unread_alerts"),
                GsonHelper.getAsString(jsonObject, "gpai_alias"),
                GsonHelper.getAsBoolean(jsonObject, "pro_reg_flow_pending_transfer"),
                GsonHelper.getAsString(jsonObject, "efccid"), zoneMap,
                temperatureMap);
        }
    }

    /**
     * Initializes a new instance of the {@link UserService}.
     * 
     * @param client
     *            Client for request to server
     */
    public UserService(BasicClient client) {
        this.client = client;
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(UnitInfo.class, new UnitInfoDeserializer());
        // Lets changePassword map a 400 error body to ErrorResponse.
        builder.registerTypeAdapter(ErrorResponse.class,
            new ErrorResponseDeserializer());
        gson = builder.create();
    }

    /**
     * Changes the user password
     * 
     * @param oldPassword
     *            The old password
     * @param newPassword
     *            The new Password
     * @throws ClientException
     *             
     * @throws UserServiceException
     *           
     * @throws ErrorResponseException 
     */
    @Override
    public synchronized void changePassword(String oldPassword,
        String newPassword) throws UserServiceException, ClientException,
        ErrorResponseException {
        // The request body is {"old":"...","new":"..."}.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("old", oldPassword);
        jsonObject.addProperty("new", newPassword);

        String jsonString = gson.toJson(jsonObject);

        HttpResponse response = null;
        try {
            // The UTF8 charset name can raise UnsupportedEncodingException, which is rethrown as
            // UserServiceException.
            StringEntity postData = new StringEntity(jsonString, "UTF8");
            response = client.put(userServiceUrl + "/changePassword", postData);
            // Only a 400 with a body becomes ErrorResponseException. Any other status returns
            // normally.
            if (response.getStatusCode() == 400
                && response.getResponseString() != null) {
                ErrorResponse errorResponse =
                    gson.fromJson(response.getResponseString(),
                        ErrorResponse.class);
                throw new ErrorResponseException(errorResponse);
            }
        } catch (UnsupportedEncodingException e) {
            throw new UserServiceException(e);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isLoading() {
        return client.isLoading();
    }

    /**
     * Loads all the Units for the account
     * 
     * @throws UserServiceException
     */
    @Override
    public synchronized List<UnitInfo> loadUnits() throws UserServiceException,
        ClientException {
        HttpResponse response = client.get(unitServiceUrl);
        // A null response from the client is reported as UserServiceException.
        if (response == null) {
            throw new UserServiceException("Not able to load units");
        }

        // The TypeToken keeps the List<UnitInfo> element type, so each element goes through
        // UnitInfoDeserializer.
        Type targetClassType = new TypeToken<List<UnitInfo>>() {
        }.getType();
        return gson.fromJson(response.getResponseString(), targetClassType);
    }
}
