/*
 * The public get and post only shape the request: get moves the parameters into the query string,
 * and post leaves them for the body. execute hops to the main thread for onStart, runs request on
 * a new worker thread, then hops back with the result. request opens the connection, adds stored
 * cookies, writes the body through encodeForm or writeMultipart, and reads the reply. The static
 * cookieManager is the only state shared between calls.
 */
package com.rallerel.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.rallerel.common.sys.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * The app's HTTP client. Each request runs on its own background thread; the handler's onStart,
 * then onSuccess (2xx, body as UTF-8) or onFailure, then onFinish run on the main thread.
 * Cookies the servers set are kept for the life of the process and sent back on later
 * requests, so the session survives between calls.
 */
public class MgqRestClient {

	private static final String TAG = "MgqRestClient";

	/**
	 * Kept in memory only, with the default policy of accepting cookies only from the server that
	 * set them.
	 */
	private static final CookieManager cookieManager = new CookieManager();

	/** The Context overloads are kept for callers; requests are never cancelled by context. */
	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler, Context context) {
		get(url, params, responseHandler);
	}

	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		if (params != null && !params.getUrlParams().isEmpty()) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + encodeForm(params.getUrlParams());
		}
		// params is passed along, but request reads it only for POST, so it is not sent a second
		// time.
		execute(url, "GET", params, responseHandler);
	}

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler, Context context) {
		post(url, params, responseHandler);
	}

	public static void post(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		execute(url, "POST", params, responseHandler);
	}

	private static void execute(final String url, final String method,
			final RequestParams params, final AsyncHttpResponseHandler handler) {
		// Bound to the main looper, so the callbacks reach the main thread whichever thread called
		// get or post.
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				// onStart runs before the worker starts, so it always comes before onSuccess or
				// onFailure.
				handler.onStart();
				Thread worker = new Thread(new Runnable() {

					@Override
					public void run() {
						String body = null;
						Throwable error = null;
						// Any Throwable, including a runtime error, ends in onFailure rather than
						// ending the worker uncaught.
						try {
							body = request(url, method, params);
						} catch (Throwable e) {
							TLog.e(TAG, method + " " + url + " failed: " + e.getMessage(), e);
							error = e;
						}
						final String response = body;
						final Throwable failure = error;
						mainHandler.post(new Runnable() {

							@Override
							public void run() {
								try {
									if (failure == null) {
										handler.onSuccess(response);
									} else {
										handler.onFailure(failure);
									}
								} finally {
									// onFinish runs even if onSuccess or onFailure throws.
									handler.onFinish();
								}
							}
						});
					}
				}, TAG);
				worker.setDaemon(true);
				worker.start();
			}
		});
	}

	/**
	 * Makes the request and returns the body of a 2xx reply; any other status is thrown as an
	 * IOException.
	 */
	private static String request(String url, String method, RequestParams params)
			throws Exception {
		// A malformed URL throws here and reaches the handler as onFailure.
		URL target = new URL(url);
		// Only scheme, host, port and path matter for choosing cookies.
		URI uri = new URI(target.getProtocol(), null, target.getHost(), target.getPort(),
				target.getPath(), null, null);
		HttpURLConnection conn = (HttpURLConnection) target.openConnection();
		try {
			conn.setConnectTimeout(Constants.HTTP_CONNECTION_TIMEOUT);
			conn.setReadTimeout(Constants.HTTP_SO_TIMEOUT);
			conn.setRequestMethod(method);
			// Cookies must be added before the request is sent, because headers cannot change once
			// the connection is made.
			for (Map.Entry<String, List<String>> entry : cookieManager.get(uri,
					conn.getRequestProperties()).entrySet()) {
				for (String value : entry.getValue()) {
					conn.addRequestProperty(entry.getKey(), value);
				}
			}

			if ("POST".equals(method)) {
				conn.setDoOutput(true);
				// Any file switches the whole body to multipart, text fields included.
				if (params != null && !params.getFileParams().isEmpty()) {
					writeMultipart(conn, params);
				} else {
					// Null params send an empty body with a Content-Length of 0.
					byte[] form = params == null ? new byte[0]
							: encodeForm(params.getUrlParams()).getBytes("UTF-8");
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					// The exact length lets the body stream out without being buffered first.
					conn.setFixedLengthStreamingMode(form.length);
					OutputStream out = conn.getOutputStream();
					out.write(form);
					out.close();
				}
			}

			int status = conn.getResponseCode();
			// Stored before the status check, so cookies from error replies are kept too.
			cookieManager.put(uri, conn.getHeaderFields());
			// For example, a 404 becomes an IOException reading "HTTP 404" plus the server's
			// message, which is delivered to onFailure.
			if (status < 200 || status >= 300) {
				throw new IOException("HTTP " + status + " " + conn.getResponseMessage());
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, len);
				}
				// Decoded as UTF-8 whatever charset the reply declares.
				return new String(bytes.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Joins the fields as key=value pairs separated by '&', both sides URL-encoded, in map order:
	 * {page=2, q=a b} gives "page=2&q=a+b", and an empty map gives "".
	 */
	private static String encodeForm(Map<String, String> fields) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : fields.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			// UTF-8 is always supported, so the checked exception is only rethrown unchecked.
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	/** Sends the text fields and files as multipart/form-data, text in UTF-8. */
	private static void writeMultipart(HttpURLConnection conn, RequestParams params)
			throws IOException {
		// The timestamp makes the boundary differ per request; by multipart rules it must not
		// appear inside any part.
		String boundary = "----MgqBoundary" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// Chunked mode with 0 uses the default chunk size, since the total length with files is
		// not computed in advance.
		conn.setChunkedStreamingMode(0);
		OutputStream out = conn.getOutputStream();
		for (Map.Entry<String, String> entry : params.getUrlParams().entrySet()) {
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
					+ entry.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> entry : params.getFileParams().entrySet()) {
			File file = entry.getValue();
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			// Each part ends with CRLF before the next delimiter, and the final delimiter adds
			// "--".
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}
}
