package com.brirenix.ccme.network.datamodel;

/**
 * Base of the server's answers: an optional message meant for the user.
 */
public class Response {

    private String userMessage;

    public String getUserMessage() {
        return userMessage;
    }
}
