package com.rallerel.wyl.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rallerel.common.sys.SysConst;
import com.rallerel.common.util.TLog;
import com.rallerel.wyl.R;
import com.rallerel.wyl.fragment.OtherLibraryFragement;
import com.rallerel.wyl.fragment.ScreeningFragment;
import com.rallerel.wyl.fragment.StarLibraryFragment;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

/**
 * 筛选页面
 */
public class BottomSlidingActivity extends SlidingFragmentActivity implements SysConst{
	private static final String TAG = null;
	private Fragment mContent;
	private Fragment mMenu;
	protected ImageView ivLeft, imgRight;
	protected TextView tvTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TLog.d(TAG, "onCreate()------------------");
		super.onCreate(savedInstanceState);
		
		// Missing region or category extras arrive as 0.
		int areaId = getIntent().getIntExtra("region", 0);
		int categoryId = getIntent().getIntExtra("category", 0);
		// A "type" extra must be present. "star" opens the star library, "show" and "tv" their own
		// libraries, and anything else the movie library.
		String type = getIntent().getStringExtra("type");
		TLog.d(TAG, "areaId="+areaId+",categoryId="+categoryId);
		
		setBehindContentView(R.layout.menu_frame);
		setContentView(R.layout.content_frame);
		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
			mMenu = getSupportFragmentManager().getFragment(savedInstanceState, "mMenu");
		}
		// A restored content fragment is back in its frame already, with the filter it was made
		// with, and stays there.
		// A restored menu fragment is reused, so its filter state survives recreation; like the
		// content, it is back in its frame already.
		if (mMenu == null) {
			mMenu = new ScreeningFragment(type);
			getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, mMenu).commit();
		}
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadowright);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// The menu sits on the right and is opened by imgRight; the custom title leaves the home
		// button hidden.
		sm.setMode(SlidingMenu.RIGHT);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("个人主页");
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.home_title);
		tvTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tvTitle);
		
		if (type.equals("star")) {
			tvTitle.setText("明星库");
			StarLibraryFragment starFragment = new StarLibraryFragment(areaId, categoryId);
			if (mContent == null) {
				switchContent(starFragment);
			}
		}else{
			if (type.equals("show")) {
				tvTitle.setText("综艺库");
			}else if (type.equals("tv")) {
				tvTitle.setText("电视库");
			} else {
				tvTitle.setText("电影库");
			}
			
			OtherLibraryFragement oF = new OtherLibraryFragement(areaId, categoryId, type);
	        if (mContent == null) {
	        	switchContent(oF);
	        }
		}
		
        ivLeft = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.ivLeft);
        ivLeft.setBackgroundResource(R.drawable.selector_btn_title_back);
		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.i_no_slide, R.anim.i_slide_out_right);
			}
		});
		imgRight = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.imgRight);
		imgRight.setVisibility(View.VISIBLE);
		imgRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		imgRight.setBackgroundColor(getResources().getColor(R.color.transparent));
        imgRight.setImageResource(R.drawable.selector_screen_btn);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both fragments are always set by the end of onCreate, since switchContent assigns
		// mContent.
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
		getSupportFragmentManager().putFragment(outState, "mMenu", mMenu);
	}

	/**
	 * Records the fragment so onSaveInstanceState can store it. Showing content closes the menu if
	 * it is open.
	 */
	public void switchContent(Fragment fragment) {
		mContent = fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		getSlidingMenu().showContent();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Does not call super, so this neither finishes nor pops fragments. onKeyDown calls it before
	 * it finishes on back.
	 */
	@Override
	public void onBackPressed() {
		TLog.d(TAG, "---------------onBackPressed()-------------------------");
		setResult(RESULT_OK);
		overridePendingTransition(R.anim.i_no_slide, R.anim.i_slide_out_right);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Returns false for every key, including back, and never passes keys on to super. Back
		// closes an open menu first, else ends the screen with RESULT_OK.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (getSlidingMenu().isMenuShowing()) {
				showContent();
				return true;
			}
			onBackPressed();
			this.finish();
		}
		return false;
	}
}
