/*
 * Sends custom local-command frames to one unit by HTTP POST, either to reboot it or to set its
 * clock. Each method packs a small byte frame and Base64-encodes it into a JSON object along with
 * a frame type code. It posts that object to a path built from the unit id. It throws
 * AutomaticTestServiceException when the client returns null or a status outside 200 to 299.
 */
package com.zalsavo.link.services;

import com.zalsavo.link.client.BasicClient;
import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.client.HttpResponse;
import com.zalsavo.link.exception.AutomaticTestServiceException;
import com.zalsavo.link.model.UnitInfo;
import com.zalsavo.link.util.Base64;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.entity.StringEntity;

public class AutomaticTestService implements IAutomaticTestService {

    public static final int frameTypeLocalCommand = 0x08;
    public static final int frameTypeTimeAndDateResponse = 0x8A;
    public static final byte localCommandRestart = 0x22;

    public final BasicClient client;
    public final UnitInfo unitInfo;
    public final Gson gson;
    /**
     * Counter for reboot frame ids; each reboot call uses it and then increments it, and it is
     * never reset.
     */
    public int frameId = 0;

    public AutomaticTestService(BasicClient client, UnitInfo unitInfo) {
        super();

        this.client = client;
        this.unitInfo = unitInfo;
        this.gson = new GsonBuilder().create();
    }

    @Override
    public void reboot() throws AutomaticTestServiceException, ClientException {
        StringEntity entity;
        HttpResponse response;

        byte[] frameBytes = new byte[2];
        // While the counter is non-negative, this maps it into 1 to 254, so the frame id is never
        // 0: counter 0 gives 1, 253 gives 254, and 254 wraps back to 1.
        frameBytes[0] = (byte) ((frameId++ % 254) + 1);
        frameBytes[1] = localCommandRestart;

        Map<String, Object> dataObject = new HashMap<String, Object>();
        dataObject.put("data", Base64.encodeToString(frameBytes, false));
        dataObject.put("type", frameTypeLocalCommand);

        String path = "/unitLocalCmd/sendUnitCustomFrame/" + unitInfo.getUnitId();
        String content = gson.toJson(dataObject);
        try {
            entity = new StringEntity(content, "UTF8");
        } catch (UnsupportedEncodingException e) {
            throw new AutomaticTestServiceException(e);
        }

        response = client.post(path, entity);

        if (response == null) {
            throw new AutomaticTestServiceException("Rebooting device failed.");
        }

        // A non-null response still fails unless its status is 2xx: 204 passes, while 302 or 500
        // fail.
        if (response.getStatusCode() < 200 || response.getStatusCode() > 299) {
            throw new AutomaticTestServiceException("Rebooting device failed.");
        }
    }

    @Override
    public void setTimeAndDate(Date date) throws AutomaticTestServiceException, ClientException {
        StringEntity entity;
        HttpResponse response;

        // Fields are read in UTC, so the frame carries UTC time regardless of the JVM's default
        // time zone.
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.setTime(date);

        // The year is sent as one byte offset from 2000, so this range keeps it within one
        // unsigned byte: 2011 gives 11 and 2255 gives 255.
        if (calendar.get(Calendar.YEAR) < 2011 || calendar.get(Calendar.YEAR) > 2255) {
            throw new IllegalArgumentException("Year not supported by protocol.");
        }

        byte[] frameBytes = new byte[7];
        // Byte 0 is fixed at zero; bytes 1 to 6 hold the year offset, month, day, hour, minute and
        // second.
        frameBytes[0] = 0x00;
        frameBytes[1] = (byte) (calendar.get(Calendar.YEAR) - 2000);
        // Calendar months are zero-based, so one is added to send January as 1.
        frameBytes[2] = (byte) (calendar.get(Calendar.MONTH) + 1);
        frameBytes[3] = (byte) calendar.get(Calendar.DATE);
        frameBytes[4] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        frameBytes[5] = (byte) calendar.get(Calendar.MINUTE);
        frameBytes[6] = (byte) calendar.get(Calendar.SECOND);

        Map<String, Object> dataObject = new HashMap<String, Object>();
        dataObject.put("data", Base64.encodeToString(frameBytes, false));
        dataObject.put("Type", frameTypeTimeAndDateResponse);

        String path = "/unitLocalCmd/sendUnitCustomFrame/" + unitInfo.getUnitId();
        String content = gson.toJson(dataObject);
        try {
            entity = new StringEntity(content, "UTF8");
        } catch (UnsupportedEncodingException e) {
            throw new AutomaticTestServiceException(e);
        }

        response = client.post(path, entity);

        // As in reboot, a null response and a non-2xx status both raise the same exception.
        if (response == null) {
            throw new AutomaticTestServiceException("Setting device time failed.");
        }

        if (response.getStatusCode() < 200 || response.getStatusCode() > 299) {
            throw new AutomaticTestServiceException("Setting device time failed.");
        }

    }

}
