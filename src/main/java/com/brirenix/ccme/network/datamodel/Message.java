/*
 * Holds one message with its id, subject and body, plus the user message inherited from Response,
 * as parsed from the server's answer.
 */
package com.brirenix.ccme.network.datamodel;

/**
 * A message sent to the user.
 */
public class Message extends Response {

    private String id;

    private String subject;

    private String body;

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }
}
