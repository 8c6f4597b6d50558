/*
 * Holds a task's outcome; its defaults mean failed, but not because of authentication.
 */
package com.tellaza.defa.task;

public class TaskResponse<T> {
    public boolean authenticationSuccess = true;
    public boolean success = false;
    public boolean communicationError = false;
    public String errorMessage;
}
