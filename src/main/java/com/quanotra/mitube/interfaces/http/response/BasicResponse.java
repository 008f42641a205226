package com.quanotra.mitube.interfaces.http.response;

/**
 * A server's plain reply (Gson model): an error code, 0 for none, and a message.
 */
public class BasicResponse {
    public int error;
    public String message;
}
