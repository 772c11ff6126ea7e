/*
 * Collects stateless helpers and small preference-backed flags: stream copying, email and phone
 * checks, second counts turned into countdown or timestamp text, chunked RSA encryption with a
 * certificate's public key, bitmap-to-PNG bytes, and a request that stores a trimmed public key
 * under RSAPBK in USERDATA. The flag methods each use their own preferences file. saveTime and
 * getTime share TIMER to drive a 50-second countdown, while getStartFlag, getMainTipsFlag and
 * getNewsTipsFlag each report true on their first call and then store 1 so later calls report
 * false.
 */
package com.rallerel.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.rallerel.common.sys.SysConst;
import com.rallerel.wyl.vo.Area;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public class Utils implements SysConst {

	/**
	 * Passed to Cipher.getInstance by encryptByPublicKey; PKCS#1 padding makes each plaintext
	 * chunk smaller than the key size, which is why input is split into MAX_ENCRYPT_BLOCK pieces.
	 */
	public static final String KEY_ALGORITHM = "RSA/ECB/PKCS1Padding";

	private static final int MAX_ENCRYPT_BLOCK = 117;

	public static final String RESPONSE_METHOD = "method";
	public static final String RESPONSE_CONTENT = "content";
	public static final String RESPONSE_ERRCODE = "errcode";

	public static final String ACTION_RESPONSE = "bccsclient.action.RESPONSE";
	public static final String ACTION_SHOW_MESSAGE = "bccsclient.action.SHOW_MESSAGE";
	public static final String EXTRA_MESSAGE = "message";

	  protected static final String ACTION_LOGIN = "com.baidu.pushdemo.action.LOGIN";
	  public static final String ACTION_MESSAGE = "com.baiud.pushdemo.action.MESSAGE";
	  protected static final String EXTRA_ACCESS_TOKEN = "access_token";


	/**
	 * Copies in 1024-byte reads until read returns -1, writing exactly the count read each time;
	 * neither stream is flushed or closed here. Any exception is rethrown as
	 * IllegalStateException, and by then the output may already hold part of the data.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		final int buffer_size = 1024;
		try {
			byte[] bytes = new byte[buffer_size];
			while (true) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
			throw new IllegalStateException("copy failed", ex);
		}
	}

	public static boolean isEmail(String str) {
		Pattern pattern = Pattern.compile(
				"^[a-z0-9A-Z](?:[-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$",
				Pattern.CASE_INSENSITIVE);
		return pattern.matcher(str).matches();
	}

	/**
	 * matches() requires the whole string to fit, so only exactly eleven digits starting with 1
	 * pass: 10000000000 passes, while a ten-digit string or one with a leading + fails.
	 */
	public static boolean isCellphone(String str) {
		Pattern pattern = Pattern.compile("1[0-9]{10}");
		return pattern.matcher(str).matches();
	}

	/**
	 * More than 86400 seconds shows whole days only, e.g. 90000 gives 1 day; zero or negative
	 * gives the expired text; anything else gives zero-padded hours, minutes and seconds after the
	 * prefix, so 3725 gives 01:02:05 and exactly 86400 gives 24:00:00.
	 */
	public static String convert(long second) {
		String s = "";
		if (second > 60 * 60 * 24) {
			int day = (int) (second / (60 * 60 * 24));
			s = "  剩余" + day + "天";
		} else if (second <= 0) {
			s = "已经过期";
		} else {
			int sec = (int) (second % (60));
			int minute = (int) (second / 60l % (60));
			int hour = (int) (second / (60l * 60l));

			String sh = "";
			String sd = "";
			String ss = "";
			if (hour > 9) {
				sh = "" + hour;
			} else {
				sh = "0" + hour;
			}

			if (minute > 9) {
				sd = "" + minute;
			} else {
				sd = "0" + minute;
			}

			if (sec > 9) {
				ss = "" + sec;
			} else {
				ss = "0" + sec;
			}
			s = "  剩余" + sh+":"+sd+":"+ss;
		}

		return s;

	}

	/**
	 * The argument is seconds since the epoch, multiplied by 1000 in long arithmetic for Date's
	 * milliseconds, and formatted in the device's default time zone on a 24-hour clock.
	 */
	public static String toTime(long second){
		Date date = new Date(1000*second);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(date);
	}

	/**
	 * Same thresholds as convert but without the prefix text: over 86400 seconds gives whole days
	 * plus the day suffix, zero or negative gives 00:00:00, otherwise HH:MM:SS, so 59 gives
	 * 00:00:59.
	 */
	public static String convertSFM(long second) {
		String s = "";
		if (second > 60 * 60 * 24) {
			int day = (int) (second / (60 * 60 * 24));
			s = day + "天";
		} else if (second <= 0) {
			s = "00:00:00";
		} else {
			int sec = (int) (second % (60));
			int minute = (int) (second / 60l % (60));
			int hour = (int) (second / (60l * 60l));

			String sh = "";
			String sd = "";
			String ss = "";
			if (sec < 10) {
				ss = "0" + sec;
			} else {
				ss = sec+"";
			}

			if (minute < 10) {
				sd = "0" + minute;
			} else {
				sd = ""+minute;
			}

			if (hour < 10) {
				sh = "0" + hour;
			} else {
				sh = hour+"";
			}

			s = sh +":"+sd+":"+ss;
		}

		return s;
	}

	// 证书响应中需要去掉的头部和尾部长度
	private static int head = 27;

	/**
	 * getRSAKey drops head characters from the start of the response and then this many from the
	 * end, so a 100-character response keeps its characters 27 to 74.
	 */
	private static int end = 25;

	/**
	 * 用X.509证书中的公钥分段RSA加密
	 *
	 * @param data
	 *            待加密数据
	 * @param publicKey
	 *            Base64编码的证书
	 * @return 加密后的数据
	 * @throws Exception
	 */
	public static byte[] encryptByPublicKey(byte[] data, String publicKey) throws Exception {
		 // publicKey is a Base64-encoded X.509 certificate rather than a bare key, and only the
		 // certificate's public key is used.
		 byte[]  keyBytes = Base64.decode(publicKey);

		 ByteArrayInputStream bins = new ByteArrayInputStream(keyBytes);
		 BufferedInputStream bis = new BufferedInputStream(bins);
		 CertificateFactory cf = CertificateFactory.getInstance("X.509");
		 Certificate cert = cf.generateCertificate(bis);
		 PublicKey publicK = cert.getPublicKey();

		 // 对数据加密
		 Cipher cipher = Cipher.getInstance(KEY_ALGORITHM);
		 cipher.init(Cipher.ENCRYPT_MODE, publicK);
		 int inputLen = data.length;
		 ByteArrayOutputStream out = new ByteArrayOutputStream();
		 int offSet = 0;
		 byte[] cache;
		 int i = 0;
		 // 对数据分段加密
		 while (inputLen - offSet > 0) {
		 // Each pass encrypts at most MAX_ENCRYPT_BLOCK bytes with its own doFinal, which leaves
		 // the cipher ready for the next chunk. So 250 bytes go out as 117, 117 and 16, and the
		 // result is the three ciphertext blocks concatenated in order. Empty data skips the loop
		 // and returns an empty array.
		 if (inputLen - offSet > MAX_ENCRYPT_BLOCK) {
		 cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
		 } else {
		 cache = cipher.doFinal(data, offSet, inputLen - offSet);
		 }
		 out.write(cache, 0, cache.length);
		 i++;
		 // The offset is recomputed from the chunk count rather than by adding cache.length,
		 // because ciphertext blocks are longer than the plaintext chunks.
		 offSet = i * MAX_ENCRYPT_BLOCK;
		 }
		 byte[] encryptedData = out.toByteArray();
		 out.close();
		 return encryptedData;
	}

	/**
	 * Always starts with '&' so it can follow an existing query; the manufacturer is not
	 * URL-encoded, and any failure reading the version name falls back to 2.3.
	 */
	public static String getOSAndManufacturer(Context ctx) {
		StringBuffer buf = new StringBuffer();
		buf.append("&os=Android");
		// 手机型号
		buf.append("&phone_type=");
		buf.append(android.os.Build.MANUFACTURER);
		// 版本
		buf.append("&version=");
		try {
			String pkName = ctx.getPackageName();
			buf.append(ctx.getPackageManager().getPackageInfo(pkName,
					0).versionName);
		} catch (Exception e) {
			buf.append("2.3");
		}
		return buf.toString();
	}

	@Deprecated
	public static void getRSAKey(final Context ctx) {
		// onSuccess returns true only when the parent check passes and a non-empty response has
		// been trimmed and stored. A response shorter than head plus end makes substring throw,
		// which is caught and leaves success false and RSAPBK unchanged.
		MgqDataHandler ahrHandler = new MgqDataHandler(ctx, true, false) {
			@Override
			public boolean onSuccess(String res) {
				boolean success = false;
				if (super.onSuccess(res)) {
					TLog.d("MgqDataHandler", "res=" + res);
					if (res != null) {
						try {
							if (res.length() > 0) {

								String s = res.substring(head);

								String key = s.substring(0, s.length() - end);
								// Newlines are stripped only after slicing, so head and end count
								// them as characters of the raw response.
								key = key.replaceAll("\n", "");
								key = key.trim();

								SharedPreferences.Editor sharedata = ctx
										.getSharedPreferences("USERDATA", Context.MODE_PRIVATE)
										.edit();
								sharedata.putString("RSAPBK", key);
								sharedata.commit();

								success = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				return success;
			}
		};

		// This only starts the request; the key is stored later in the handler callback, so RSAPBK
		// may still be unset when this method returns.
		MgqRestClient.get("https://api.service.example/account/getcertificate", null, ahrHandler);
	}

	/**
	 * Returns a fresh, unfilled Area on every call.
	 */
	public static Area getAreaData() {
		return new Area();
	}

	/**
	 * Sets EXTRAFLAG, which getTime requires before it reports any remaining time.
	 */
	public static void saveTime(Context ctx) {
		long clickStamp = System.currentTimeMillis();
		SharedPreferences.Editor sharedata = ctx
				.getSharedPreferences("TIMER", Context.MODE_PRIVATE).edit();
		sharedata.putLong("EXTRATIME", clickStamp);
		sharedata.putBoolean("EXTRAFLAG", true);
		sharedata.commit();
	}

	/**
	 * Returns seconds left in a 50-second window after saveTime, rounded down in elapsed whole
	 * seconds: 12300 ms after saving gives 50 - 12 = 38. Before any saveTime it returns 0.
	 */
	public static int getTime(Context ctx) {
		int remain = 0;
		long clickStamp = System.currentTimeMillis();

		SharedPreferences settings = ctx.getSharedPreferences("TIMER", Context.MODE_PRIVATE);
		long recordStamp = settings.getLong("EXTRATIME", 0);
		boolean flag = settings.getBoolean("EXTRAFLAG", false);

		if (flag) {
			if (recordStamp == 0) {
				remain = 50;
			} else {
				long time = clickStamp - recordStamp;
				TLog.d("----", "time=" + time);
				// A gap of 50 seconds or more, or a non-positive gap after the clock moves back,
				// leaves remain at 0.
				if (time < 50000 && time > 0) {
					remain = 50 - (int) (time / 1000);
				}
			}
		}
		return remain;
	}

	/**
	 * Reads the counter before writing it, so the very first call still sees 0 and returns true
	 * while storing 1 for every later call.
	 */
	public static boolean getStartFlag(Context ctx) {
		boolean firstStart = false;
		SharedPreferences settings = ctx.getSharedPreferences("STARTTIME", Context.MODE_PRIVATE);
		int times = settings.getInt("STARTTIME", 0);

		if (times == 0) {
			setStartFlag(ctx);
		}

		if (times == 0) {
			firstStart = true;
		}
		return firstStart;
	}

	/**
	 * Same one-shot pattern as getStartFlag with its own MAINSTARTTIME file, so this tip is
	 * tracked apart from the others.
	 */
	public static boolean getMainTipsFlag(Context ctx) {
		boolean firstStart = true;
		SharedPreferences settings = ctx.getSharedPreferences("MAINSTARTTIME", Context.MODE_PRIVATE);
		int times = settings.getInt("MAINSTARTTIME", 0);
		if (times == 0) {
			SharedPreferences.Editor sharedata = ctx
					.getSharedPreferences("MAINSTARTTIME", Context.MODE_PRIVATE).edit();
			sharedata.putInt("MAINSTARTTIME", 1);
			sharedata.commit();
		}

		if (times == 0) {
			firstStart = true;
		} else {
			firstStart = false;
		}
		return firstStart;
	}

	/**
	 * Uses the NEWSSTARTTIME file; the shown code never resets this counter, so true comes back
	 * only on the first call.
	 */
	public static boolean getNewsTipsFlag(Context ctx) {
		boolean firstStart = true;
		SharedPreferences settings = ctx.getSharedPreferences("NEWSSTARTTIME", Context.MODE_PRIVATE);
		int times = settings.getInt("NEWSSTARTTIME", 0);
		if (times == 0) {
			SharedPreferences.Editor sharedata = ctx
					.getSharedPreferences("NEWSSTARTTIME", Context.MODE_PRIVATE).edit();
			sharedata.putInt("NEWSSTARTTIME", 1);
			sharedata.commit();
		}

		if (times == 0) {
			firstStart = true;
		} else {
			firstStart = false;
		}
		return firstStart;
	}

	private static void setStartFlag(Context ctx) {
		SharedPreferences.Editor sharedata = ctx
				.getSharedPreferences("STARTTIME", Context.MODE_PRIVATE).edit();
		sharedata.putInt("STARTTIME", 1);
		sharedata.commit();
	}

	/**
	 * PNG is lossless, so the quality argument has no effect on the output. With needRecycle the
	 * bitmap is recycled right after compressing and must not be drawn or reused by the caller.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp,
			final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

}
