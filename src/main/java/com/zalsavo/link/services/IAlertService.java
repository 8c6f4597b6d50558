/*
 * Manages alerts: loads them as a list of Alert, marks all as read, and deletes one by its int id
 * or all at once.
 */
package com.zalsavo.link.services;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.exception.AlertServiceException;
import com.zalsavo.link.model.Alert;

import java.util.List;

public interface IAlertService extends IDEFAService {

    void deleteAlert(int alertId) throws AlertServiceException, ClientException;

    void deleteAllAlerts() throws AlertServiceException, ClientException;

    List<Alert> loadAlerts() throws AlertServiceException, ClientException;

    void markAllAsRead() throws AlertServiceException, ClientException;
}
