/*
 * Admin operations on top of IDEFAService's loading flag: completing installation, and checking
 * for or installing the latest firmware.
 */
package com.zalsavo.link.services;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.exception.AdminServiceException;

public interface IAdminService extends IDEFAService {

    void completeInstallation() throws AdminServiceException, ClientException;

    void installLatestFirmware() throws AdminServiceException, ClientException;

    boolean isLatestFirmware() throws AdminServiceException, ClientException;
}
