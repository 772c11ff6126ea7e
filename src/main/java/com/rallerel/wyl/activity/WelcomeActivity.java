/*
 * Launch screen that decides where the app starts. Each onResume requests a certificate from the
 * server, strips its text markers to get a public key, stores it under RSAPBK and passes it to
 * startMainPage. That method sends a device statistics report and routes to the guide screen, to
 * login when no saved credentials exist, or to an automatic login that encrypts the saved password
 * with the key. A successful login saves the user and opens the main screen or a resource detail
 * screen, depending on redirect extras; every failure opens login. onCreate also starts the push
 * service with a custom notification layout, and onStart/onStop report visibility to it.
 */
package com.rallerel.wyl.activity;

import android.app.Notification;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.rallerel.common.activity.BaseActivity;
import com.rallerel.common.util.Base64;
import com.rallerel.common.util.MgqDataHandler;
import com.rallerel.common.util.MgqRestClient;
import com.rallerel.common.util.TLog;
import com.rallerel.common.util.UserUtils;
import com.rallerel.common.util.Utils;
import com.rallerel.pushmessage.PushService;
import com.rallerel.wyl.R;
import com.rallerel.wyl.vo.RRegister;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends BaseActivity {

	/**
	 * Saved credentials loaded in startMainPage and read later by doAutoLogin and its response
	 * handler.
	 */
	private String strUsername;
	private String strPassword;
	/**
	 * Length of the "-----BEGIN CERTIFICATE-----" header (27 characters) cut from the front of the
	 * response; end is the length of "-----END CERTIFICATE-----" (25) cut from the back.
	 */
	private static int head = 27;
	private static int end = 25;
	private static final String TAG = "WelcomeActivity";
	private ImageView ivLoadbg;
	private ProgressBar pbWelcome;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.setDebugMode(false);
		MobclickAgent.onError(this);
		setContentView(R.layout.activity_welcome);
		setContentShow(true);
		init();
		// Notification resource ids are looked up by name in this package, and getIdentifier
		// returns 0 for a name that does not exist. The push service is started with the api_key
		// meta-data value, and the builder is registered under id 1.
		Resources resource = this.getResources();
		String pkgName = this.getPackageName();

		// 下面这个方法的第三个参数是在 Application Key
		PushManager.startWork(this.getApplicationContext(),
				0,
				UserUtils.getMetaValue(this, "api_key"));

		// 如果想自定义Notification样式,可以在这个CustomPushNotificationBuilder类里面定义
		CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
				resource.getIdentifier(
						"notification_custom_builder",
						"layout",
						pkgName),
				resource.getIdentifier(
						"notification_icon",
						"id",
						pkgName),
				resource.getIdentifier(
						"notification_title",
						"id",
						pkgName),
				resource.getIdentifier(
						"notification_text",
						"id",
						pkgName));
		cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);//设置通知被点击后是否自动清除
		cBuilder.setNotificationDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE);//设置通知提醒方式为震动或声音
		cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);//设置通知图标
		cBuilder.setLayoutDrawable(resource.getIdentifier(
				"simple_notification_icon",
				"drawable",
				pkgName));
		PushManager.setNotificationBuilder(this, 1, cBuilder);
	}

	private void init() {
		ivLoadbg = (ImageView) findViewById(R.id.ivLoadbg);
		pbWelcome = (ProgressBar) findViewById(R.id.pbWelcome);
	}

	/**
	 * Replacing the stored Intent makes doLoginSuccess read the redirect extras of the newest
	 * launch rather than the first.
	 */
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
	}

	public void onStop() {
		super.onStop();
		PushManager.activityStoped(this);
	}

	/**
	 * 获取RSA公钥
	 */
	private void getRSAKey() {
		MgqDataHandler ahrHandler = new MgqDataHandler(this, false, false) {

			@Override
			public boolean onSuccess(String json) {
				// Only a body starting with the BEGIN header is accepted. The header and footer
				// lengths are removed, then line breaks and surrounding whitespace, leaving the
				// bare key text. Anything else shows a retry toast and does not navigate, so the
				// screen stays until the next resume.
				if (json != null && json.length() > 0
						&& json.startsWith("-----BEGIN CERTIFICATE-----")) {
					String key1 = json.substring(head);
					String key2 = key1.substring(0, key1.length() - end)
							.replaceAll("\n", "").trim();

					SharedPreferences.Editor sharedata = getSharedPreferences("USERDATA",
							MODE_PRIVATE).edit();
					sharedata.putString("RSAPBK", key2);
					sharedata.commit();

					startMainPage(key2);

					return true;
				} else {
					Toast.makeText(WelcomeActivity.this, "未获取到数据请重试",
							Toast.LENGTH_LONG).show();
					return false;
				}
			}
		};
		MgqRestClient.get("https://api.mediaapp.example/account/getcertificate",
				null, ahrHandler);
	}


	public void onDestroy() {
		super.onDestroy();
	}


	protected void onStart() {
		super.onStart();
		PushManager.activityStarted(this);
	}

	@Override
	public void onResume() {
		// The key is requested on every resume, before the superclass call, so returning to this
		// screen starts the whole routing again.
		getRSAKey();
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	private void startMainPage(final String key) {

		doCollection();
		// When the start flag is set, the guide screen takes priority over any saved login.
		if (Utils.getStartFlag(WelcomeActivity.this)) {
			Intent localIntent = new Intent(WelcomeActivity.this,
					GuideActivity.class);

			startActivity(localIntent);
			WelcomeActivity.this.finish();
		} else {

			SharedPreferences settings = getSharedPreferences("USERDATA",
					MODE_PRIVATE);
			strUsername = settings.getString("EXTRAUSERNAME", "");
			strPassword = settings.getString("EXTRAPASSWORD", "");

			// A missing or empty username or password skips auto login and goes straight to login.
			if (strUsername == null || "".equalsIgnoreCase(strUsername)
					|| strPassword == null || "".equalsIgnoreCase(strPassword)) {
				Intent localIntent = new Intent(WelcomeActivity.this,
						LoginActivity.class);
				startActivity(localIntent);
				WelcomeActivity.this.finish();
			} else {
				TLog.d(TAG, "doAutoLogin");
				doAutoLogin(key);
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back ends the whole process instead of just closing this screen; other keys go
				// to the superclass.
				System.exit(0);
				ret = true;
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private void doAutoLogin(String key) {

		try {
			// Password bytes are encrypted with the fetched public key and Base64 encoded. Any
			// exception here, including an unusable key, reaches the outer catch and opens login.
			String pwdencode = Base64.encodeBytes(Utils.encryptByPublicKey(
					strPassword.getBytes(), key));
			RequestParams params = new RequestParams();
			params.put("username", strUsername);
			params.put("password", pwdencode);
			params.put("device_id", PushService.getDeviceId(this));

			params.put("os", "Android");
			params.put("os_type", "android");
			params.put("phone_type", Build.MANUFACTURER);
			// 获取packagemanager的实例
			String pkName = this.getPackageName();
			// Version sent if the package manager cannot find this package.
			String versionName = "1.0.1";
			try {
				versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
			}catch (PackageManager.NameNotFoundException e) {
			}
			params.put("version", versionName);
			MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false) {
				@Override
				public boolean onSuccess(String json) {
					boolean ret = false;
					try {
						RRegister res = JSON
								.parseObject(json, RRegister.class);
						// Code 200 copies ticket and expire from the response data onto its
						// userinfo, adds the saved account and password, saves that user and
						// continues to doLoginSuccess. Only this path returns true.
						if (res.getCode() == 200) {
							RRegister rresult = JSON.parseObject(json,
									RRegister.class);
							rresult.getData()
									.getUserinfo()
									.setTicket(
											rresult.getData().getTicket());
							rresult.getData()
									.getUserinfo()
									.setExpire(
											rresult.getData().getExpire());
							rresult.getData()
									.getUserinfo()
									.setAccount(strUsername);
							rresult.getData()
									.getUserinfo()
									.setPassword(strPassword);
							UserUtils.saveUser(rresult
									.getData()
									.getUserinfo(),
									WelcomeActivity.this);

							doLoginSuccess();
							ret = true;
						} else if (res.getCode() == -101
								|| res.getCode() == -102
								|| res.getCode() == -103) {

							// Codes -101, -102 and -103 still save the returned user the same way,
							// then open login. Any other code, or an exception while reading the
							// data, also opens login.
							RRegister rresult = JSON.parseObject(json,
									RRegister.class);
							rresult.getData()
									.getUserinfo()
									.setTicket(
											rresult.getData().getTicket());
							rresult.getData()
									.getUserinfo()
									.setExpire(
											rresult.getData().getExpire());
							rresult.getData()
									.getUserinfo()
									.setAccount(strUsername);
							rresult.getData()
									.getUserinfo()
									.setPassword(strPassword);
							UserUtils.saveUser(rresult
									.getData()
									.getUserinfo(),
									WelcomeActivity.this);
							doLoginFailed();
						} else {
							doLoginFailed();
						}
					} catch (Exception e) {
						doLoginFailed();
					}
					return ret;
				}

			};
			MgqRestClient.post("https://api.mediaapp.example/account/login",
					params, ahrHandler);

		} catch (Exception e) {
			doLoginFailed();
		}

	}

	private void doLoginFailed() {
		// Shared exit for every failed or rejected auto login: open login and close this screen.
		Intent intent = new Intent();
		intent.setClass(WelcomeActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 判断是否需要跳转到特定的页面
	 */
	private void doLoginSuccess() {
		// 登录成功后，判断是否需要跳转到特定页面
		Intent intent = new Intent();
		String strExtra = getIntent().getStringExtra("EXTRAREDIRECT");
		// A redirect happens only when EXTRAREDIRECT is exactly "REDIRECTNEWS".
		if (strExtra != null
				&& strExtra.equals("") == false
				&& strExtra.equals("REDIRECTNEWS")) {
			int tv_id = getIntent().getIntExtra("EXTRAID", -1);

			String strType = getIntent().getStringExtra("EXTRATYPE");
			// With an EXTRAID present, the detail screen gets it as object_id, plus EXTRATYPE as
			// type and EXTRANEEDREDIRECT true; without one it falls back to the main screen. This
			// screen finishes in every case.
			if (tv_id != -1) {
				intent.putExtra("object_id", tv_id);
				intent.putExtra("type", strType);
				intent.putExtra("EXTRANEEDREDIRECT", true);

				intent.setClass(WelcomeActivity.this,
						ResourceDetailsActivity.class);
				startActivity(intent);

			} else {
				intent.setClass(WelcomeActivity.this,
						MainFragmentActivity.class);
				startActivity(intent);
			}
		} else {
			intent.setClass(WelcomeActivity.this, MainFragmentActivity.class);
			startActivity(intent);
		}
		finish();
	}

	private void doCollection() {
		try {
			// Statistics report sent on every start: fixed site and version values, manufacturer,
			// model, SDK string, screen size as width x height, and the device id in both g4 and
			// g7. The response is ignored and exceptions are swallowed, so the report never blocks
			// routing.
			RequestParams params = new RequestParams();
			params.put("site_id", "23");
			params.put("g1", Build.MANUFACTURER);
			params.put("g2", "mobile");
			params.put("g3", Build.MODEL);
			params.put("g4", getDeviceId_2());
			params.put("g5", getAndroidSDKVersion());
			params.put("g6", "1.0");
			params.put("g7", getDeviceId_2());
			params.put("g11", "");
			params.put("m", "start");
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			String displayMetrics = metric.widthPixels + "x"
					+ metric.heightPixels;
			if (displayMetrics != null
					&& !"".equalsIgnoreCase(displayMetrics))
				params.put("g12", displayMetrics);
			MgqDataHandler ahrHandler = new MgqDataHandler(this, false, false) {
				@Override
				public boolean onSuccess(String json) {
					return true;
				}
			};
			MgqRestClient.post("http://stats.mediaapp.example/yd.cgi", params,
					ahrHandler);

		} catch (Exception e) {

		}
	}

	/**
	 * 获取Android SDK版本
	 */
	public String getAndroidSDKVersion() {
		// Returns "Android_" plus the SDK level, e.g. "Android_19" when SDK is "19", or
		// "Android_0" when it is not a number.
		String rtn = "Android_";
		int versionNumber;
		try {
			versionNumber = Integer.valueOf(android.os.Build.VERSION.SDK);
			rtn += versionNumber;
		} catch (NumberFormatException e) {
			rtn += 0;
		}
		return rtn;
	}

	/**
	 * 获取deviceId_2
	 */
	public String getDeviceId_2() {
		// Prefers the telephony device id prefixed with "0". If that is null or empty, it uses
		// ANDROID_ID prefixed with "1", e.g. "abc" becomes "1abc". If both are missing, it returns
		// an empty string, so the prefix shows which source was used.
		String deviceID = null;

		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		deviceID = tm.getDeviceId();
		if (deviceID == null || deviceID.equals("")) {
			deviceID = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (deviceID == null || deviceID.equals("")) {

				deviceID = "";
			} else {
				deviceID = "1" + deviceID;
			}
		} else {
			deviceID = "0" + deviceID;
		}

		return deviceID;
	}
}
