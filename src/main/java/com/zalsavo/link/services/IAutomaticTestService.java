/*
 * Reboots the target and sets its date and time; unlike its sibling services it does not extend
 * IDEFAService.
 */
package com.zalsavo.link.services;

import com.zalsavo.link.client.ClientException;
import com.zalsavo.link.exception.AutomaticTestServiceException;

import java.util.Date;

public interface IAutomaticTestService {

    void reboot() throws AutomaticTestServiceException, ClientException;

    void setTimeAndDate(Date dateTime) throws AutomaticTestServiceException, ClientException;
}
