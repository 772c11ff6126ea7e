/*
 * Writes a bitmap to a PNG file; any failure along the way, from creating the folder to writing
 * the stream, is logged and returns null.
 */
package com.rallerel.common.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public class ImageTools {

	/**
	 * Saves bitmap as PNG to dirPath/photoName.png, creating the folder if needed. Returns the
	 * file, or null if it could not be written.
	 */
	public static File savePhotoToSDCard(Bitmap bitmap, String dirPath, String photoName) {
		try {
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, photoName + ".png");
			FileOutputStream out = new FileOutputStream(file);
			try {
				// PNG is lossless, so the quality of 100 is ignored; a failed compress deletes the
				// partial file.
				if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
					file.delete();
					return null;
				}
				out.flush();
			} finally {
				out.close();
			}
			return file;
		} catch (Exception e) {
			TLog.e("ImageTools", e.getMessage(), e);
			return null;
		}
	}
}
