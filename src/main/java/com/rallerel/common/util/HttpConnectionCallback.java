/*
 * Receives a connection's response body as a string.
 */
package com.rallerel.common.util;

public interface HttpConnectionCallback {
    void execute(String response);
}
