/*
 * File helpers used through an instance, though they keep no state. write2SDFromInput streams the
 * input into a new file in 4 KB chunks, so memory use stays the same whatever the input size.
 */
package com.rallerel.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	public boolean isFileExist(String fullPath) {
		return new File(fullPath).exists();
	}

	/**
	 * Writes input to path + fileName (path ends with a separator), creating the folder if
	 * needed. Returns the file, or null if writing failed.
	 */
	public File write2SDFromInput(String path, String fileName, InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			// The result of mkdirs is ignored; if the folder cannot be made, opening the stream
			// throws and the method returns null.
			new File(path).mkdirs();
			file = new File(path + fileName);
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4 * 1024];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		} finally {
			try {
				if (output != null) {
					output.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}
}
