/*
 * Declares user-level calls on top of IDEFAService: listing the user's units as UnitInfo, and
 * changing the password, which needs the old one.
 */
package com.zalsavo.link.services;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.exception.ErrorResponseException;
import com.zalsavo.link.exception.UserServiceException;
import com.zalsavo.link.model.UnitInfo;

import java.util.List;

public interface IUserService extends IDEFAService {
    List<UnitInfo> loadUnits() throws UserServiceException, ClientException;

    void changePassword(String oldPassword, String newPassword) throws UserServiceException, ClientException, ErrorResponseException;

}
