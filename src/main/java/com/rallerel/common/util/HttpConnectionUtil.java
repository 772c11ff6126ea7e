/*
 * Performs HTTP GET or POST requests with Apache HttpClient and hands the body to an
 * HttpConnectionCallback; it can also stream a URL into a file. The async variants only wrap the
 * synchronous path in a new thread. A static cookie store is shared by all instances: each request
 * that gets a response saves the client's cookies into it, and the next request starts with them,
 * so session cookies carry over between calls. getRequest turns the parameter map into a form body
 * for POST or a query string for GET.
 */
package com.rallerel.common.util;

import com.rallerel.common.sys.Constants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpConnectionUtil {

    public enum HttpMethod {
        GET, POST;
    }

    /**
     * Read before each request and replaced after each one that gets a response.
     */
    private static CookieStore cookieStore;

    /**
     * Same as the map version with no parameters.
     */
    public void asyncConnect(final String url, HttpMethod method, final HttpConnectionCallback callback) {
        asyncConnect(url, null, method, callback);
    }

    public void syncConnect(final String url, HttpMethod method, final HttpConnectionCallback callback) {
        syncConnect(url, null, method, callback);
    }

    public void asyncConnect(final String url, final Map<String, String> params, final HttpMethod method,
            final HttpConnectionCallback callback) {
        // The request runs on a thread of its own, and so does the callback.
        Runnable task = new Runnable() {

            public void run() {
                syncConnect(url, params, method, callback);
            }
        };
        // The caller returns at once; the callback later runs on this worker thread.
        new Thread(task).start();
    }

    /**
     * Copies the body to fileName in 4096-byte chunks, truncating any existing file, then calls
     * the callback with "OK"; an IOException propagates and the callback is skipped.
     */
    public void downloadFile(String fileUrl, String fileName, HttpConnectionCallback callback) throws IOException {
        URL url = new URL(fileUrl);
        URLConnection conn = url.openConnection();
        conn.connect();
        InputStream in = conn.getInputStream();
        File file = new File(fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        out.flush();
        out.close();
        in.close();
        callback.execute("OK");
    }

    /**
     * Makes at most three attempts; only a caught exception causes a retry, and any response, even
     * a non-200 one, ends the loop. Example: a timeout, then a 404, gives the callback null after
     * two attempts.
     */
    public void syncConnect(final String url, final Map<String, String> params, final HttpMethod method,
            final HttpConnectionCallback callback) {
        String json = null;
        int connectTryTimes = 0;
        while (connectTryTimes < 3) {
            connectTryTimes++;
            BufferedReader in = null;
            try {
                HttpParams httpparams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpparams, Constants.HTTP_CONNECTION_TIMEOUT);
                HttpConnectionParams.setSoTimeout(httpparams, Constants.HTTP_SO_TIMEOUT);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpparams);
                // Each attempt builds a new client, so cookies persist only through this static
                // store.
                if (cookieStore != null) {
                    httpClient.setCookieStore(cookieStore);
                }
                HttpUriRequest request = getRequest(url, params, method);
                HttpResponse response = httpClient.execute(request);
                // Bodies of non-200 responses are not read, leaving json null.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                    String line = "";
                    StringBuilder sb = new StringBuilder();
                    // readLine drops line terminators, so multi-line bodies are joined without
                    // newlines.
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                    json = sb.toString();
                }
                // Exits the loop, because the count is now above the limit of three.
                connectTryTimes = 100;
                cookieStore = httpClient.getCookieStore();
            } catch (ClientProtocolException e) {
                TLog.e("HttpConnectionUtil", e.getMessage(), e);
            } catch (ConnectTimeoutException e) {
                TLog.e("HttpConnectionUtil", e.getMessage(), e);
            } catch (IOException e) {
                e.printStackTrace();
                TLog.e("HttpConnectionUtil", e.getMessage(), e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        // Called once, on the calling thread, with null when all attempts failed or the status was
        // not 200.
        callback.execute(json);
    }

    public void syncConnect(final String url, final Map<String, String> params, final String filePath,
            final HttpConnectionCallback callback) {
    }

    private HttpUriRequest getRequest(String url, Map<String, String> params, HttpMethod method) {
        HttpUriRequest request = null;
        if (method.equals(HttpMethod.POST)) {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            if (params != null) {
                for (String key : params.keySet()) {
                    nameValuePairs.add(new BasicNameValuePair(key, params.get(key)));
                }
            }
            try {
                UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(nameValuePairs);
                HttpPost httpPost = new HttpPost(url);
                request = httpPost;
                httpPost.setEntity(postEntity);
            } catch (UnsupportedEncodingException e) {
                // Wraps the checked exception so getRequest needs no throws clause.
                throw new RuntimeException(e.getMessage(), e);
            }
        } else {
            if (url.indexOf("?") < 0) {
                url += "?";
            }
            if (params != null) {
                for (String key : params.keySet()) {
                    url += "&" + key + "=" + URLEncoder.encode(params.get(key));
                }
            }
            request = new HttpGet(url);
        }
        return request;
    }

    public static CookieStore getCookieStore() {
        return cookieStore;
    }

    public static void setCookieStore(CookieStore cookieStore) {
        HttpConnectionUtil.cookieStore = cookieStore;
    }

}
