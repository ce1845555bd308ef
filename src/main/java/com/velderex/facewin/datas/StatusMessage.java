/*
 * Pairs a success flag with a message; both fields are public and mutable.
 */
package com.velderex.facewin.datas;

public class StatusMessage {
    public boolean success;
    public String message;
    public StatusMessage(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
