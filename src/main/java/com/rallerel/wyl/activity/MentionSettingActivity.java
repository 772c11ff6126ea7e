/*
 * Settings screen with one toggle row for the system push flag, whose current value comes from
 * UserUtils. A tap flips the checkbox icon at once and calls doSystemPush, which posts the target
 * status with the user's ticket. The mClickControl gate blocks further taps until the response
 * handler runs. sysPushOn and the saved flag change only after the server reports success. On
 * failure the icon is put back to match sysPushOn.
 */
package com.rallerel.wyl.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerel.common.activity.BaseActivity;
import com.rallerel.common.util.MgqDataHandler;
import com.rallerel.common.util.MgqRestClient;
import com.rallerel.common.util.UserUtils;
import com.rallerel.wyl.R;
import com.loopj.android.http.RequestParams;

public class MentionSettingActivity extends BaseActivity {
	private Button btLeftToptitle;
	private Button btRightToptitle;
	private ImageView ivBackToptitle;
	private TextView tvTitle;

	//官方推荐布局
	private RelativeLayout rlOfficialMentionsetting;
	private ImageView ivCheckBox;
	/**
	 * Mirrors the saved flag, where 1 means on. It is set in init and flipped only after the
	 * server accepts a change.
	 */
	boolean sysPushOn = true;
	/**
	 * Cleared when the row is tapped and set again inside the response handler, so the row starts
	 * only one request at a time.
	 */
	private boolean mClickControl = true;//点击控制

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.activity_mention_setting, null);
		this.setContentView(view);
		init(view);
		setContentShow(true);
	}

	public  void init(View view){
		sysPushOn = UserUtils.getSysPushFlag(this) == 1;
		tvTitle = (TextView)view.findViewById(R.id.tvTitle);
		btLeftToptitle = (Button)view.findViewById(R.id.btLeftToptitle);
		btRightToptitle = (Button)view.findViewById(R.id.btRightToptitle);
		ivBackToptitle = (ImageView)view.findViewById(R.id.ivBackToptitle);

		ivBackToptitle.setVisibility(View.VISIBLE);
		btLeftToptitle.setVisibility(View.GONE);
		btRightToptitle.setVisibility(View.GONE);
		tvTitle.setText(getResources().getString(R.string.title_mention_setting));

		/*官方推荐 start*/
		rlOfficialMentionsetting = (RelativeLayout) view.findViewById(R.id.rlOfficialMentionsetting);
		ivCheckBox = (ImageView) view.findViewById(R.id.ivCheckBox);
		if(sysPushOn){
			ivCheckBox.setImageResource(R.drawable.checkbox_on);
		}else{
			ivCheckBox.setImageResource(R.drawable.checkbox_off);
		}
		/*官方推荐 end*/

		ivBackToptitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MentionSettingActivity.this.finish();
				overridePendingTransition(R.anim.i_no_slide, R.anim.i_slide_out_right);
			}
		});

		rlOfficialMentionsetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mClickControl){
					if(sysPushOn){
						ivCheckBox.setImageResource(R.drawable.checkbox_off);
					}else{
						ivCheckBox.setImageResource(R.drawable.checkbox_on);
					}
					doSystemPush();
					mClickControl = false;
				}
			}
		});

	}

	/*状态判断  执行网络访问*/
	public void doSystemPush(){
		RequestParams params=new RequestParams();
		params.put("ticket", UserUtils.getTicket(this));
		// The status sent is the target state: currently on sends "0" to switch off, and currently
		// off sends "1".
		if(sysPushOn){
			params.put("status", "0");
		}else{
			params.put("status", "1");
		}
		MgqDataHandler ahrHandler = new MgqDataHandler(this, false, false) {
			@Override
			public boolean onSuccess(String response) {
				boolean result = false;
				// Re-enabled before the result is checked, so the row accepts taps again after a
				// failure as well.
				mClickControl = true;
				// super.onSuccess decides the outcome. On failure sysPushOn was never changed, so
				// it still holds the old state, which is used to restore the icon.
				if(!super.onSuccess(response)){
					showToast("提交操作失败");
					//提交失败，复选框恢复原状态
					ivCheckBox.setImageResource(sysPushOn ? R.drawable.checkbox_on : R.drawable.checkbox_off);
				}else{
					// The flag flips and is saved as 0 or 1 only here, after the server reports
					// success.
					if(sysPushOn){
						sysPushOn = false;
						showToast("官方推荐关闭成功");
						UserUtils.saveSysPushFlag(0, MentionSettingActivity.this);
					}else{
						sysPushOn = true;
						showToast("官方推荐开启成功");
						UserUtils.saveSysPushFlag(1, MentionSettingActivity.this);
					}
					result = true;
				}
				return result;
			}
		};           
		MgqRestClient.post("https://api.app.example/remind/system", params, ahrHandler,this);
	}

}
