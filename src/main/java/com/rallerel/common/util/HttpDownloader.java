/*
 * Fetches a URL's text or saves its body to a file through HttpURLConnection, catching exceptions
 * instead of throwing them. download returns the body with its lines joined. downFile returns 1 if
 * the target exists, 0 after writing, or -1 on failure. It gets its stream from
 * getInputStreamFromURL and writes it with FileUtils. Each call replaces the shared url field.
 */
package com.rallerel.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader {
    /**
     * Holds the last URL parsed by any method on this instance.
     */
    private URL url = null;

    public String download(String urlStr) {
        StringBuffer sb = new StringBuffer();
        String line = null;
        BufferedReader inReader = null;
        try {
            url = new URL(urlStr);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
            inReader = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
            while ((line = inReader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inReader != null) {
                    inReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Empty when the connection fails, and partial when a read fails midway.
        return sb.toString();
    }

    public int downFile(String urlStr, String path, String fileName) {
        TLog.d("ywb", "url=" + urlStr + ",path=" + path + ",fileName=" + fileName);
        InputStream inputStream = null;
        try {
            FileUtils fileUtils = new FileUtils();
            // Checks path and fileName joined as-is, e.g. "/sd/dir/" + "a.apk".
            if (fileUtils.isFileExist(path + fileName)) {
                return 1;
            } else {
                inputStream = getInputStreamFromURL(urlStr);
                File resultFile = fileUtils.write2SDFromInput(path, fileName, inputStream);
                // A null result from FileUtils counts as a failed write.
                if (resultFile == null) {
                    return -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Returns null on a malformed URL or an I/O error; the caller must close the stream.
     */
    public InputStream getInputStreamFromURL(String urlStr) {
        HttpURLConnection urlConn = null;
        InputStream inputStream = null;
        try {
            url = new URL(urlStr);
            urlConn = (HttpURLConnection) url.openConnection();
            inputStream = urlConn.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

}
