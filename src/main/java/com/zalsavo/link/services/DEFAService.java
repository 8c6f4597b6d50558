/*
 * Makes isLoading abstract, so every concrete subclass must implement it.
 */
package com.zalsavo.link.services;

public abstract class DEFAService implements IDEFAService {

    @Override
    public abstract boolean isLoading();

}
