/*
 * Lets the user edit their nickname. The field is prefilled from the locally stored user, and the
 * save button posts the trimmed name along with the stored province, city, ids, gender and
 * constellation. When the base handler accepts the reply, the stored user gets the new name, the
 * personal main fragment is flagged for refresh and the screen closes. init must run before
 * getData, because getData writes into the edit field that init looks up.
 */
package com.rallerel.wyl.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.common.activity.BaseActivity;
import com.rallerel.common.util.MgqDataHandler;
import com.rallerel.common.util.MgqRestClient;
import com.rallerel.common.util.TLog;
import com.rallerel.common.util.UserUtils;
import com.rallerel.wyl.R;
import com.rallerel.wyl.fragment.PersonalMainFragment;
import com.rallerel.wyl.vo.UserInfo;
import com.loopj.android.http.RequestParams;

public class NicknameSettingActivity extends BaseActivity {

	private static final String TAG = "NicknameSettingActivity";
	
	private TextView tvTitle;
	private Button btLeftToptitle;
	private Button btRightToptitle;
	private ImageView ivBackToptitle;
	
	private EditText etNicknameSetting;
	
	/**
	 * Set by checkNickname and read by doCommit and its success callback, so doCommit depends on
	 * checkNickname having run first.
	 */
	private String mNicknameStr;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname_setting);
		init();
		getData();
	}
	
	public void init() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btLeftToptitle = (Button) findViewById(R.id.btLeftToptitle);
		btRightToptitle = (Button) findViewById(R.id.btRightToptitle);
		ivBackToptitle = (ImageView) findViewById(R.id.ivBackToptitle);
		ivBackToptitle.setVisibility(View.VISIBLE);
		btLeftToptitle.setVisibility(View.GONE);
		btRightToptitle.setVisibility(View.VISIBLE);
		btRightToptitle.setText(getResources().getString(R.string.save_personal));
		tvTitle.setText(getResources().getString(R.string.title_nickname));
		
		etNicknameSetting = (EditText) findViewById(R.id.etNicknameSetting);
		
		MyClickListener l = new MyClickListener();
		ivBackToptitle.setOnClickListener(l);
		btRightToptitle.setOnClickListener(l);
	}
	
	public void getData() {
		etNicknameSetting.setText(UserUtils.getNickname(this));
	}
	
	public void checkNickname() {
		mNicknameStr = etNicknameSetting.getText().toString().trim();
		// Blank input is dropped silently: "   " trims to an empty string and no request is sent.
		if (mNicknameStr != null && !"".equalsIgnoreCase(mNicknameStr)) {
			doCommit();
		}
	}
	
	public void doCommit() {
		UserInfo user = UserUtils.getUser(this);
		// The current user is read once here and supplies every profile field except the nickname.
		TLog.d(TAG, "constellation=" + user.getConstellation());
		
		RequestParams params = new RequestParams();
		// The whole profile is posted, so fields other than the nickname are copied unchanged from
		// the stored user, and numeric values are turned into strings by concatenation.
		params.put("nickname", mNicknameStr);
		params.put("province", user.getProvince());
		params.put("city", user.getCity());
		params.put("province_id", "" + user.getProvince_id());
		params.put("city_id", "" + user.getCity_id());
		params.put("gender", "" + user.getGender());
		params.put("constellation", "" + user.getConstellation());
		
		MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false) {
			@Override
			public boolean onSuccess(String body) {
				boolean result = false;
				
				// Local state changes only when the base handler's onSuccess returns true; an
				// exception while saving shows a failure toast and returns false, leaving the
				// screen open.
				if (super.onSuccess(body)) {
					try {
						// The user is read again rather than reusing doCommit's copy, so only the
						// nickname of the currently stored user changes.
						UserInfo user = UserUtils.getUser(NicknameSettingActivity.this);
						user.setNickname(mNicknameStr);
						UserUtils.saveUser(user, NicknameSettingActivity.this);
						PersonalMainFragment.needRefresh();

						NicknameSettingActivity.this.showToast("修改成功");
						NicknameSettingActivity.this.finish();
						
						result = true;
					} catch (Exception e) {
						NicknameSettingActivity.this.showToast("修改失败,请稍后重试");
						e.printStackTrace();
					}
				}
				
				return result;
			}
		};
		MgqRestClient.post("https://api.userhub.example/account/editprofile", params, ahrHandler, this);
	}
	
	class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The back icon closes without saving; the right title button runs the
			// check-and-commit path.
			switch (v.getId()) {
			case R.id.ivBackToptitle:
				finish();
				break;
				
			case R.id.btRightToptitle:
				checkNickname();
				break;
				
			default:
				break;
			}
		}
		
	}
	
}
