/*
 * Maintains RecipientGroup entries (load, save, update, delete) and sets the APN and FCM push
 * tokens stored under a uuid.
 */
package com.zalsavo.link.services;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.exception.RecipientServiceException;
import com.zalsavo.link.model.RecipientGroup;

import java.util.List;

public interface IRecipientsService extends IDEFAService {

    void deleteRecipient(RecipientGroup recipient) throws RecipientServiceException, ClientException;

    List<RecipientGroup> loadRecipients() throws RecipientServiceException, ClientException;

    void saveRecipient(RecipientGroup recipient) throws RecipientServiceException, ClientException;

    /**
     * The two token kinds are updated by separate methods, each keyed by the same uuid string.
     */
    void updateApnToken(String uuid, String apnPushToken) throws RecipientServiceException, ClientException;

    void updateFcmToken(String uuid, String firebaseMessagingToken) throws RecipientServiceException, ClientException;

    void updateRecipient(RecipientGroup recipient) throws RecipientServiceException, ClientException;
}
