/*
 * Stateless RxJava Consumer that ignores the item it receives and writes a fixed line to Journal's
 * log.
 */
package com.tellaza.defa.api.bluetooth.controller;

import com.tellaza.defa.bugshaker.Journal;

import io.reactivex.functions.Consumer;

public final class LogStartDfuFinished implements Consumer {
    public static final LogStartDfuFinished INSTANCE = new LogStartDfuFinished();

    private LogStartDfuFinished() {
    }

    public final void accept(Object obj) {
        Journal.log("Finished start DFU request");
    }
}
