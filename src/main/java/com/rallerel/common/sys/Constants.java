/*
 * Shared numbers for the HTTP client and for paging: MgqRestClient applies both timeouts to every
 * connection it opens.
 */
package com.rallerel.common.sys;

public class Constants {

	/** Connect timeout in milliseconds. */
	public static final int HTTP_CONNECTION_TIMEOUT = 10 * 1000;

	/** Read timeout in milliseconds. */
	public static final int HTTP_SO_TIMEOUT = 20 * 1000;

	/** Items asked for per page (sent as pagesize); a shorter page is the last one. */
	public static final int PASE_SIZE = 15;

	/** Client version sent with follow, unfollow and remind requests. */
	public static final String VERSION = "1.0.1";
}
