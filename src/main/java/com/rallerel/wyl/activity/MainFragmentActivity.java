/*
 * Sets up the sliding menu on both sides: MenuFragment on the left, MenuRightFragment on the
 * right, and the content in content_frame. switchContent either replaces the content at once or
 * leaves the replacement to a listener that runs after the menu closes. mContent tracks the
 * intended content fragment.
 */
package com.rallerel.wyl.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.rallerel.common.activity.SMBaseActivity;
import com.rallerel.wyl.R;
import com.rallerel.wyl.fragment.MenuFragment;
import com.rallerel.wyl.fragment.MenuRightFragment;
import com.rallerel.wyl.fragment.PersonalMainFragment;
import com.slidingmenu.lib.SlidingMenu;

/**
 * 主页面：左侧菜单、右侧搜索与分类库菜单，内容默认为我的首页
 */
public class MainFragmentActivity extends SMBaseActivity {
	public boolean isInputMethodOpened;
	private Fragment mContent;

	public MainFragmentActivity() {
		super(R.string.title_home);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);
		// Fragments are added only on first creation; after recreation the fragment manager has
		// already restored them, and adding them again would stack duplicates.
		if (savedInstanceState == null) {
			mFrag = new MenuFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, mFrag).commit();
			mContent = new PersonalMainFragment();
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();
		} else {
			// Re-read so that mContent points at the restored fragment instead of staying null.
			mContent = getSupportFragmentManager().findFragmentById(R.id.content_frame);
		}
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT_RIGHT);
		// The secondary menu layout must be set first, because it holds menu_frame_right, which
		// the transaction below fills.
		sm.setSecondaryMenu(R.layout.menu_frame_right);
		sm.setSecondaryShadowDrawable(R.drawable.shadowright);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.menu_frame_right, new MenuRightFragment()).commit();
		}
		setActivityTitle(getString(R.string.title_home));
		setActivitySubTitleVisable(false);
	}

	/**
	 * 切换内容并关闭菜单
	 */
	public void switchContent(Fragment fragment) {
		mContent = fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
		getSlidingMenu().showContent();
	}

	/**
	 * 关闭菜单，由listener在菜单关闭后切换内容
	 */
	public void switchContent(Fragment fragment, SlidingMenu.OnClosedListener listener) {
		mContent = fragment;
		getSlidingMenu().setOnClosedListener(listener);
		getSlidingMenu().showContent();
	}
}
