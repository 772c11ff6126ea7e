/*
 * Shows a screen with three rows for changing the head icon (pick, take, cancel) and a back arrow
 * in the title bar. One shared listener sends each click to its action by view id. Pick and take
 * only show a toast, while cancel and back both close the screen. getData does nothing.
 */
package com.rallerel.wyl.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.common.activity.BaseActivity;
import com.rallerel.wyl.R;

public class HeadIconChangeActivity extends BaseActivity {

	private TextView tvTitle;

	private Button btLeftToptitle, btRightToptitle;
	private ImageView ivBackToptitle;

	private LinearLayout llPickOneHeadIconChange, llTakeOneHeadIconChange,
			llCancelHeadIconChange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_headicon_change);

		init();
		getData();
	}

	public void init() {
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		btLeftToptitle = (Button) this.findViewById(R.id.btLeftToptitle);
		btRightToptitle = (Button) this.findViewById(R.id.btRightToptitle);
		ivBackToptitle = (ImageView) this.findViewById(R.id.ivBackToptitle);

		// Only the back arrow is shown in the title bar; both title buttons are GONE, so they take
		// no space.
		ivBackToptitle.setVisibility(View.VISIBLE);
		btLeftToptitle.setVisibility(View.GONE);
		btRightToptitle.setVisibility(View.GONE);
		
		tvTitle.setText(getString(R.string.title_changeheadicon));

		llPickOneHeadIconChange = (LinearLayout) this
				.findViewById(R.id.llPickOneHeadIconChange);
		llTakeOneHeadIconChange = (LinearLayout) this
				.findViewById(R.id.llTakeOneHeadIconChange);
		llCancelHeadIconChange = (LinearLayout) this
				.findViewById(R.id.llCancelHeadIconChange);

		// A single listener serves all four views, and onClick tells them apart by id, so a new
		// clickable view also needs a case there.
		MyClickListener l = new MyClickListener();
		ivBackToptitle.setOnClickListener(l);
		llPickOneHeadIconChange.setOnClickListener(l);
		llTakeOneHeadIconChange.setOnClickListener(l);
		llCancelHeadIconChange.setOnClickListener(l);
	}

	public void getData() {
		
	}

	class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.llPickOneHeadIconChange:
				doPickOne();
				break;
			case R.id.llTakeOneHeadIconChange:
				doTakeOne();
				break;
			case R.id.llCancelHeadIconChange:
				// Cancel and the back arrow behave the same: they close this screen without
				// returning a result.
				finish();
				break;
			case R.id.ivBackToptitle:
				finish();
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

}
