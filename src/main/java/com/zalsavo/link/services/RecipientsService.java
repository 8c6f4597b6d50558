/*
 * Loads, creates, updates and deletes a unit's notification groups over BasicClient, and registers
 * push tokens for that unit. loadRecipients parses the server JSON into the nested
 * NotificationGroups, NotificationGroup and NotificationRecipient classes, then flattens each
 * group into a RecipientGroup with at most one phone and one email. convertToNotificationGroup
 * goes the other way for saveRecipient and updateRecipient. Every path starts with /Unit.svc/v1/
 * followed by the unitId given to the constructor. All public methods except isLoading are
 * synchronized on the instance, so those calls run one at a time.
 */
package com.zalsavo.link.services;

import com.zalsavo.link.client.BasicClient;
import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.client.HttpResponse;
import com.zalsavo.link.enums.AssociatedNumberType;
import com.zalsavo.link.enums.WarningIdentityScope;
import com.zalsavo.link.exception.RecipientServiceException;
import com.zalsavo.link.model.RecipientGroup;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class RecipientsService extends DEFAService implements IRecipientsService {

    /**
     * These fields are public and non-final, so they can be replaced after construction; every
     * request path reads unitId at call time.
     */
    public BasicClient client;
    public int unitId;
    public Gson gson;

    public RecipientsService(BasicClient client, int unitId) {
        this.client = client;
        this.unitId = unitId;
        GsonBuilder builder = new GsonBuilder();
        // JSON keys are snake_case versions of the Java field names: notificationGroups maps to
        // notification_groups, metaData to meta_data and emergencyLevel to emergency_level.
        builder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);
        gson = builder.create();
    }

    /**
     * Top-level wrapper of the groups response; its only field holds the array under
     * notification_groups.
     */
    public class NotificationGroups {
        public List<NotificationGroup> notificationGroups;
    }

    public class NotificationGroup {
        public Integer id;
        public String name;
        /**
         * Either list stays null when its key is absent from the JSON, and both loadRecipients and
         * convertToNotificationGroup allow that.
         */
        public List<NotificationRecipient> sms;
        public List<NotificationRecipient> email;

        private NotificationGroup() {}
    }

    public class NotificationRecipient {
        public Integer id;
        public String name;
        public String address;
        /**
         * type and scope carry enum ordinals and are set only by the token methods below.
         */
        public Integer type;
        public String metaData;
        public Integer scope;
        public Boolean generalLevel;
        public Boolean emergencyLevel;

        private NotificationRecipient() {}
    }

    @Override
    public synchronized List<RecipientGroup> loadRecipients() throws RecipientServiceException, ClientException {
        String path = "/Unit.svc/v1/"+unitId+"/notification/groups";
        HttpResponse response = client.get(path);
        // A null response from client.get becomes a RecipientServiceException before any parsing.
        if (response == null) {
            throw new RecipientServiceException("Not able to load units");
        }
        // Gson returns null for an empty body, and the next check turns that into an exception.
        NotificationGroups notificationGroups = gson.fromJson(response.getResponseString(), NotificationGroups.class);
        if (notificationGroups == null) {
            throw new RecipientServiceException("loadRecipients was not able to load recipients");
        }

        /*
          Achtung aktuell bearbeiten wir hier Fälle nicht, wo wir mehrere Telefonnummern / Emails
          in einem Recepientsatz stehen
         */

        List<RecipientGroup> recipientGroups = new ArrayList<RecipientGroup>();
        // A response without notification_groups yields an empty list rather than an error.
        if (notificationGroups.notificationGroups == null) {
            return recipientGroups;
        }
        // Groups are converted in the order the server sent them, one RecipientGroup each.
        for (NotificationGroup group : notificationGroups.notificationGroups) {
            NotificationRecipient phone = null;
            NotificationRecipient mail = null;
            // get(0) picks the first entry; a null or empty list leaves phone null.
            if (group.sms != null && group.sms.size() != 0) {
                phone = group.sms.get(0);
            }
            if (group.email != null && group.email.size() != 0) {
                mail = group.email.get(0);
            }

            // A missing phone or mail gives a null id and address and false for both levels. For
            // example, a group with only an email yields a null phone id and number, false for
            // both phone levels, and the email's own values.
            RecipientGroup recipientGroup = new RecipientGroup(
                    group.id,
                    group.name,
                    (phone != null)?phone.id:null,
                    (phone != null)?phone.address:null,
                    (phone != null)?phone.emergencyLevel:false,
                    (phone != null)?phone.generalLevel:false,
                    (mail != null)?mail.id:null,
                    (mail != null)?mail.address:null,
                    (mail != null)?mail.emergencyLevel:false,
                    (mail != null)?mail.generalLevel:false);

            recipientGroups.add(recipientGroup);
        }

        return recipientGroups;
    }

    /*
        convertToNotificationGroup:
        Converts a RecipientGroup to NotificationGroup
        Returns a NotificationGroup

        NotificationGroup with or without ID depending on boolean parameter
     */
    private NotificationGroup convertToNotificationGroup(RecipientGroup recipientGroup, boolean addId) {

        NotificationGroup notificationGroup = new NotificationGroup();
        notificationGroup.name = recipientGroup.getGroupName();
        // saveRecipient passes false and updateRecipient passes true, so only updates send the
        // group id.
        if (addId == true) {
            notificationGroup.id = recipientGroup.getGroupId();
        }
        // Only the address and the two level flags are copied into the new recipient; its id,
        // type, name, metaData and scope stay null.
        if (recipientGroup.getEmailAddress() != null) {
            // Create mail
            NotificationRecipient email = new NotificationRecipient();
            email.address = recipientGroup.getEmailAddress();
            email.generalLevel = recipientGroup.isEmailGeneral();
            email.emergencyLevel = recipientGroup.isEmailEmergency();
            // When getEmailAddress is null this block is skipped and email stays null. Default
            // Gson omits null fields, so no email key is sent, and the sms block below works the
            // same way.
            notificationGroup.email = new ArrayList<NotificationRecipient>();
            notificationGroup.email.add(email);
        }

        if (recipientGroup.getSmsMobileNumber() != null) {
            // Create phone
            NotificationRecipient sms = new NotificationRecipient();

            sms.address = recipientGroup.getSmsMobileNumber();
            sms.generalLevel = recipientGroup.isSmsGeneral();
            sms.emergencyLevel = recipientGroup.isSmsEmergency();
            notificationGroup.sms = new ArrayList<NotificationRecipient>();
            notificationGroup.sms.add(sms);
        }
        return notificationGroup;
    }

    @Override
    public synchronized void saveRecipient(RecipientGroup recipientGroup) throws RecipientServiceException, ClientException {

        if (recipientGroup == null) throw new IllegalArgumentException("recipientGroup can not be null");
        // A group that already has an id must go through updateRecipient; creation sends none.
        if (recipientGroup.getGroupId() != null) throw new IllegalArgumentException("recipientGroup.groupId must be null");

        String path = "/Unit.svc/v1/"+unitId+"/notification/groups";
        NotificationGroup notificationGroup = convertToNotificationGroup(recipientGroup, false);

        try {
            String jsonString = gson.toJson(notificationGroup);
            // The StringEntity constructor that takes a charset name declares
            // UnsupportedEncodingException, which is wrapped below.
            HttpResponse response = client.post(path, new StringEntity(jsonString, "UTF8"));
            if (response == null) {
                throw new RecipientServiceException("saving recipientGroup failed!");
            } else if (response.getStatusCode() == 400) {
                throw new RecipientServiceException(response.getResponseString());
            }

        } catch (UnsupportedEncodingException e) {
            throw new RecipientServiceException(e);
        }
    }

    @Override
    public synchronized void updateRecipient(RecipientGroup recipientGroup) throws RecipientServiceException, ClientException {

        if (recipientGroup == null) throw new IllegalArgumentException("recipientGroup can not be null");
        if (recipientGroup.getGroupId() == null) throw new IllegalArgumentException("recipientGroup.groupId can not be null");

        // For unitId 42 and group id 7 the path is /Unit.svc/v1/42/notification/groups/7.
        String path = "/Unit.svc/v1/"+unitId+"/notification/groups/" + recipientGroup.getGroupId();
        NotificationGroup notificationGroup = convertToNotificationGroup(recipientGroup, true);

        String jsonString = null;
        try {
            jsonString = gson.toJson(notificationGroup);

            HttpResponse response = client.put(path, new StringEntity(jsonString, "UTF8"));
            if (response == null) {
                throw new RecipientServiceException("updating recipientGroup failed!");
            } else if (response.getStatusCode() == 400) {
                throw new RecipientServiceException(response.getResponseString());
            }
        } catch (UnsupportedEncodingException e) {
            throw new RecipientServiceException(e);
        }
    }

    @Override
    public synchronized void deleteRecipient(RecipientGroup recipientGroup) throws RecipientServiceException, ClientException{
        if (recipientGroup == null) throw new IllegalArgumentException("recipientGroup can not be null");
        if (recipientGroup.getGroupId() == null) throw new IllegalArgumentException("recipientGroup.groupId can not be null");

        String path = "/Unit.svc/v1/"+ unitId + "/notification/groups/" + recipientGroup.getGroupId();
        HttpResponse response = client.delete(path);
        // Only a null response counts as failure here; the status code is not checked.
        if (response == null) {
            throw new RecipientServiceException("deleting recipientGroup failed!");
        }
    }

    @Override
    public boolean isLoading() {
        return client.isLoading();
    }

    @Override
    public synchronized void updateApnToken(String udid, String token) throws RecipientServiceException, ClientException {
        if (udid == null) {
            throw new IllegalArgumentException("udid has to be specified");
        }
        if (token == null) {
            throw new IllegalArgumentException("token has to be specified");
        }
        NotificationRecipient notificationRecipient = new NotificationRecipient();
        notificationRecipient.address = token;
        // ordinal() is sent as the numeric value, so reordering the AssociatedNumberType or
        // WarningIdentityScope constants changes what the server receives.
        notificationRecipient.type = AssociatedNumberType.APN.ordinal();
        notificationRecipient.scope = WarningIdentityScope.ENERGY.ordinal();
        // The device udid travels in metaData, serialized as meta_data, and the token travels in
        // address.
        notificationRecipient.metaData = udid;
        String path = "/Unit.svc/v1/"+unitId+"/notification/recipients";
        String jsonString = gson.toJson(notificationRecipient);
        try {
            // The response is ignored; only encoding failures and exceptions from client.post
            // reach the caller.
            client.post(path, new StringEntity(jsonString, "UTF8"));
        } catch (UnsupportedEncodingException e) {
            throw new RecipientServiceException(e);
        }
    }

    @Override
    public synchronized void updateFcmToken(String udid, String token) throws RecipientServiceException, ClientException {
        if (udid == null) {
            throw new IllegalArgumentException("udid has to be specified");
        }
        if (token == null) {
            throw new IllegalArgumentException("token has to be specified");
        }
        NotificationRecipient notificationRecipient = new NotificationRecipient();
        notificationRecipient.address = token;
        // Works like updateApnToken except for the C2DM type and the fixed name string.
        notificationRecipient.type = AssociatedNumberType.C2DM.ordinal();
        notificationRecipient.scope = WarningIdentityScope.ENERGY.ordinal();
        notificationRecipient.name = "com.zalsavo.link";
        notificationRecipient.metaData = udid;
        String path = "/Unit.svc/v1/"+unitId+"/notification/recipients";
        String jsonString = gson.toJson(notificationRecipient);
        try {
            client.post(path, new StringEntity(jsonString, "UTF8"));
        } catch (UnsupportedEncodingException e) {
            throw new RecipientServiceException(e);
        }
    }

}
