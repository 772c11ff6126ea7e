/*
 * Sets up a sliding-menu activity whose behind view holds a SampleListFragment and whose action
 * bar shows a custom title bar. onCreate sets the menu shadow, offset and swipe mode, then finds
 * the title, subtitle and left and right image views in the custom view. The left image and the
 * home item both toggle the menu. The public setters use those views, so they work only after
 * onCreate.
 */
package com.rallerel.common.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rallerel.common.sys.SysConst;
import com.rallerel.wyl.R;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * 
 * Explain:SM基类，子类构造时传入TitleResID
 * 
 */
public class SMBaseActivity extends SlidingFragmentActivity implements SysConst {
	protected static final String TAG = "SMBaseActivity";
	protected Fragment mFrag;
	protected TextView tvTitle;
	protected ImageView ivLeft, ivRight;
	/**
	 * Resource id passed to setTitle during onCreate.
	 */
	private int mTitleRes;
	private TextView tvSubTitle;

	/**
	 * Subclasses supply this from their own no-argument constructor, since Android creates
	 * activities without arguments.
	 */
	public SMBaseActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);

		// set the Behind View
		setBehindContentView(R.layout.menu_frame);
		// A fresh start commits a new menu fragment; on restore the fragment manager has already
		// recreated it, so it is looked up by container id and the restored instance is kept.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			mFrag = new SampleListFragment();
			t.replace(R.id.menu_frame, mFrag);
			t.commit();
		} else {
			mFrag = (Fragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.menu_frame);
		}

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// Lets a swipe anywhere on the content view open the menu, not only a swipe from the edge.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// Replaces all display options with only the custom-view flag, so the default title is
		// hidden and home_title supplies the title instead.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.home_title);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		tvTitle = (TextView) getSupportActionBar().getCustomView()
				.findViewById(R.id.tvTitle);
		ivLeft = (ImageView) getSupportActionBar().getCustomView()
				.findViewById(R.id.ivLeft);
		ivLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SMBaseActivity.this.toggle();
			}
		});
		ivRight = (ImageView) getSupportActionBar().getCustomView()
				.findViewById(R.id.ivRight);
		tvSubTitle = (TextView) getSupportActionBar().getCustomView()
				.findViewById(R.id.tvSubTitle);
	}

	/**
	 * 
	 * 功能说明:设置Title的显示内容
	 * 
	 * @param title
	 */
	public void setActivityTitle(String title) {
		tvTitle.setText(title);
	}

	/**
	 * 
	 * 功能说明:设置SubTitle的显示内容
	 * 
	 * @param title
	 */
	public void setActivitySubTitle(String title) {
		// Also makes the subtitle visible, undoing an earlier setActivitySubTitleVisable(false).
		tvSubTitle.setText(title);
		tvSubTitle.setVisibility(View.VISIBLE);
	}

	public void setActivitySubTitleVisable(boolean isVisable) {
		tvSubTitle.setVisibility(isVisable ? View.VISIBLE : View.GONE);
	}

	/**
	 * 
	 * 功能说明:设置右按键的隐藏和显示
	 * 
	 * @param isVisible
	 *            true为VISIBLE，false为INVISIBLE
	 */
	public void setRightBtnVisibility(boolean isVisible) {
		// INVISIBLE keeps the button's space, unlike the GONE used for the subtitle.
		ivRight.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 设置actionBar右边按钮的点击事件
	 * 
	 * @param listener
	 */
	public void setRightBtnOnClickListener(View.OnClickListener listener) {
		ivRight.setOnClickListener(listener);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home item toggles the same menu as the left image.
		case android.R.id.home:
			toggle();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		// Returning true makes the inflated main menu show.
		return true;
	}
}
