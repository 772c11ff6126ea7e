/*
 * Collects feedback text and posts it, with the current user's account details, to a remote
 * endpoint. onCreate sets up the title bar and one shared click listener; tapping the done view
 * runs doCommit, which validates the text, builds request parameters and posts them with an
 * anonymous handler. The mCanDoClick flag is shared by the listener and the handler: it is cleared
 * before each post and set again on success or failure, so only one submission is pending at a
 * time.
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
import com.rallerel.common.util.UserUtils;
import com.rallerel.wyl.R;
import com.rallerel.wyl.vo.UserInfo;
import com.loopj.android.http.RequestParams;

/**
 * 意见反馈Activity
 * 
 */
public class FeedbackActivity extends BaseActivity {
	private TextView tvTitle, tvDoneFeedback;
	//左上角顶部按钮
	private Button btLeftToptitle;
	//右上角导航按钮
	private Button btRightToptitle;
	
	//返回按钮
	private ImageView ivBackToptitle;
	
	//反馈内容
	private EditText etContentFeedback;
	
	/**
	 * True when no post is pending and a tap on the done view may submit.
	 */
	private boolean mCanDoClick;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		mCanDoClick = true;
		init();//初始化
		getData();//获取数据
	}
	
	/**
	 * 初始化控件
	 */
	public void init() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btLeftToptitle = (Button) findViewById(R.id.btLeftToptitle);
		btRightToptitle = (Button) findViewById(R.id.btRightToptitle);
		ivBackToptitle = (ImageView) findViewById(R.id.ivBackToptitle);
		// Only the back arrow shows in the shared title bar; both text buttons are hidden.
		ivBackToptitle.setVisibility(View.VISIBLE);
		btLeftToptitle.setVisibility(View.GONE);
		btRightToptitle.setVisibility(View.GONE);
		tvTitle.setText(getResources().getString(R.string.title_feedback));

		etContentFeedback = (EditText) findViewById(R.id.etContentFeedback);
		tvDoneFeedback = (TextView) findViewById(R.id.tvDoneFeedback);
		//点击事件监听
		MyClickListener mMyClickListener = new MyClickListener();
		ivBackToptitle.setOnClickListener(mMyClickListener);
		tvDoneFeedback.setOnClickListener(mMyClickListener);
	}
	
	/**
	 * 获取数据
	 */
	public void getData(){
		
	}
	
	/**
	 * 控件点击事件
	 *
	 */
	class MyClickListener implements  View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivBackToptitle:
					finish();
				break;
			case R.id.tvDoneFeedback:
				 if(mCanDoClick){
						doCommit();
				 }
				
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * 提交处理
	 */
	public void doCommit(){
		// Trimmed, so input of only spaces counts as empty and shows the prompt without sending
		// anything.
		String feedback=etContentFeedback.getText().toString().trim();
		if(feedback==null || "".equalsIgnoreCase(feedback)){
			showToast("请输入您的意见或建议再点击提交");
			return;
		}
		    // Cleared only after validation, so an empty attempt leaves submit usable.
		    mCanDoClick=false;
			UserInfo user = UserUtils.getUser(this);
	    	
	    	RequestParams requestParams = new RequestParams();
	    	requestParams.put("content", feedback);
	    	requestParams.put("ticket", user.getTicket());
	    	requestParams.put("account", user.getAccount());
	    	
	    	MgqDataHandler ahrHandler = new MgqDataHandler(this, true,
					false) {
				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					// Re-enables submit so the user can retry after a failed request.
					mCanDoClick=true;
				}

				@Override
				public boolean onSuccess(String content) {
					boolean lastResult = false;
					// Reset before the base check, so submit works again even when the base
					// handler rejects the response, in which case lastResult stays false.
					mCanDoClick=true;
					if (super.onSuccess(content)) {
				     try{
							showToast("提交意见反馈成功");
							lastResult = true;
							
				     }catch (Exception e) {
				    	 showToast("提交失败,请稍后重试");
							e.printStackTrace();
				     }
					}
					return lastResult;
				}
			};
			// 发送post请求
			MgqRestClient.post("https://api.example/suggest/put", requestParams,
					ahrHandler ,this);

	}
}
