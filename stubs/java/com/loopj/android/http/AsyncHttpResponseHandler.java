/*
 * Stand-in for android-async-http's AsyncHttpResponseHandler (com.loopj.android.http), written
 * for this project: only the callbacks its code overrides, with onSuccess returning whether the
 * response was accepted. The requests themselves are made by
 * com.rallerel.common.util.MgqRestClient, which calls these on the main thread.
 */
package com.loopj.android.http;

public class AsyncHttpResponseHandler {

    /**
     * The library's constructor binds a Handler to the caller's Looper; this one binds nothing.
     */
    public AsyncHttpResponseHandler() {
    }

    /** Called before the request is sent. */
    public void onStart() {
    }

    /** Called last, after onSuccess or onFailure. */
    public void onFinish() {
    }

    /**
     * Called with the response body of a 2xx reply. Returns whether the response was accepted;
     * the client ignores the result.
     */
    public boolean onSuccess(String content) {
        return true;
    }

    /** Called when the request could not be made or the reply was not 2xx. */
    public void onFailure(Throwable error) {
    }
}
