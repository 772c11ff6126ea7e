/*
 * Shows recommended items fetched from the server as two groups of three tiles, a star group and
 * an other group, and lets the user toggle each tile before moving on to MainFragmentActivity.
 * onCreate sizes and binds the views in init, then getData fetches JSON; its success path rebuilds
 * both lists through updateUI with every item selected. Tile clicks go through MyClickListener to
 * doStatusChange, which flips the item's flag, moves the group counter and shows or hides the
 * tile's overlay. Leaving by the next icon or the redirect row first posts the selected IDs
 * through doSelectedCommit, while the back key leaves without posting.
 */
package com.rallerel.wyl.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.common.activity.BaseActivity;
import com.rallerel.common.util.ImageLoaderHelper;
import com.rallerel.common.util.MgqDataHandler;
import com.rallerel.common.util.MgqRestClient;
import com.rallerel.common.util.TLog;
import com.rallerel.common.util.UserUtils;
import com.rallerel.wyl.R;
import com.rallerel.wyl.vo.Recommend;
import com.rallerel.wyl.vo.RecommendData;
import com.rallerel.wyl.vo.UserInfo;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class RecommendActivity extends BaseActivity {

	/**
	 * The last parsed response, replaced on each successful fetch and read only by updateUI.
	 */
	private RecommendData mData;

	private TextView tvTitle;
	private Button btLeftToptitle;
	private Button btRightToptitle;
	private ImageView ivBackToptitle;
	private ImageView ivRightTopNext;

	private LinearLayout llRedirectRecommend;
	private LinearLayout llRefreshRecommend;
	private ImageView ivHeadRecommend;
	private ImageView ivStarPicLeft;
	private ImageView ivStarPicCenter;
	private ImageView ivStarPicRight;
	private ImageView ivStarPicLeftBg;
	private ImageView ivStarPicCenterBg;
	private ImageView ivStarPicRightBg;

	private TextView tvStarNameLeft;
	private TextView tvStarNameCenter;
	private TextView tvStarNameRight;

	private ImageView ivOtherPicLeft;
	private ImageView ivOtherPicCenter;
	private ImageView ivOtherPicRight;
	private ImageView ivOtherPicLeftBg;
	private ImageView ivOtherPicCenterBg;
	private ImageView ivOtherPicRightBg;
	private TextView tvOtherNameLeft;
	private TextView tvOtherNameCenter;
	private TextView tvOtherNameRight;

	private FrameLayout frOtherPicBgLeft;
	private FrameLayout frOtherPicBgCenter;
	private FrameLayout frOtherPicBgRight;
	private FrameLayout frStarPicBgLeft;
	private FrameLayout frStarPicBgCenter;
	private FrameLayout frStarPicBgRight;

	/**
	 * Items of the current response, split by type; indices 0, 1 and 2 map to the LEFT, CENTER and
	 * RIGHT tiles of each group.
	 */
	private ArrayList<RecLocal> mStarList;
	private ArrayList<RecLocal> mOtherList;

	/**
	 * doRedirect and doSelectedCommit test these counters to decide whether a group is sent at
	 * all. They start at 3 to match updateUI marking every item selected, and doStatusChange moves
	 * them by one on each toggle.
	 */
	private int mStarSelectedCount = 3;
	private int mOtherSelectedCount = 3;

	/**
	 * The default of 120 is overwritten in init before any layout params are built from it.
	 */
	private int mWidth = 120;

	private final static String TAG = "RecommendActivity";

	/**
	 * These serve both as tile positions in doStatusUIChange and as indices into the two lists.
	 */
	private static final int LEFT = 0;
	private static final int CENTER = 1;
	private static final int RIGHT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		init();
		getData();
	}

	public void init() {
		// Three tiles share what is left of swidth after 34 is taken off. A swidth of 720 gives
		// (720 - 34) / 3 = 228, and integer division drops any remainder.
		mWidth = (swidth - 34) / 3;
		LinearLayout.LayoutParams iParams = new LinearLayout.LayoutParams(mWidth, mWidth);
		LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(mWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Tile frames are 60 taller than they are wide, 228 by 288 in that example.
		LinearLayout.LayoutParams otherParams = new LinearLayout.LayoutParams(mWidth, mWidth + 60);

		// 绑定ui
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btLeftToptitle = (Button) findViewById(R.id.btLeftToptitle);
		btRightToptitle = (Button) findViewById(R.id.btRightToptitle);
		ivBackToptitle = (ImageView) findViewById(R.id.ivBackToptitle);
		ivRightTopNext = (ImageView) findViewById(R.id.ivRightTopNext);

		// Only the next icon stays in the title bar, and it is wired below to the same redirect as
		// the redirect row.
		ivBackToptitle.setVisibility(View.GONE);
		btLeftToptitle.setVisibility(View.GONE);
		btRightToptitle.setVisibility(View.GONE);
		ivRightTopNext.setVisibility(View.VISIBLE);
		tvTitle.setText(getResources().getString(R.string.title_recommend));

		llRedirectRecommend = (LinearLayout) findViewById(R.id.llRedirectRecommend);
		llRefreshRecommend = (LinearLayout) findViewById(R.id.llRefreshRecommend);
		ivHeadRecommend = (ImageView) findViewById(R.id.ivHeadRecommend);
		ivStarPicLeft = (ImageView) findViewById(R.id.ivStarPicLeft);
		ivStarPicCenter = (ImageView) findViewById(R.id.ivStarPicCenter);
		ivStarPicRight = (ImageView) findViewById(R.id.ivStarPicRight);
		ivStarPicLeftBg = (ImageView) findViewById(R.id.ivStarPicLeftBg);
		ivStarPicCenterBg = (ImageView) findViewById(R.id.ivStarPicCenterBg);
		ivStarPicRightBg = (ImageView) findViewById(R.id.ivStarPicRightBg);
		tvStarNameLeft = (TextView) findViewById(R.id.tvStarNameLeft);
		tvStarNameCenter = (TextView) findViewById(R.id.tvStarNameCenter);
		tvStarNameRight = (TextView) findViewById(R.id.tvStarNameRight);

		ivOtherPicLeft = (ImageView) findViewById(R.id.ivOtherPicLeft);
		ivOtherPicCenter = (ImageView) findViewById(R.id.ivOtherPicCenter);
		ivOtherPicRight = (ImageView) findViewById(R.id.ivOtherPicRight);
		ivOtherPicLeftBg = (ImageView) findViewById(R.id.ivOtherPicLeftBg);
		ivOtherPicCenterBg = (ImageView) findViewById(R.id.ivOtherPicCenterBg);
		ivOtherPicRightBg = (ImageView) findViewById(R.id.ivOtherPicRightBg);
		tvOtherNameLeft = (TextView) findViewById(R.id.tvOtherNameLeft);
		tvOtherNameCenter = (TextView) findViewById(R.id.tvOtherNameCenter);
		tvOtherNameRight = (TextView) findViewById(R.id.tvOtherNameRight);

		frOtherPicBgLeft = (FrameLayout) findViewById(R.id.frOtherPicBgLeft);
		frOtherPicBgCenter = (FrameLayout) findViewById(R.id.frOtherPicBgCenter);
		frOtherPicBgRight = (FrameLayout) findViewById(R.id.frOtherPicBgRight);
		frStarPicBgLeft = (FrameLayout) findViewById(R.id.frStarPicBgLeft);
		frStarPicBgCenter = (FrameLayout) findViewById(R.id.frStarPicBgCenter);
		frStarPicBgRight = (FrameLayout) findViewById(R.id.frStarPicBgRight);

		// 设置自适应尺寸
		frStarPicBgLeft.setLayoutParams(otherParams);
		frStarPicBgCenter.setLayoutParams(otherParams);
		frStarPicBgRight.setLayoutParams(otherParams);
		frOtherPicBgLeft.setLayoutParams(otherParams);
		frOtherPicBgCenter.setLayoutParams(otherParams);
		frOtherPicBgRight.setLayoutParams(otherParams);

		tvOtherNameLeft.setLayoutParams(tvParams);
		tvOtherNameCenter.setLayoutParams(tvParams);
		tvOtherNameRight.setLayoutParams(tvParams);
		tvStarNameLeft.setLayoutParams(tvParams);
		tvStarNameCenter.setLayoutParams(tvParams);
		tvStarNameRight.setLayoutParams(tvParams);

		// 给ui绑定事件
		MyClickListener clickListener = new MyClickListener();
		ivRightTopNext.setOnClickListener(clickListener);
		llRedirectRecommend.setOnClickListener(clickListener);
		llRefreshRecommend.setOnClickListener(clickListener);
		ivStarPicLeft.setOnClickListener(clickListener);
		ivStarPicCenter.setOnClickListener(clickListener);
		ivStarPicRight.setOnClickListener(clickListener);
		ivOtherPicLeft.setOnClickListener(clickListener);
		ivOtherPicCenter.setOnClickListener(clickListener);
		ivOtherPicRight.setOnClickListener(clickListener);

		// 初始化组件
		mStarList = new ArrayList<RecLocal>();
		mOtherList = new ArrayList<RecLocal>();

		// 圆形头像
		int iHeight = ivHeadRecommend.getLayoutParams().height;
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(0).showImageForEmptyUri(0).showImageOnFail(0)
				.cacheInMemory()
				.displayer(new RoundedBitmapDisplayer(iHeight / 2))
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		// The avatar is loaded independently of the recommendation request.
		UserInfo user = UserUtils.getUser(this);
		ImageLoaderHelper.imageLoader.displayImage(user.getAvatar_m(), ivHeadRecommend, options,
				ImageLoaderHelper.animateFirstListener);

	}

	/**
	 * Called on create and again by the refresh row. Each successful response rebuilds both groups
	 * and resets every selection.
	 */
	public void getData() {
		// 获取分组推荐数据
		String url = "http://api.app.example/lib/guessulike?type=all";
		MgqRestClient.get(url, null, new MgqDataHandler(this, false, false) {
			@Override
			public boolean onSuccess(String json) {
				// The base handler's result gates parsing. When it returns false nothing here runs
				// and the screen keeps its previous tiles.
				if (super.onSuccess(json)) {
					try {
						mData = JSON.parseObject(json, RecommendData.class);
						if (mData == null || mData.getData() == null) {
							showToast("未获取到相关数据");
							return false;
						} else {
							// updateUI runs inside the try, so an exception it throws, such as a
							// group holding fewer than three items, is caught and shows the same
							// toast as an unparsable body.
							updateUI();
							return true;
						}
					} catch (Exception e) {
						showToast("未获取到相关数据");
						e.printStackTrace();
						return false;
					}
				} else {
					return false;
				}
			}
		}, this);
	}

	/**
	 * Leaves for MainFragmentActivity, posting the selections first when either counter is above
	 * zero. With both counters at zero nothing is posted.
	 */
	private void doRedirect() {
		int selected = mStarSelectedCount + mOtherSelectedCount;
		if (selected > 0) {
			doSelectedCommit();
		}

		TLog.d(TAG, "doRedirect------------");
		// finish removes this screen, so it is not returned to from the main screen.
		Intent intent = new Intent();
		intent.setClass(this, MainFragmentActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Builds comma-separated ID lists per type and posts them all in one request. A group whose
	 * counter is zero contributes no key.
	 */
	private void doSelectedCommit() {
		ArrayList<String> starIdList = new ArrayList<String>();
		ArrayList<String> tvIdList = new ArrayList<String>();
		ArrayList<String> movieIdList = new ArrayList<String>();
		ArrayList<String> showIdList = new ArrayList<String>();
		RequestParams params = new RequestParams();
		if (mStarSelectedCount > 0) {
			int length = mStarList.size();
			// Every selected entry is collected, including any past the third that has no tile,
			// since updateUI marks all items selected.
			for (int i = 0; i < length; i++) {
				RecLocal rl = mStarList.get(i);
				if (rl.isSelected) {
					starIdList.add("" + rl.recommend.getObject_id());
				}
			}
			String starIdStr = "";
			// Joins the IDs with commas and no trailing separator, so IDs 12 and 34 give "12,34".
			for (int i = 0; i < starIdList.size(); i++) {
				if (i == 0) {
					starIdStr = starIdList.get(i);
				} else {
					starIdStr = starIdStr + "," + starIdList.get(i);
				}
			}
			TLog.d(TAG, "starIdStr=" + starIdStr);
			// The star key is put whenever the counter is positive, even if the joined string is
			// empty.
			params.put("star", starIdStr);
		}

		if (mOtherSelectedCount > 0) {
			int length = mOtherList.size();
			for (int i = 0; i < length; i++) {
				RecLocal rl = mOtherList.get(i);
				if (rl.isSelected) {
					// The type is compared case-insensitively, and selected items whose type is
					// none of tv, movie or show are not sent.
					if (rl.recommend.getType().equalsIgnoreCase("tv")) {
						tvIdList.add("" + rl.recommend.getObject_id());
					} else if (rl.recommend.getType().equalsIgnoreCase("movie")) {
						movieIdList.add("" + rl.recommend.getObject_id());
					} else if (rl.recommend.getType().equalsIgnoreCase("show")) {
						showIdList.add("" + rl.recommend.getObject_id());
					}
				}
			}

			// Unlike the star key, each of these keys is put only when it holds at least one ID.
			if (tvIdList != null && tvIdList.size() > 0) {
				String tvIdStr = "";
				for (int i = 0; i < tvIdList.size(); i++) {
					if (i == 0) {
						tvIdStr = tvIdList.get(i);
					} else {
						tvIdStr = tvIdStr + "," + tvIdList.get(i);
					}
				}
				params.put("tv", tvIdStr);
				TLog.d(TAG, "tvIdStr=" + tvIdStr);
			}

			if (movieIdList != null && movieIdList.size() > 0) {
				String movieIdStr = "";
				for (int i = 0; i < movieIdList.size(); i++) {
					if (i == 0) {
						movieIdStr = movieIdList.get(i);
					} else {
						movieIdStr = movieIdStr + "," + movieIdList.get(i);
					}
				}
				params.put("movie", movieIdStr);
				TLog.d(TAG, "movieIdStr=" + movieIdStr);
			}

			if (showIdList != null && showIdList.size() > 0) {
				String showIdStr = "";
				for (int i = 0; i < showIdList.size(); i++) {
					if (i == 0) {
						showIdStr = showIdList.get(i);
					} else {
						showIdStr = showIdStr + "," + showIdList.get(i);
					}
				}
				params.put("show", showIdStr);
				TLog.d(TAG, "movieIdStr=" + showIdStr);
			}
		}

		try {
			// Success changes no state here; the return value only passes on the base handler's
			// result.
			MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false) {
				@Override
				public boolean onSuccess(String json) {
					if (super.onSuccess(json)) {
						// 提交选择心愿成功
						return true;
					} else {
						return false;
					}
				}
			};
			// 提交选中的关注
			String url = "http://api.app.example/lib/multifollow";
			MgqRestClient.post(url, params, ahrHandler, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toggles one item's selection. The counter moves by one in the same direction as the flag,
	 * and the overlay follows through doStatusUIChange.
	 */
	private void doStatusChange(boolean isStar, int position) {
		// Before the recommendations arrive there is no item to flip.
		if (position >= (isStar ? mStarList : mOtherList).size()) {
			return;
		}
		if (isStar) {
			if (mStarList.get(position).isSelected) {
				// 存储状态变更
				mStarSelectedCount--;
				mStarList.get(position).isSelected = false;
				// ui修改
				doStatusUIChange(isStar, false, position);
			} else {
				mStarSelectedCount++;
				mStarList.get(position).isSelected = true;
				// ui修改
				doStatusUIChange(isStar, true, position);
			}
		} else {
			if (mOtherList.get(position).isSelected) {
				mOtherSelectedCount--;
				mOtherList.get(position).isSelected = false;
				// ui修改
				doStatusUIChange(isStar, false, position);
			} else {
				mOtherSelectedCount++;
				mOtherList.get(position).isSelected = true;
				// ui修改
				doStatusUIChange(isStar, true, position);
			}
		}

	}

	/**
	 * Maps a group and a position to its overlay image. INVISIBLE, rather than GONE, keeps the
	 * overlay's layout space, and positions other than LEFT, CENTER and RIGHT change nothing.
	 */
	private void doStatusUIChange(boolean isStar, boolean isSelected,
			int position) {
		if (isStar) {
			switch (position) {
			case LEFT:
				if (isSelected) {
					ivStarPicLeftBg.setVisibility(View.VISIBLE);
				} else {
					ivStarPicLeftBg.setVisibility(View.INVISIBLE);
				}
				break;
			case CENTER:
				if (isSelected) {
					ivStarPicCenterBg.setVisibility(View.VISIBLE);
				} else {
					ivStarPicCenterBg.setVisibility(View.INVISIBLE);
				}
				break;
			case RIGHT:
				if (isSelected) {
					ivStarPicRightBg.setVisibility(View.VISIBLE);
				} else {
					ivStarPicRightBg.setVisibility(View.INVISIBLE);
				}
				break;
			}
		} else {
			switch (position) {
			case LEFT:
				if (isSelected) {
					ivOtherPicLeftBg.setVisibility(View.VISIBLE);
				} else {
					ivOtherPicLeftBg.setVisibility(View.INVISIBLE);
				}
				break;
			case CENTER:
				if (isSelected) {
					ivOtherPicCenterBg.setVisibility(View.VISIBLE);
				} else {
					ivOtherPicCenterBg.setVisibility(View.INVISIBLE);
				}
				break;
			case RIGHT:
				if (isSelected) {
					ivOtherPicRightBg.setVisibility(View.VISIBLE);
				} else {
					ivOtherPicRightBg.setVisibility(View.INVISIBLE);
				}
				break;
			}
		}
	}

	/**
	 * Rebuilds both groups from mData and fills the three tiles of each. It reads indices 0 to 2
	 * of both lists, so each group needs at least three items.
	 */
	private void updateUI() {
		/**
		 * { "type": "tv", "ext_id": "6000091", "title": "制作人第二季", "image":
		 * "...", "bg_image": "...", "object_id": "1148755", "subtitle": null }
		 */

		mStarList.clear();
		mOtherList.clear();
		// Every item starts selected again, so the counts start again at 3.
		mStarSelectedCount = 3;
		mOtherSelectedCount = 3;
		for (Recommend res : mData.getData()) {
			RecLocal rl = new RecLocal();
			rl.recommend = res;
			rl.isSelected = true;
			// Only type star, in any case, goes to the star group; every other type, including
			// unknown ones, goes to the other group.
			if (res.getType().equalsIgnoreCase("star")) {
				mStarList.add(rl);
			} else {
				mOtherList.add(rl);
			}
		}

		// star
		ImageLoaderHelper.displayImage(0, ivStarPicLeft, mStarList.get(0).recommend.getImage());
		ImageLoaderHelper.displayImage(0, ivStarPicCenter, mStarList.get(1).recommend.getImage());
		ImageLoaderHelper.displayImage(0, ivStarPicRight,  mStarList.get(2).recommend.getImage());
		tvStarNameLeft.setText(mStarList.get(0).recommend.getTitle());
		tvStarNameCenter.setText(mStarList.get(1).recommend.getTitle());
		tvStarNameRight.setText(mStarList.get(2).recommend.getTitle());

		// other
		ImageLoaderHelper.displayImage(0, ivOtherPicLeft, mOtherList.get(0).recommend.getImage());
		ImageLoaderHelper.displayImage(0, ivOtherPicCenter, mOtherList.get(1).recommend.getImage());
		ImageLoaderHelper.displayImage(0, ivOtherPicRight,  mOtherList.get(2).recommend.getImage());
		tvOtherNameLeft.setText(mOtherList.get(0).recommend.getTitle());
		tvOtherNameCenter.setText(mOtherList.get(1).recommend.getTitle());
		tvOtherNameRight.setText(mOtherList.get(2).recommend.getTitle());

		// bg
		ivOtherPicLeftBg.setVisibility(View.VISIBLE);
		ivOtherPicCenterBg.setVisibility(View.VISIBLE);
		ivOtherPicRightBg.setVisibility(View.VISIBLE);
		ivStarPicLeftBg.setVisibility(View.VISIBLE);
		ivStarPicCenterBg.setVisibility(View.VISIBLE);
		ivStarPicRightBg.setVisibility(View.VISIBLE);

	}
	
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {	
		// Only the first back event is handled, so the repeats of a held key reach super. Leaving
		// this way posts no selections, unlike doRedirect.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {		
			Intent intent = new Intent();
			intent.setClass(this, MainFragmentActivity.class);
			startActivity(intent);
			finish();
			// Returning true consumes the event, so the default back handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}  
	

	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivStarPicLeft:
				doStatusChange(true, LEFT);
				break;
			case R.id.ivStarPicCenter:
				doStatusChange(true, CENTER);
				break;
			case R.id.ivStarPicRight:
				doStatusChange(true, RIGHT);
				break;
			case R.id.ivOtherPicLeft:
				doStatusChange(false, LEFT);
				break;
			case R.id.ivOtherPicCenter:
				doStatusChange(false, CENTER);
				break;
			case R.id.ivOtherPicRight:
				doStatusChange(false, RIGHT);
				break;
			// A refresh refetches and, on success, throws away any toggles the user made.
			case R.id.llRefreshRecommend:
				getData();
				break;
			// The row and the title icon fall through to the same redirect.
			case R.id.llRedirectRecommend:
			case R.id.ivRightTopNext:
				doRedirect();
				break;
			}
		}
	}

	/**
	 * Pairs a server item with the local selection flag that doStatusChange flips and
	 * doSelectedCommit reads.
	 */
	class RecLocal {
		public boolean isSelected;
		public Recommend recommend;
	}

}
