/*
 * Shared base of the admin, alert and recipients services, exposing only isLoading.
 */
package com.zalsavo.link.services;

public interface IDEFAService {

    boolean isLoading();
}
