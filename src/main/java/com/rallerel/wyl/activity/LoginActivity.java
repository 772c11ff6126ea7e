/*
 * Login screen that prefills stored credentials, validates the form and sends an RSA-encrypted
 * password to the login endpoint. It starts PushService first, because the request later reads the
 * device id from it. doLogin needs a public key already saved under RSAPBK. Without one it only
 * asks Utils.getRSAKey for the key and sends nothing, so the user must tap login again. The
 * response handler saves the returned user info with the ticket and credentials. It then opens the
 * main screen on code 200, or sends codes -101 to -103 to doLoginFailed.
 */
package com.rallerel.wyl.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.common.activity.BaseActivity;
import com.rallerel.common.util.Base64;
import com.rallerel.common.util.MgqDataHandler;
import com.rallerel.common.util.MgqRestClient;
import com.rallerel.common.util.UserUtils;
import com.rallerel.common.util.Utils;
import com.rallerel.common.vo.Rresult;
import com.rallerel.pushmessage.PushService;
import com.rallerel.wyl.R;
import com.rallerel.wyl.vo.RRegister;
import com.loopj.android.http.RequestParams;

public class LoginActivity extends BaseActivity {
	private static final String TAG = "LoginActivity";
	private EditText etAccountLogin;
	private EditText etPwdLogin;
	
	private TextView tvRegisterLogin;
	private TextView tvLoginLogin;
	private TextView tvFindPwdLogin;
	private TextView tvTitle;
	
	private Button btRightToptitle;
	private Button btLeftToptitle;
	private ImageView ivBackToptitle;
	
	/**
	 * Credentials read from the USERDATA preferences, used only to prefill the form.
	 */
	private String strUsername;
	private String strPassword;
	
	/**
	 * Trimmed form values captured at login time. The success handler later copies them onto the
	 * saved user info.
	 */
	private String mUserNameStr;
	private String mPasswordStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		PushService.actionStart(this);
		init();
		getData();
	}
	
	public void init(){
		etAccountLogin = (EditText) findViewById(R.id.etAccountLogin);
		etPwdLogin = (EditText) findViewById(R.id.etPwdLogin);
		tvRegisterLogin = (TextView) findViewById(R.id.tvRegisterLogin);
		tvLoginLogin = (TextView) findViewById(R.id.tvLoginLogin);
		tvFindPwdLogin = (TextView) findViewById(R.id.tvFindPwdLogin);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btRightToptitle = (Button) findViewById(R.id.btRightToptitle);
		btLeftToptitle = (Button) findViewById(R.id.btLeftToptitle);
		ivBackToptitle = (ImageView) findViewById(R.id.ivBackToptitle);
		
		btRightToptitle.setVisibility(View.INVISIBLE);
		btLeftToptitle.setVisibility(View.GONE);
		ivBackToptitle.setVisibility(View.VISIBLE);
		tvTitle.setText(getString(R.string.title_login));
		MyClickListener l = new MyClickListener();
		tvRegisterLogin.setOnClickListener(l);
		tvLoginLogin.setOnClickListener(l);
		ivBackToptitle.setOnClickListener(l);
		tvFindPwdLogin.setOnClickListener(l);
	}
	/**
	   * 忘记密码
	   */
	private void doFindPwd(){
		Intent intent = new Intent();
		intent.setClass(this, FindPwdActivity.class);
		startActivity(intent);
	}
	/**
	   * 注册
	   */
	private void doRegister(){
		Intent intent = new Intent();
		intent.setClass(this, RegisterActivity.class);
		startActivity(intent);
	}
	
	public void getData(){
		// Both fields are prefilled only when both saved values are non-empty. A saved account
		// with no saved password leaves the form blank.
		SharedPreferences settings = getSharedPreferences("USERDATA", MODE_PRIVATE);  
		strUsername = settings.getString("EXTRAUSERNAME", ""); 
		strPassword = settings.getString("EXTRAPASSWORD", ""); 
		if(strUsername != null && !"".equalsIgnoreCase(strUsername)
				&&strPassword!= null && !"".equalsIgnoreCase(strPassword)){
			etAccountLogin.setText(strUsername);
			etPwdLogin.setText(strPassword);
		}
	}
	
	/**
	* @note 登录成功
	*/
	private void doLoginSuccess(){
		Intent intent = new Intent();
		intent.setClass(this, MainFragmentActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * 登录未完成的后续处理：完善资料、激活或提示未登录
	   */
	private void doLoginFailed(int code ){
		// The caller passes only -101, -102 or -103. Any other code would fall through every
		// branch and do nothing.
		if(code == -103){
			Intent intent = new Intent();
			intent.setClass(this, FillInfoActivity.class);
			startActivity(intent);
		}else if(code == -102){
			Intent intent = new Intent();
			intent.setClass(this, ActivateActivity.class);
			startActivity(intent);
		}else if(code == -101){
			showToast("用户未登录");
		}
	}
	
	
	
	
	
	/**
	* 登录业务
	*/
	private void doLogin(){
		// Trimming turns input made only of spaces into "", which is rejected. When both fields
		// are empty, the account hint is shown rather than the password hint.
		mUserNameStr = etAccountLogin.getText().toString().trim();
		mPasswordStr = etPwdLogin.getText().toString().trim();
		if(mUserNameStr==null||mPasswordStr==null
				||"".equalsIgnoreCase(mUserNameStr)||"".equalsIgnoreCase(mPasswordStr)){
			if(mUserNameStr==null||"".equalsIgnoreCase(mUserNameStr)){
				showToast(getString(R.string.account_hint_login));
				
			}else if(mPasswordStr==null||"".equalsIgnoreCase(mPasswordStr)){
				showToast(getString(R.string.pwd_hint_login));
				
			}
			return;
		}
		SharedPreferences shareprefenrece = getSharedPreferences("USERDATA", MODE_PRIVATE);
		// An empty or missing key sends the flow to the else branch, which only calls
		// Utils.getRSAKey and returns without any request.
		String key = shareprefenrece.getString("RSAPBK", "");
		/**@annotation RSA公钥*/
		if(key!= null && !"".equalsIgnoreCase(key)){
			try{
				// The password bytes (default charset) are encrypted with the stored key and
				// Base64-encoded. Only this encoded form is sent, while the plain trimmed value
				// stays in mPasswordStr.
				String pwdencode = Base64.encodeBytes(Utils.encryptByPublicKey(mPasswordStr.getBytes(),key));
				
				RequestParams params=new RequestParams(); 
				params.put("username", mUserNameStr);
				params.put("password", pwdencode);
				params.put("device_id", PushService.getDeviceId(this));
				params.put("os","Android");
				params.put("os_type","android");
				params.put("phone_type",Build.MANUFACTURER); 
				String pkName = this.getPackageName();
				// Fallback used when the package lookup throws NameNotFoundException, which is
				// swallowed.
				String versionName = "1.0.1";
				try{
					versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
				} catch(PackageManager.NameNotFoundException e) {}
				params.put("version",versionName); 
				//异步与服务器进行业务请求
				MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false) {
					@Override
					public boolean onSuccess(String response) {
						// Returns true only for code 200. Parse errors, missing data and all other
						// codes end with a toast and false.
						boolean result = false;
						try{
							Rresult rresult = JSON.parseObject(response , Rresult.class);
							if(rresult.getCode() == 200){
								// User info is saved once as returned, then saved again after
								// ticket, expire, account and password are copied onto the same
								// object, so the second save carries them.
								RRegister  res= JSON.parseObject(response , RRegister.class);
								//保存数据
								UserUtils.saveUser(res.getData().getUserinfo(),LoginActivity.this);
								//保存后存储账号密码和ticket
								res.getData().getUserinfo().setTicket(res.getData().getTicket());
								res.getData().getUserinfo().setExpire(res.getData().getExpire());
								res.getData().getUserinfo().setAccount(mUserNameStr);
								res.getData().getUserinfo().setPassword(mPasswordStr);
								UserUtils.saveUser(res.getData().getUserinfo(),LoginActivity.this);
								showToast("登录成功");
								doLoginSuccess();
								result = true;
							}else if(rresult.getCode() == -101 || rresult.getCode() == -102 || 
									rresult.getCode() == -103){
								// The same double save as for 200, so these codes also leave the
								// ticket and credentials stored before doLoginFailed opens
								// FillInfoActivity or ActivateActivity, or shows a toast.
								RRegister  res= JSON.parseObject(response , RRegister.class);
								//保存数据
								UserUtils.saveUser(res.getData().getUserinfo(),LoginActivity.this);
								//保存后存储账号密码和ticket
								res.getData().getUserinfo().setTicket(res.getData().getTicket());
								res.getData().getUserinfo().setExpire(res.getData().getExpire());
								res.getData().getUserinfo().setAccount(mUserNameStr);
								res.getData().getUserinfo().setPassword(mPasswordStr);
								UserUtils.saveUser(res.getData().getUserinfo(),LoginActivity.this);
								//后续操作
								doLoginFailed(rresult.getCode());
							}else{
								showToast(rresult.getError_msg());
							}
						}catch(Exception e){
							// 错误信息
							showToast("登录失败");
							e.printStackTrace();
						}
						return result;
					}	
				};
				// Any exception while building the request, such as encryption failing on a bad
				// key, lands in the catch below and shows a failure toast.
				MgqRestClient.post("https://api.app.example/account/login", params, ahrHandler);
			}catch (Exception e) {
				showToast("登录失败");
				e.printStackTrace();
			}
		}else{ 
			Utils.getRSAKey(this);
		}
	}
	
	class MyClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tvRegisterLogin:
				doRegister();
				break;
				
			case R.id.tvLoginLogin:
				hideKeyBoard();
				doLogin();
				break;
				
			case R.id.tvFindPwdLogin:
				doFindPwd();
				break;
				
			// The title back icon and the hardware back key both go through showExitDialog instead
			// of finishing directly.
			case R.id.ivBackToptitle:
				showExitDialog();
				break;
			default:
				break;
			}
		}
		
	}
	
	  @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
		  // Only the first press (repeat count 0) opens the dialog and is consumed. Held-key
		  // repeats and other keys get the default handling.
		  if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			  showExitDialog();
			  return true;
		  }else{
			  return super.onKeyDown(keyCode, event);
		  }
	  }
	  
	  /**
	   * 隐藏键盘
	   */
	  private void hideKeyBoard()	{
		    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    // Hides the keyboard using the focused view's window token, but only while the input
		    // method manager reports itself active.
		    if(imm.isActive()){
		    	((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		    }
	  }
	
}
