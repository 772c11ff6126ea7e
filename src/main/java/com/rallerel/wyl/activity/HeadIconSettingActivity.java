/*
 * Shows a head-icon settings screen: two images to pick or take a picture, a back arrow, and a
 * right title button labelled from the save string. One listener sends each click to its action by
 * view id. Pick, take and save each only show a toast, and back closes the screen. getData does
 * nothing.
 */
package com.rallerel.wyl.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.common.activity.BaseActivity;
import com.rallerel.wyl.R;

public class HeadIconSettingActivity extends BaseActivity {

	private TextView tvTitle;

	private Button btLeftToptitle, btRightToptitle;
	private ImageView ivBackToptitle;
	
	private ImageView ivPickHeadIconSetting,ivTakeHeadIconSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_headicon_setting);

		init();
		getData();
	}

	public void init() {
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		btLeftToptitle = (Button) this.findViewById(R.id.btLeftToptitle);
		btRightToptitle = (Button) this.findViewById(R.id.btRightToptitle);
		ivBackToptitle = (ImageView) this.findViewById(R.id.ivBackToptitle);

		ivBackToptitle.setVisibility(View.VISIBLE);
		btLeftToptitle.setVisibility(View.GONE);
		// Unlike the left button, which is GONE, the right button stays visible and its label is
		// set from resources, because it acts as the save action.
		btRightToptitle.setVisibility(View.VISIBLE);
		btRightToptitle.setText(getResources().getString(R.string.save_personal));
		tvTitle.setText(getResources().getString(R.string.title_headicon_setting));
		
		ivPickHeadIconSetting = (ImageView) this.findViewById(R.id.ivPickHeadIconSetting);
		ivTakeHeadIconSetting = (ImageView) this.findViewById(R.id.ivTakeHeadIconSetting);
		
		// A single listener serves all four views, and onClick tells them apart by id, so a new
		// clickable view also needs a case there.
		MyClickListener l = new MyClickListener();
		ivBackToptitle.setOnClickListener(l);
		btRightToptitle.setOnClickListener(l);
		ivPickHeadIconSetting.setOnClickListener(l);
		ivTakeHeadIconSetting.setOnClickListener(l);
	}

	public void getData() {
		
	}

	class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivPickHeadIconSetting:
				doPickOne();
				break;
			case R.id.ivTakeHeadIconSetting:
				doTakeOne();
				break;
			case R.id.ivBackToptitle:
				finish();
				break;
			case R.id.btRightToptitle:
				doCommit();
				break;
			}
		}

	}

	private void doPickOne() {
		showToast("do pick one action...");
	}

	private void doTakeOne() {
		showToast("do take one action...");
	}
	
	/**
	 * Called by the right title button; it only shows a toast and does not close the screen.
	 */
	private void doCommit() {
		showToast("do commit action...");
	}
}
