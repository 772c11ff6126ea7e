package com.rallerel.common.sys;

import android.os.Environment;

/**
 * Constants shared by the classes that implement this interface.
 */
public interface SysConst {

	/**
	 * The app's cache folder, one level under external storage and without a trailing slash,
	 * because callers create it with mkdir() and append "/name" themselves.
	 */
	String CACHE_FILE_PATH = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/dingding";
}
