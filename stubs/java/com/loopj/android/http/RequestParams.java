/*
 * Stand-in for android-async-http's RequestParams (com.loopj.android.http), written for this
 * project: only the members its code calls. The published library cannot be used because its
 * response handler declares a void onSuccess(String).
 */
package com.loopj.android.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields and files of one request. A later put of the same key replaces the earlier value.
 */
public class RequestParams {

    /**
     * The library keeps these in ConcurrentHashMaps with no set order; these keep put order.
     */
    private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public RequestParams() {
    }

    /** A null value is not sent. */
    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    /** Adds a file to send as a multipart upload; it must exist. */
    public void put(String key, File file) throws FileNotFoundException {
        if (file == null || !file.exists()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        if (key != null) {
            fileParams.put(key, file);
        }
    }

    /** The text fields, in the order they were put (read by MgqRestClient). */
    public Map<String, String> getUrlParams() {
        return urlParams;
    }

    /** The files, in the order they were put (read by MgqRestClient). */
    public Map<String, File> getFileParams() {
        return fileParams;
    }
}
