package com.brirenix.ccme.network.datamodel;

/**
 * The answer to signing in: the token sent with every later request.
 */
public class AuthResponse extends Response {

    private String authToken;

    public String getAuthToken() {
        return authToken;
    }
}
