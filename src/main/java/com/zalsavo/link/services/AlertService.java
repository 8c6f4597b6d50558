/*
 * Reads, deletes and marks as read the alerts of one unit through REST calls on a BasicClient, all
 * against one alerts path built from the unit id. Responses are parsed with a Gson instance that
 * reads dates through CustomDateDeserializer. Each method treats a null response from the client
 * as a failure and throws AlertServiceException.
 */
package com.zalsavo.link.services;

import com.zalsavo.link.client.BasicClient;
import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.client.HttpResponse;
import com.zalsavo.link.exception.AlertServiceException;
import com.zalsavo.link.model.Alert;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.entity.StringEntity;

public class AlertService extends DEFAService implements IAlertService {

    /**
     * Mirrors the top-level JSON object of the alerts response, whose alerts array Gson maps into
     * this list.
     */
    public class Alerts {

        public List<Alert> alerts;

    }

    public static class CustomDateDeserializer implements JsonDeserializer<Date> {

        private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

        @Override
        public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
            // A fresh formatter on each call avoids sharing SimpleDateFormat, which is not
            // thread-safe; fixing the zone to UTC makes strings without an offset read as UTC
            // rather than local time.
            DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            TimeZone tz = TimeZone.getTimeZone("UTC");
            dateFormat.setTimeZone(tz);

            try {
                return dateFormat.parse(json.getAsJsonPrimitive().getAsString());
            } catch (final ParseException e) {
                // Wrapping ParseException lets Gson report a malformed date as a JSON parse error,
                // because deserialize cannot throw the checked exception.
                throw new JsonParseException(e);
            }
        }

    }

    public BasicClient client;
    public String alertsUrl;
    public final Gson gson;

    public AlertService(BasicClient client, int unitId) {
        super();

        this.client = client;

        // For example, unit 42 gives /Unit.svc/v1/42/alerts, the base path for every request in
        // this class.
        this.alertsUrl = "/Unit.svc/v1/" + unitId + "/alerts";

        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Date.class, new CustomDateDeserializer());
        this.gson = gsonBuilder.create();
    }

    @Override
    public void deleteAlert(int alertId) throws AlertServiceException, ClientException {
        HttpResponse response;

        response = client.delete(alertsUrl + "/" + alertId);

        // A null response from the client is the only failure checked here; any returned response
        // counts as a successful delete.
        if (response == null) {
            throw new AlertServiceException("Not able to load alerts");
        }

    }

    @Override
    public void deleteAllAlerts() throws AlertServiceException, ClientException {
        HttpResponse response;

        response = client.delete(alertsUrl);

        if (response == null) {
            throw new AlertServiceException("Not able to delete alerts");
        }
    }

    @Override
    public boolean isLoading() {
        // Reports the client's loading state rather than keeping its own.
        return client.isLoading();
    }

    @Override
    public List<Alert> loadAlerts() throws AlertServiceException, ClientException {
        HttpResponse response;

        response = client.get(alertsUrl);

        if (response == null) {
            throw new AlertServiceException("Not able to load alerts");
        } else {
            // Gson returns null for an empty body, and this method passes that on to the caller as
            // a null list.
            Alerts alerts = this.gson.fromJson(response.getResponseString(), Alerts.class);
            if (alerts == null) {
                return null;
            }

            return alerts.alerts;
        }
    }

    @Override
    public void markAllAsRead() throws AlertServiceException, ClientException {
        HttpResponse response;

        StringEntity entity;
        try {
            // The body sets read to true; an unsupported charset name is rethrown as
            // ClientException.
            entity = new StringEntity("{\"read\":true}", "UTF8");
        } catch (UnsupportedEncodingException e) {
            throw new ClientException(e);
        }

        response = client.put(alertsUrl + "?type=unread", entity);

        if (response == null) {
            throw new AlertServiceException("Not able to mark all alerts read");
        }
    }

}
