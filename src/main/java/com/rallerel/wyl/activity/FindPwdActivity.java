/*
 * Lets a user reset a forgotten password by phone number: request a code sent to the phone, enter
 * it with the new password twice, and submit. The resend button is disabled during a countdown
 * that the Handler drives by posting START_TIMER messages to itself once a second. mTime and
 * isStop are shared between the click listener and the Handler. On open, getData resumes the
 * countdown if Utils.getTime returns a nonzero value. Submitting needs an RSA public key stored
 * under "RSAPBK" in the "USERDATA" preferences; the password is encrypted with it and the activity
 * finishes when the server answers code 200.
 */
package com.rallerel.wyl.activity;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.common.activity.BaseActivity;
import com.rallerel.common.util.Base64;
import com.rallerel.common.util.MgqDataHandler;
import com.rallerel.common.util.MgqRestClient;
import com.rallerel.common.util.TLog;
import com.rallerel.common.util.Utils;
import com.rallerel.common.vo.Rresult;
import com.rallerel.wyl.R;
import com.loopj.android.http.RequestParams;

public class FindPwdActivity extends BaseActivity {

	private TextView tvTitle;
	private Button btLeftToptitle, btRightToptitle;
	private ImageView ivBackToptitle;

	private EditText etPhoneFindpwd, etCodeFindpwd, etPwdChangepwd,
			etPwdRepeatChangepwd;
	private TextView tvCodeSendFindpwd, tvNextStepFindpwd;

	/**
	 * The two message codes only need to differ from each other; handleMessage branches on them.
	 */
	private static final int STOP_TIMER = 96;
	private static final int START_TIMER = 97;

	private Handler mHandler;

	private String TAG = "FindPwdAcivity";

	/**
	 * Countdown ticks left. It is decremented once per START_TIMER message, and the countdown
	 * stops when it reaches 0.
	 */
	private int mTime;

	/**
	 * Set when a countdown ends. START_TIMER messages that arrive while it is true are ignored,
	 * and a new code request clears it.
	 */
	private boolean isStop = false;

	/**
	 * Filled from the text fields by the check methods and read later by getPhoneCode and
	 * commitCheck, so the matching check must run first.
	 */
	private String mPhoneNumberStr;
	private String mPwdStr;
	private String mPwdRepeatStr;
	private String mCodeStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);

		init();
		getData();
	}

	public void init() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btLeftToptitle = (Button) findViewById(R.id.btLeftToptitle);
		btRightToptitle = (Button) findViewById(R.id.btRightToptitle);
		ivBackToptitle = (ImageView) findViewById(R.id.ivBackToptitle);

		tvTitle.setText(getResources().getString(R.string.title_findpwd));
		btLeftToptitle.setVisibility(View.GONE);
		ivBackToptitle.setVisibility(View.VISIBLE);
		btRightToptitle.setVisibility(View.INVISIBLE);

		etPhoneFindpwd = (EditText) findViewById(R.id.etPhoneFindpwd);
		etCodeFindpwd = (EditText) findViewById(R.id.etCodeFindpwd);
		tvCodeSendFindpwd = (TextView) findViewById(R.id.tvCodeSendFindpwd);
		tvNextStepFindpwd = (TextView) findViewById(R.id.tvNextStepFindpwd);

		etPwdChangepwd = (EditText) findViewById(R.id.etPwdChangepwd);
		etPwdRepeatChangepwd = (EditText) findViewById(R.id.etPwdRepeatChangepwd);

		tvCodeSendFindpwd.setText("");

		// Counts down the resend button once per second until it is enabled again
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				TLog.d(TAG, "msg.what=" + msg.what);
				switch (msg.what) {
				case STOP_TIMER:
					isStop = true;
					tvCodeSendFindpwd.setClickable(true);
					tvCodeSendFindpwd
							.setBackgroundResource(R.drawable.btn_getcode);
					break;
				case START_TIMER:
					// The first tick decrements at once, so the first value shown is mTime minus
					// one. With mTime 3, the button shows "2", then "1" a second later, then at 0
					// it clears the text and posts STOP_TIMER to make it clickable again.
					if (!isStop) {
						mTime--;
						if (mTime == 0) {
							tvCodeSendFindpwd.setText("");
							Message message = new Message();
							message.what = STOP_TIMER;
							sendMessage(message);
						} else {
							tvCodeSendFindpwd.setText("" + mTime);
							Message message = new Message();
							message.what = START_TIMER;
							sendMessageDelayed(message, 1000);
						}
					}

					break;
				default:
					break;
				}
			}
		};

		MyClickListener l = new MyClickListener();
		tvCodeSendFindpwd.setOnClickListener(l);
		tvNextStepFindpwd.setOnClickListener(l);
		ivBackToptitle.setOnClickListener(l);
	}

	@Override
	protected void onDestroy() {
		// Pending messages are removed so the self-reposting countdown chain cannot touch this
		// screen's views after it is destroyed.
		if (mHandler != null) {
			mHandler.removeMessages(START_TIMER);
			mHandler.removeMessages(STOP_TIMER);
			mHandler = null;
		}
		super.onDestroy();
	}

	public void stopTimer() {
		tvCodeSendFindpwd.setText("");
		Message msg = new Message();
		msg.what = STOP_TIMER;
		mHandler.sendMessage(msg);
	}

	public void startTimer() {
		Message msg = new Message();
		msg.what = START_TIMER;
		mHandler.sendMessage(msg);
	}

	public void getData() {
		// A nonzero value from Utils.getTime is used as the remaining tick count, and the
		// countdown restarts with the button disabled.
		mTime = Utils.getTime(this);
		if (mTime != 0) {
			tvCodeSendFindpwd.setBackgroundResource(R.drawable.regetcode_register);
			tvCodeSendFindpwd.setClickable(false);
			startTimer();
		}
	}

	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvCodeSendFindpwd:
				if (checkPhoneNumber()) {
					// isStop must be cleared before startTimer, or the Handler would drop the new
					// START_TIMER messages. With mTime 50, the button shows 49 first and becomes
					// clickable about 50 seconds later. The countdown starts whether or not the
					// code request later succeeds.
					isStop = false;
					tvCodeSendFindpwd
							.setBackgroundResource(R.drawable.regetcode_register);
					tvCodeSendFindpwd.setClickable(false);
					Utils.saveTime(FindPwdActivity.this);
					mTime = 50;
					startTimer();
					getPhoneCode();
				}
				break;
			case R.id.tvNextStepFindpwd:
				// Runs all checks and submits only if every one passes.
				checkFill();
				break;
			case R.id.ivBackToptitle:
				finish();
				break;
			}
		}
	}

	/**
	 * Only the trimmed length is checked: exactly 11 characters passes, and the characters are not
	 * tested. Empty input and any other length show the same toast.
	 */
	public boolean checkPhoneNumber() {
		boolean check = false;
		mPhoneNumberStr = etPhoneFindpwd.getText().toString().trim();
		if (mPhoneNumberStr == null || "".equalsIgnoreCase(mPhoneNumberStr)) {
			showToast(R.string.phonenumber_invalid_register);
		} else {
			if (mPhoneNumberStr.length() == 11) {
				check = true;
			} else {
				showToast(R.string.phonenumber_invalid_register);
			}
		}
		return check;
	}

	private void getPhoneCode() {
		RequestParams params = new RequestParams();
		params.put("username", mPhoneNumberStr);

		// onSuccess returns true only for server code 200. Any other code shows the server's
		// error_msg, and a parse exception shows a fixed failure message.
		MgqDataHandler getCodeHandler = new MgqDataHandler(this, true, false) {
			@Override
			public boolean onSuccess(String response) {
				boolean isOk = false;
				try {
					Rresult res = JSON.parseObject(response, Rresult.class);
					if (res.getCode() == 200) {
						showToast(getString(R.string.common_codesend_ok));
						isOk = true;
					} else {
						showToast("" + res.getError_msg());
					}
				} catch (Exception e) {
					showToast("请求验证码发送失败,请稍后重试");
					e.printStackTrace();
				}
				return isOk;
			}
		};
		MgqRestClient.post("https://api.example/account/getauthmsg", params, getCodeHandler);
	}

	public void doCommitSuccess() {
		finish();
	}

	/**
	 * The code must be exactly 6 characters after trimming; empty and wrong-length input show the
	 * same toast.
	 */
	public boolean checkCode() {
		boolean check = false;
		mCodeStr = etCodeFindpwd.getText().toString().trim();
		if (mCodeStr == null || "".equalsIgnoreCase(mCodeStr)) {
			showToast(R.string.code_invalid_register);
		} else {
			if (mCodeStr.length() == 6) {
				check = true;
			} else {
				showToast(R.string.code_invalid_register);
			}
		}
		return check;
	}

	public void checkFill() {
		// The checks short-circuit: the first failure stops the chain, so only one toast shows.
		// Each check also stores its field, so commitCheck sees all four values filled.
		if (checkPhoneNumber() && checkCode() && checkPassword()) {
			commitCheck();
		}
	}

	public boolean checkPasswordStr() {
		mPwdStr = etPwdChangepwd.getText().toString().trim();
		if (mPwdStr == null || "".equalsIgnoreCase(mPwdStr)) {
			showToast(R.string.pwd_hint_login);
			return false;
		} else {
			return true;
		}

	}

	public boolean checkPasswordRepeatStr() {
		mPwdRepeatStr = etPwdRepeatChangepwd.getText().toString().trim();
		if (mPwdRepeatStr == null || "".equalsIgnoreCase(mPwdRepeatStr)) {
			showToast(R.string.pwd_hint_login);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * The two entries are compared after trimming, so "abc " and "abc" count as equal. An empty
	 * field fails before any comparison is made.
	 */
	public boolean checkPassword() {
		if (checkPasswordStr() && checkPasswordRepeatStr()) {
			if (!mPwdStr.equals(mPwdRepeatStr)) {
				showToast(R.string.pwd_notequal_register);
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	public void commitCheck() {
		SharedPreferences sp = getSharedPreferences("USERDATA",
				MODE_PRIVATE);
		// An empty default means a missing key takes the same path as an empty one.
		String rsapbk = sp.getString("RSAPBK", "");
		if (rsapbk == null || "".equalsIgnoreCase(rsapbk)) {
			// No request is sent on this tap; the user has to press next again to submit.
			Utils.getRSAKey(this);
		} else {
			try {
				// The password is RSA-encrypted with the stored public key before sending
				String pwdencode = Base64.encodeBytes(Utils
						.encryptByPublicKey(mPwdStr.getBytes(), rsapbk));
				TLog.d(TAG, "mobilecode submitted");
				RequestParams params = new RequestParams();
				params.put("username", mPhoneNumberStr);
				params.put("mobilecode", mCodeStr);
				params.put("password", pwdencode);
				params.put("os", "Android");
				params.put("phone_type", Build.MANUFACTURER);

				// The app's version name is sent, with "1.0.0" used if the package lookup throws
				// NameNotFoundException.
				String pkName = this.getPackageName();
				String versionName = "1.0.0";
				try {
					versionName = this.getPackageManager().getPackageInfo(
							pkName, 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {

				}

				params.put("version", versionName);

				MgqDataHandler ahrHandler = new MgqDataHandler(this, true,
						false) {

					@Override
					public boolean onSuccess(String response) {
						boolean isOk = false;
						try {
							Rresult res = JSON.parseObject(response,
									Rresult.class);
							if (res.getCode() == 200) {
								showToast("密码重置成功");
								doCommitSuccess();
								isOk = true;
							} else {
								showToast("" + res.getError_msg());
							}
						} catch (Exception e) {
							showToast("密码重置失败,请稍后重试");
							e.printStackTrace();
						}
						return isOk;
					}

				};
				MgqRestClient.post("https://api.example/account/findpwd", params, ahrHandler);
			} catch (Exception e) {
				showToast("密码重置失败,请稍后重试");
			}
		}
	}

}
