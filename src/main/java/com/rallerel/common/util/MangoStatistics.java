/*
 * Posts usage events: a "start" event, and an "online" event at most once per five minutes. Each
 * event carries device fields that getBaseParam puts into the shared RequestParams while returning
 * the endpoint. params lives as long as the instance, so fields build up across calls. lasttime is
 * static, so the throttle spans all instances. The context must be an Activity, because the screen
 * size comes from its window manager.
 */
package com.rallerel.common.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.rallerel.pushmessage.PushService;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;

public class MangoStatistics {
    private static final String TAG = "MangoStatistics";
    // TV
    public final static String APP_ID_TV = "16";
    // MGQ
    public final static String APP_ID_MGQ = "19";
    /**
     * Flags for doGather; any value other than start or online sends nothing.
     */
    public final static int GATHER_START = 87;
    public final static int GATHER_ONLINE = 86;
    public final static int GATHER_ERROR = 85;
    private Context mContext;

    private HashMap<String, String> paramsMap = new HashMap<String, String>();
    private RequestParams params = new RequestParams();
    /**
     * Epoch seconds of the last event sent.
     */
    public static long lasttime;

    public MangoStatistics(Context context) {
        this.mContext = context;
    }

    public void doGather(int flag) {
        MgqDataHandler handler = new MgqDataHandler(mContext, false, false);
        String url = "";
        if (flag == GATHER_START) {
            params.put("m", "start");
            // Restarts the throttle, so an online event within five minutes of start is skipped.
            lasttime = System.currentTimeMillis() / 1000;
            url = getBaseParam();
            MgqRestClient.post(url, params, handler);
        }
        if (flag == GATHER_ONLINE) {
            long time = System.currentTimeMillis() / 1000;
            // Example: lasttime 1000 and time 1301 give 301 > 300, so it sends; at 1300 it does
            // not.
            if (time - lasttime > 5 * 60) {
                params.put("m", "online");
                lasttime = System.currentTimeMillis() / 1000;
                url = getBaseParam();
                MgqRestClient.post(url, params, handler);
            }
        } 
    }

    private String getBaseParam() {
        StringBuffer url = new StringBuffer();
        String userName = "";

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        String resolution = dm.widthPixels + "x" + dm.heightPixels;

        url.append("http://stats.example/yd.cgi");
        params.put("site_id", APP_ID_MGQ);
        params.put("g1", Build.MANUFACTURER);
        params.put("g2", "mobile");
        params.put("g3", Build.MODEL);
        params.put("g4", PushService.getDeviceId(mContext));
        params.put("g5", getAndroidSDKVersion());
        params.put("g6", "1.0");
        params.put("g7", PushService.getDeviceId(mContext));
        // userName is empty here, so g11 is sent as an empty string.
        if (userName == null || "".equalsIgnoreCase(userName)) {
            params.put("g11", "");
        } else {
            params.put("g11", userName);
        }
        if (resolution != null && !"".equalsIgnoreCase(resolution)) {
            params.put("g12", resolution);
        }
        return url.toString();
    }

    /**
     * Returns for example "Android_19"; a non-numeric SDK string gives "Android_0".
     */
    public String getAndroidSDKVersion() {
        String version = "Android_";
        int nSDKVersion = 0;
        try {
            nSDKVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        version += nSDKVersion;
        return version;
    }
}
