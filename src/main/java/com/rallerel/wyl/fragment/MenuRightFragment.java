/*
 * Runs the right-hand menu, which has a search box and four category rows. A search sent by
 * keyboard action or by the search icon swaps the main content to a SearchFragment, retitles the
 * activity, and hides the soft keyboard when the activity's flag says it was opened. Each category
 * row launches BottomSlidingActivity for a result with its type string, and when that activity
 * returns, the sliding menu is toggled. Most paths cast the host to MainFragmentActivity without
 * checking its type.
 */
package com.rallerel.wyl.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerel.wyl.R;
import com.rallerel.wyl.activity.BottomSlidingActivity;
import com.rallerel.wyl.activity.MainFragmentActivity;
import com.slidingmenu.lib.SlidingMenu;

public class MenuRightFragment extends Fragment {
	private EditText etSearchKey;		//搜索关键字输入框
	private ImageView ivSearch;			//搜索
	private RelativeLayout rlStarStorage;		//明星库
	private RelativeLayout rlEntertainmentStorage;	//娱乐库
	private RelativeLayout rlTVShowStorage;			//综艺库
	private RelativeLayout rlMovieStorage;			//影视库
	/**
	 * Last category string chosen, written by MyOnClickListener.
	 */
	private String type;					//点击的栏目类别
	/**
	 * True from the moment switchFragment asks for a switch until the close callback commits, so
	 * the replace runs once per request.
	 */
	private boolean commitPending;
	/**
	 * 搜索关键字
	 */
	private String searchKey ;		
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_menu_right, null);
		initViews(view);
		processLogic();
		return view;
	}
	
	/**
	 * 初始化控件
	 */
	private void initViews(View view){
		this.etSearchKey = (EditText)view.findViewById(R.id.etSearchKey);
		this.ivSearch = (ImageView)view.findViewById(R.id.ivSearch);
		this.rlStarStorage = (RelativeLayout)view.findViewById(R.id.rlStarStorage);
		this.rlEntertainmentStorage = (RelativeLayout)view.findViewById(R.id.rlEntertainmentStorage);
		this.rlTVShowStorage = (RelativeLayout)view.findViewById(R.id.rlTVShowStorage);
		this.rlMovieStorage = (RelativeLayout)view.findViewById(R.id.rlMovieStorage);
	}
	
	/**
	 * 处理逻辑
	 */
	private void processLogic(){
		//触摸输入框时记录软键盘已打开
		this.etSearchKey.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((MainFragmentActivity)MenuRightFragment.this.getActivity()).isInputMethodOpened = true;
				return false;
			}
		});
		//软键盘事件动作监听器
		this.etSearchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				doSearch();
				// Any editor action, not only the search key, triggers a search and is reported as
				// consumed.
				return true;
			}
		});
		this.ivSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSearch();
			}
		});
		this.rlStarStorage.setOnClickListener(new MyOnClickListener("star"));
		this.rlEntertainmentStorage.setOnClickListener(new MyOnClickListener("show"));
		this.rlTVShowStorage.setOnClickListener(new MyOnClickListener("tv"));
		this.rlMovieStorage.setOnClickListener(new MyOnClickListener("movie"));
	}
	
	/**
	 * 搜索
	 */
	private void doSearch(){
		//获取搜索关键字，并清空搜索框
		this.searchKey = etSearchKey.getText().toString();
		// The box is cleared before the check, so even blank input empties it.
		etSearchKey.setText("");
		// Whitespace-only input does nothing more; e.g. "  " trims to empty and no fragment is
		// created.
		if(this.searchKey != null && !this.searchKey.trim().equals("")){
			Fragment newSearchResultFragment = new SearchFragment(this.searchKey);
			final MainFragmentActivity fca = (MainFragmentActivity)this.getActivity();
			//切换内容为搜索结果
			fca.switchContent(newSearchResultFragment);
			//设置标题，隐藏标题右侧的按钮
			fca.setActivityTitle("搜索");
			fca.setRightBtnVisibility(false);
			//关闭软键盘
			if(((MainFragmentActivity)this.getActivity()).isInputMethodOpened){
				InputMethodManager inputMthdMgr = (InputMethodManager)this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMthdMgr.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				((MainFragmentActivity)this.getActivity()).isInputMethodOpened = false ;
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		final MainFragmentActivity fca = (MainFragmentActivity)getActivity();
		// Any result from the launched category activity, whatever its request or result code,
		// toggles the sliding menu.
		fca.toggle();
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void switchFragment(final Fragment fragment) {
		if (getActivity() == null){
			return;
		}
		if (getActivity() instanceof MainFragmentActivity) {
			MainFragmentActivity fca = (MainFragmentActivity) getActivity();
			commitPending = true;
			// The replace is deferred to the menu's OnClosedListener so the fragment swap happens
			// after the menu closes; commitAllowingStateLoss lets it commit even if state was
			// already saved.
			fca.switchContent(fragment,new SlidingMenu.OnClosedListener() {
				@Override
				public void onClosed() {
					// Stops the callback from committing more than once for one switch.
					if(commitPending){
						getActivity()
			                .getSupportFragmentManager()
			                .beginTransaction()
			                .replace(R.id.content_frame,fragment)
			                .commitAllowingStateLoss();		
						commitPending = false;
					}
				}
				
			});
		}
	}
	
	private class MyOnClickListener implements View.OnClickListener {
		private String type ;
		
		public MyOnClickListener(String type) {
			this.type = type ;
		}
		
		@Override
		public void onClick(View v) {
			MenuRightFragment.this.type = type;
			// Passes the category string as the "type" extra; request code 0 is what
			// onActivityResult then receives.
			Intent intent = new Intent(getActivity(), BottomSlidingActivity.class);
			intent.putExtra("type", type);
			startActivityForResult(intent, 0);
		}
	}
}
