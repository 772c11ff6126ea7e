/*
 * Keeps the signed-in user's profile in the private USERDATA preferences file and builds the
 * common parameters sent with network requests. saveUser writes every profile field, getUser reads
 * them back into a new UserInfo with empty-string or zero defaults, and clean overwrites them with
 * those same defaults, so a cleared store and a never-written one read alike. The ticket stored by
 * saveUser is what getTicket, getParams and getParamsPost later attach to requests. Push settings
 * live in two places: a boolean in the separate PUSH file and an int under EXTRASYSPUSH inside
 * USERDATA.
 */
package com.rallerel.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.rallerel.common.sys.SysConst;
import com.rallerel.wyl.vo.UserInfo;
import com.loopj.android.http.RequestParams;

import java.net.URLEncoder;

public class UserUtils implements SysConst {

	/**
	 * Writes defaults instead of removing keys; the values match the fallbacks getUser uses, and
	 * EXTRASYSPUSH goes back to 1 like the getSysPushFlag default. Other USERDATA keys, such as
	 * the RSAPBK entry written by Utils.getRSAKey, are left alone.
	 */
	public static void clean(Context ctx) {
		SharedPreferences.Editor sharedata = ctx.getSharedPreferences("USERDATA", Context.MODE_PRIVATE).edit();

		sharedata.putString("EXTRAPASSWORD", "");
		sharedata.putString("EXTRAUSERNAME", "");
		sharedata.putString("EXTRANICKNAME", "");
		sharedata.putString("EXTRATICKET", "");
		sharedata.putInt("EXTRAUID", 0);
		sharedata.putString("EXTRAAVATARS", "");
		sharedata.putString("EXTRAAVATARM", "");
		sharedata.putString("EXTRAAVATARH", "");
		sharedata.putString("EXTRABG", "");
		sharedata.putString("EXTRAPROVINCE", "");
		sharedata.putInt("EXTRAPROVINCEID", 0);
		sharedata.putString("EXTRACITY", "");
		sharedata.putInt("EXTRACITYID", 0);
		sharedata.putInt("EXTRACONSTELLATION", 0);
		sharedata.putInt("EXTRASYSPUSH", 1);
		sharedata.putInt("EXTRAGENDER", 0);
		sharedata.putInt("EXTRAEXPIRE", 0);

		// commit blocks until the file is written, so the reset is on disk before this method
		// returns.
		sharedata.commit();
	}

	public static String getNickname(Context ctx) {
		SharedPreferences settings = ctx
				.getSharedPreferences("USERDATA", Context.MODE_PRIVATE);
		return settings.getString("EXTRANICKNAME", "");
	}

	/**
	 * Returns an empty string when no user has been saved or after clean.
	 */
	public static String getTicket(Context ctx) {
		SharedPreferences settings = ctx
				.getSharedPreferences("USERDATA", Context.MODE_PRIVATE);
		return settings.getString("EXTRATICKET", "");
	}

	/**
	 * Builds a query string without its leading separator; getParamsAppended and getParamsStarted
	 * add '&' or '?'. With ticket abc, manufacturer "A B" and version 2.0 it yields
	 * ticket=abc&os=Android&phone_type=A+B&version=2.0; without the ticket it starts at
	 * os=Android. Only phone_type is URL-encoded here.
	 */
	private static String getParams(Context ctx, boolean isWithTicket) {
		StringBuffer buf = new StringBuffer();
		SharedPreferences settings = ctx
				.getSharedPreferences("USERDATA", Context.MODE_PRIVATE);

		if (isWithTicket) {
			// After clean the stored ticket is empty, so the string carries ticket= with no value.
			buf.append("ticket=" + settings.getString("EXTRATICKET", ""));
			buf.append("&os=Android");
		} else {
			buf.append("os=Android");
		}

		// 手机型号
		buf.append("&phone_type=" + URLEncoder.encode(android.os.Build.MANUFACTURER));

		// 直接从AndroidManifest读取版本名称
		String versionName = "1.0.0";

		// The preset version name stays in use when the lookup throws NameNotFoundException, which
		// the empty catch absorbs.
		String pkName = ctx.getPackageName();
		try {
			versionName = ctx.getPackageManager().getPackageInfo(
					pkName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		buf.append("&version=" + versionName);
		return buf.toString();
	}

	/**
	 * Use when the URL already has a query, e.g. appending &os=Android&phone_type=... after ?id=5.
	 */
	public static String getParamsAppended(Context ctx, boolean isWithTicket) {
		return "&" + getParams(ctx, isWithTicket);
	}

	/**
	 * Use for a URL with no query yet; the first pair is ticket= when isWithTicket, otherwise
	 * os=Android.
	 */
	public static String getParamsStarted(Context ctx, boolean isWithTicket) {
		return "?" + getParams(ctx, isWithTicket);
	}

	/**
	 * Overwrites every profile key in one commit, so fields from a previous user never survive.
	 * Under Android's editor contract a null string value acts as a remove, and getUser then reads
	 * that field back as an empty string.
	 */
	public static void saveUser(UserInfo user, Context ctx) {
		SharedPreferences.Editor sharedata = ctx
				.getSharedPreferences("USERDATA", Context.MODE_PRIVATE).edit();

		sharedata.putString("EXTRAPASSWORD", user.getPassword());
		sharedata.putString("EXTRAUSERNAME", user.getAccount());
		sharedata.putString("EXTRANICKNAME", user.getNickname());
		sharedata.putString("EXTRATICKET", user.getTicket());
		sharedata.putInt("EXTRAUID", user.getUid());
		sharedata.putString("EXTRAAVATARS", user.getAvatar_s());
		sharedata.putString("EXTRAAVATARM", user.getAvatar_m());
		sharedata.putString("EXTRAAVATARH", user.getAvatar_h());
		sharedata.putString("EXTRABG", user.getPhone_bg_image());
		sharedata.putString("EXTRAPROVINCE", user.getProvince());
		sharedata.putInt("EXTRAPROVINCEID", user.getProvince_id());
		sharedata.putString("EXTRACITY", user.getCity());
		sharedata.putInt("EXTRACITYID", user.getCity_id());
		sharedata.putInt("EXTRASYSPUSH", user.getSystem_remind());
		sharedata.putInt("EXTRACONSTELLATION", user.getConstellation());
		sharedata.putInt("EXTRAGENDER", user.getGender());
		sharedata.putInt("EXTRAEXPIRE", user.getExpire());

		sharedata.commit();
	}

	/**
	 * The push switch lives in its own PUSH file, so clean does not reset it; getPushFlag reports
	 * true until this is first called.
	 */
	public static void savePushFlag(boolean flag, Context ctx) {
		SharedPreferences.Editor sharedata = ctx
				.getSharedPreferences("PUSH", Context.MODE_PRIVATE).edit();
		sharedata.putBoolean("EXTRAPUSH", flag);
		sharedata.commit();
	}

	public static boolean getPushFlag(Context ctx) {
		SharedPreferences settings = ctx
				.getSharedPreferences("PUSH", Context.MODE_PRIVATE);
		return settings.getBoolean("EXTRAPUSH", true);
	}

	/**
	 * Adds os, phone_type, an optional ticket and version to the given RequestParams, or to a new
	 * one when params is null, and returns that same object, so the caller's instance is changed
	 * in place.
	 */
	public static RequestParams getParamsPost(Context ctx, RequestParams params, boolean isWithTicket){
		RequestParams paramsRtn;
		if (params != null) {
			paramsRtn = params;
		} else {
			paramsRtn = new RequestParams();
		}

		paramsRtn.put("os", "Android");

		paramsRtn.put("phone_type", android.os.Build.MANUFACTURER);

		// 执行ticket参数
		if (isWithTicket) {
			// 获取userdata
			SharedPreferences settings = ctx
					.getSharedPreferences("USERDATA", Context.MODE_PRIVATE);
			paramsRtn.put("ticket", settings.getString("EXTRATICKET", ""));
		}

		// 直接从AndroidManifest读取版本名称
		String versionName = "2.3.1";

		// When the package lookup fails, the preset version name above is sent instead.
		String pkName = ctx.getPackageName();
		try {
			versionName = ctx.getPackageManager().getPackageInfo(
					pkName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		paramsRtn.put("version", versionName);

		return paramsRtn;
	}

	/**
	 * Always returns a new UserInfo, never null; with nothing saved, strings are empty, ids are 0
	 * and system_remind is 1, so an empty ticket or zero uid is what marks the absence of a saved
	 * user.
	 */
	public static UserInfo getUser(Context ctx) {
		UserInfo user = new UserInfo();
		SharedPreferences sharedata = ctx.getSharedPreferences(
				"USERDATA", Context.MODE_PRIVATE);
		user.setPassword(sharedata.getString("EXTRAPASSWORD", ""));
		user.setAccount(sharedata.getString("EXTRAUSERNAME", ""));
		user.setNickname(sharedata.getString("EXTRANICKNAME", ""));
		user.setTicket(sharedata.getString("EXTRATICKET", ""));
		user.setUid(sharedata.getInt("EXTRAUID", 0));
		user.setAvatar_s(sharedata.getString("EXTRAAVATARS", ""));
		user.setAvatar_m(sharedata.getString("EXTRAAVATARM", ""));
		user.setAvatar_h(sharedata.getString("EXTRAAVATARH", ""));
		user.setPhone_bg_image(sharedata.getString("EXTRABG", ""));
		user.setProvince(sharedata.getString("EXTRAPROVINCE", ""));
		user.setProvince_id(sharedata.getInt("EXTRAPROVINCEID", 0));
		user.setCity(sharedata.getString("EXTRACITY", ""));
		user.setCity_id(sharedata.getInt("EXTRACITYID", 0));
		user.setSystem_remind(sharedata.getInt("EXTRASYSPUSH", 1));
		user.setConstellation(sharedata.getInt("EXTRACONSTELLATION", 0));
		user.setGender(sharedata.getInt("EXTRAGENDER", 0));
		user.setExpire(sharedata.getInt("EXTRAEXPIRE", 0));

		return user;
	}

	/**
	 * Writes the same key that saveUser and getUser use for system_remind, so the next saveUser
	 * overwrites this value and clean resets it to 1.
	 */
	public static void saveSysPushFlag(int flag, Context ctx) {
		SharedPreferences.Editor sharedata = ctx
				.getSharedPreferences("USERDATA", Context.MODE_PRIVATE).edit();
		sharedata.putInt("EXTRASYSPUSH", flag);
		sharedata.commit();
	}

	public static int getSysPushFlag(Context ctx) {
		SharedPreferences settings = ctx
				.getSharedPreferences("USERDATA", Context.MODE_PRIVATE);
		return settings.getInt("EXTRASYSPUSH", 1);
	}

	/**
	 * Ids 1 through 12 map to the sign names in the order listed, starting with Capricorn; any
	 * other id, including the 0 that clean and getUser use as the EXTRACONSTELLATION default,
	 * yields an empty string.
	 */
	public static String getConstellation(int id) {
		String constellation = "";
		switch (id) {
		case 1:
			constellation = "摩羯座";
			break;
		case 2:
			constellation = "水瓶座";
			break;
		case 3:
			constellation = "双鱼座";
			break;
		case 4:
			constellation = "白羊座";
			break;
		case 5:
			constellation = "金牛座";
			break;
		case 6:
			constellation = "双子座";
			break;
		case 7:
			constellation = "巨蟹座";
			break;
		case 8:
			constellation = "狮子座";
			break;
		case 9:
			constellation = "处女座";
			break;
		case 10:
			constellation = "天秤座";
			break;
		case 11:
			constellation = "天蝎座";
			break;
		case 12:
			constellation = "射手座";
			break;
		default:
			break;
		}

		return constellation;
	}
	
	/**
	 * Returns null when either argument is null, the package lookup fails, the application has no
	 * meta-data, or the key is missing; Bundle.getString also returns null for a value stored as
	 * another type, so a numeric meta-data entry comes back null too.
	 */
	public static String getMetaValue(Context context, String metaKey) {
        Bundle metaData = null;
        String apiKey = null;
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context
                .getPackageManager()
                .getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA
                );
            if (null != ai) {
                metaData = ai.metaData;
            }
            if (null != metaData) {
                apiKey = metaData.getString(metaKey);
            }
        } catch (PackageManager.NameNotFoundException e) {

        }
        return apiKey;
    }
}
