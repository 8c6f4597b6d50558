/*
 * Receives a Task's events on the main thread: start, exactly one outcome, then completion.
 */
package com.tellaza.defa.task;

public interface TaskCallback<SuccessResult> {

    void onTaskSuccess(SuccessResult successResult);

    void onTaskFail(String error);

    void onAuthenticationFailed();

    void onTaskStart();

    void onTaskComplete();
}
