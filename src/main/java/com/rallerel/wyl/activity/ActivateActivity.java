/*
 * Drives an account activation screen: the user enters an 11-character phone number, requests a
 * verification code, then submits a 6-character code. Requesting a code disables the send button
 * and starts a countdown run by mHandler, which reposts START_TIMER each second, decrementing
 * mTime until zero and then posting STOP_TIMER to re-enable the button. On creation getData reads
 * a time from Utils.getTime and resumes the countdown if it is nonzero. Both network calls use a
 * MgqDataHandler whose onSuccess parses the JSON reply and treats only code 200 as success; a
 * successful activation moves on to FillInfoActivity.
 */
package com.rallerel.wyl.activity;

import android.content.Intent;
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
import com.rallerel.common.util.MgqDataHandler;
import com.rallerel.common.util.MgqRestClient;
import com.rallerel.common.util.TLog;
import com.rallerel.common.util.Utils;
import com.rallerel.common.vo.Rresult;
import com.rallerel.wyl.R;
import com.rallerel.wyl.vo.RRegister;
import com.loopj.android.http.RequestParams;

public class ActivateActivity extends BaseActivity {
	private final static String TAG = "ActivateActivity";
	private final static int STOP_TIMER = 0x60;
	private final static int START_TIMER = 0x61;
	private String mPhoneNumberStr;
	private String mCodeStr;
	private EditText etPhoneActivate,etCodeActivate;
	private TextView tvNextStepActivate,tvCodeSendActivate;	
	/**
	 * Seconds left in the resend countdown; the handler decrements it and shows it on
	 * tvCodeSendActivate, and zero means no countdown is running.
	 */
	private int mTime;
	
	private TextView tvTitle;
	private ImageView ivBackToptitle;	
	private Button btLeftToptitle, btRightToptitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activate);
		init();
		getData();
	}
	
	public void init(){
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btLeftToptitle = (Button) findViewById(R.id.btLeftToptitle);
		btRightToptitle = (Button) findViewById(R.id.btRightToptitle);
		ivBackToptitle = (ImageView) findViewById(R.id.ivBackToptitle);

		//设置标题
		tvTitle.setText(getResources().getString(R.string.title_activate));
		//设置默认按钮
		btLeftToptitle.setVisibility(View.GONE);
		ivBackToptitle.setVisibility(View.VISIBLE);
		btRightToptitle.setVisibility(View.INVISIBLE);
		
		etPhoneActivate = (EditText)findViewById(R.id.etPhoneActivate);
		etCodeActivate = (EditText)findViewById(R.id.etCodeActivate);
		tvNextStepActivate = (TextView)findViewById(R.id.tvNextStepActivate);
		tvCodeSendActivate = (TextView)findViewById(R.id.tvCodeSendActivate);
		tvCodeSendActivate.setText("");
		
		MyClickListener l = new MyClickListener();
		ivBackToptitle.setOnClickListener(l);
		tvNextStepActivate.setOnClickListener(l);
		tvCodeSendActivate.setOnClickListener(l);
		
		// Built on the UI thread in onCreate, so handleMessage may change views. Example with
		// mTime 50: the first START_TIMER arrives at once and shows 49, later ones arrive a second
		// apart, and the 50th, 49 seconds on, drops mTime to 0, clears the text and posts
		// STOP_TIMER.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				TLog.d(TAG, "msg.what=" + msg.what);
				switch(msg.what){
					case STOP_TIMER: {
						// Setting isStop makes any START_TIMER still queued do nothing, so the
						// countdown cannot keep going after a stop.
						isStop = true;
						tvCodeSendActivate.setClickable(true);
						tvCodeSendActivate.setBackgroundResource(R.drawable.btn_getcode);
						break;
					}
					case START_TIMER: {
						if(!isStop){
							mTime--;
							if(mTime == 0){
								tvCodeSendActivate.setText("");
								Message smsg = new Message();
								smsg.what = STOP_TIMER;
								this.sendMessage(smsg);
							}else {
								tvCodeSendActivate.setText(""+mTime);
								Message smsg = new Message();
								smsg.what = START_TIMER;
								this.sendMessageDelayed(smsg, 1000);
							}
						}
						break;
					}
				}
			}
		};
	}
	
	private Handler mHandler;
	/**
	 * Guards the countdown; START_TIMER messages act only while this is false.
	 */
	private boolean isStop = false;
	
	public void getData(){
		mTime = Utils.getTime(this);
		// A nonzero stored time restarts the countdown from that value and keeps the send button
		// disabled until it ends.
		if(mTime != 0){
			tvCodeSendActivate.setBackgroundResource(R.drawable.regetcode_register);
			tvCodeSendActivate.setClickable(false);
			startTimer();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Removing both message kinds stops the self-reposting countdown from touching views of a
		// destroyed activity; startTimer and stopTimer dereference mHandler, so they need it to be
		// non-null.
		if(mHandler != null){
			mHandler.removeMessages(START_TIMER);
			mHandler.removeMessages(STOP_TIMER);
			mHandler = null;
		}
		super.onDestroy();
	}
	
	public void stopTimer(){
		tvCodeSendActivate.setText("");
		Message msg = new Message();
		msg.what = STOP_TIMER;
		mHandler.sendMessage(msg);
	}
	
	public void startTimer(){
		Message msg = new Message();
		msg.what = START_TIMER;
		mHandler.sendMessage(msg);
	}
	
	//反馈验证数据
	public void checkActivate(){
		// Short-circuits: if the phone check fails, checkCode does not run, so only one toast
		// appears.
		if(checkPhoneNumber() && checkCode()){
			commitActivate();
		}
	}
	
	//验证手机号
	public boolean checkPhoneNumber(){
		boolean valid = false; 
		// Also stores the trimmed number in mPhoneNumberStr, which getPhoneCode and commitActivate
		// send, so this check must run before them.
		mPhoneNumberStr = etPhoneActivate.getText().toString().trim();
		if(mPhoneNumberStr == null || "".equalsIgnoreCase(mPhoneNumberStr)){
			showToast(R.string.phonenumber_invalid_register);
		}else if(mPhoneNumberStr.length() == 11){
			valid = true;
		}else {
			showToast(R.string.phonenumber_invalid_register);
		}
		return valid;
	}
	
	private void getPhoneCode(){
		//获取手机验证码
		this.showToast(this.getString(R.string.common_codesend_ok));
		//post请求
		RequestParams params = new RequestParams();
		params.put("mobile", mPhoneNumberStr);
		//数据处理对象
		MgqDataHandler  getCodeHandler = new MgqDataHandler(this,true,false){
			@Override
			public boolean onSuccess(String response) {
				boolean ret = false;
				try {
					Rresult res = JSON.parseObject(response, Rresult.class);
					// Only code 200 counts as sent; other codes show the server's error message,
					// and a parse failure falls into the catch.
					if(res.getCode() == 200){
						ActivateActivity.this.showToast("验证码已发送");
						ret = true;
					}else{
						ActivateActivity.this.showToast("" + res.getError_msg());
					}
				} catch (Exception e) {
					ActivateActivity.this.showToast("请求验证码发送失败,请稍后重试");
					e.printStackTrace();
				}
				return ret;
			}
		};
		MgqRestClient.post("https://api.app.example/account/sendmsg", params, getCodeHandler);
	}
	
	public void doCommitSuccess(){
		Intent intent = new Intent();
		intent.setClass(this, FillInfoActivity.class);
		startActivity(intent);
		// Finishing removes this screen, so going back from FillInfoActivity does not return here.
		finish();
	}
	
	//验证验证码
	public boolean checkCode(){
		boolean valid = false; 
		mCodeStr = etCodeActivate.getText().toString().trim();
		if(mCodeStr == null || "".equalsIgnoreCase(mCodeStr)){
			showToast(R.string.code_invalid_register);
		}else if(mCodeStr.length() == 6){
			valid = true;
		}else {
			showToast(R.string.code_invalid_register);
		}
		return valid;
	}
	
	//提交激活信息
	public void commitActivate(){
		try {
			TLog.d(TAG, "mobilecode="+mCodeStr);
			RequestParams params = new RequestParams();
			params.put("username", mPhoneNumberStr);
			params.put("mobilecode", mCodeStr);
			params.put("os", "Android");
			params.put("phone_type", Build.MANUFACTURER);
			String pkName = this.getPackageName();
			// Fallback value sent if the package lookup below throws NameNotFoundException.
			String versionName = "1.0.0";
			try {
				versionName = this.getPackageManager()
				                          .getPackageInfo(pkName, 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {}
			params.put("version", versionName);
			//数据处理对象
			MgqDataHandler  ahrHandler = new MgqDataHandler(this,true,false){
				@Override
				public boolean onSuccess(String response) {
					boolean ret = false;
					try {
						RRegister res = JSON.parseObject(response, RRegister.class);
						if(res.getCode() == 200){
							ActivateActivity.this.showToast("激活成功");
							// The next screen opens only on code 200; other codes leave the user
							// here to retry.
							ActivateActivity.this.doCommitSuccess();
							ret = true;
						}else{
							ActivateActivity.this.showToast("" + res.getError_msg());
						}
					} catch (Exception e) {
						ActivateActivity.this.showToast("激活失败,请稍后重试");
						e.printStackTrace();
					}
					return ret;
				}
			};
			MgqRestClient.post("https://api.app.example/account/reg", params, ahrHandler);
		} catch (Exception e) {
			showToast("激活失败");
		}
	}
	
	class MyClickListener implements View.OnClickListener{
		@Override
		public void onClick(View target) {
			switch(target.getId()){
			case R.id.tvCodeSendActivate:{
				if(checkPhoneNumber()){
					// Reset before startTimer, otherwise a countdown stopped earlier would ignore
					// the new START_TIMER.
					isStop = false;
					tvCodeSendActivate.setBackgroundResource(R.drawable.regetcode_register);
					tvCodeSendActivate.setClickable(false);
					Utils.saveTime(ActivateActivity.this);
					// Countdown length in seconds; the first message is not delayed, so 49 shows
					// at once.
					mTime = 50;
					startTimer();
					getPhoneCode();
				}
				break;
			}
			case R.id.tvNextStepActivate:{
				checkActivate();
				break;
			}
			case R.id.ivBackToptitle:{
				ActivateActivity.this.finish();
				break;
			}
		  }
		}
	}
	
}
