/*
 * Shows the user's followed stars as a paged list, and falls back to a "guess you like" list when
 * none are followed. onCreateView wires the views and requests page 1 through getData. A non-empty
 * response goes to updateUI, which appends to allPageinfos (or replaces it when isClearData is
 * set) and then refreshes starsAdapter via mHandler. An empty response with nothing yet loaded
 * hides the list and calls getGuessLikeData. Scrolling to the end while idle increments pageCount
 * and requests the next page, guarded by isRequesting until the request's onFinish; results from
 * the add-star screen reload page 1, and an unfollow result removes one row and lowers the count
 * in the subtitle.
 */
package com.rallerel.wyl.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.common.activity.SMBaseActivity;
import com.rallerel.common.fragment.ProgressFragment;
import com.rallerel.common.sys.Constants;
import com.rallerel.common.util.MgqDataHandler;
import com.rallerel.common.util.MgqRestClient;
import com.rallerel.common.util.TLog;
import com.rallerel.common.util.UserUtils;
import com.rallerel.wyl.R;
import com.rallerel.wyl.activity.BottomSlidingActivity;
import com.rallerel.wyl.adapter.AttentionStarListAdapter;
import com.rallerel.wyl.adapter.GuessLikeStarAdapter;
import com.rallerel.wyl.vo.AttentionInfo;
import com.rallerel.wyl.vo.AttentionResult;
import com.rallerel.wyl.vo.StarLibraryInfo;
import com.rallerel.wyl.vo.StarLibraryResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 描述 : 我关注的明星列表
 */
@SuppressLint("HandlerLeak")
public class AttentStarsListFragment extends ProgressFragment {

	// 页面listview
	private ListView lsvAttentStarlist;
	/**
	 * Shows guessUlikeList in rows of three, used when no followed stars are returned.
	 */
	private ListView lsvGuessLikelist;
	private View view;
	private LinearLayout llGuessLikeView;
	private ImageView imgIconAddStar;
	private TextView tvChangeGroup;
	// 换一组
	private LinearLayout llChangeStarGroup;
	/**
	 * The message that has mHandler refresh the list.
	 */
	private static final int REFRESH_LISTVIEW = 0X01;
	// 当前页 分页信息
	private List<AttentionInfo> pageResultInfos = new ArrayList<AttentionInfo>();
	/**
	 * Every page loaded so far, the list handed to starsAdapter; pageResultInfos holds only the
	 * latest page, whose size decides whether another page may exist.
	 */
	private List<AttentionInfo> allPageinfos = new ArrayList<AttentionInfo>();
	// 如果是否有关注的明星，猜你喜欢列表
	private List<List<StarLibraryInfo>> guessUlikeList = new ArrayList<List<StarLibraryInfo>>();
	// 关注的明星 页面适配器
	private AttentionStarListAdapter starsAdapter;
	private GuessLikeStarAdapter guessLikeStarAdapter;
	// 页数记录
	private int pageCount = 1;
	private static final String TAG = "AttentStarsListFragment---pl";
	// 底部自定义view,用于listView拉到最底部，显示正在加载
	private View listViewFooterView;
	private LinearLayout llLoadMore;
	private ImageView ivLoadMoreImage;
	private LinearLayout llLoadMoreNoMore;
	private TextView tvLoad;
	private TextView tvloadMsg;
	/**
	 * True from the moment a scroll-triggered request is sent until its onFinish, so further
	 * scrolls to the end start no second request.
	 */
	private boolean isRequesting = false;
	// 底部自定义view,用于listView拉到最底部，显示正在加载end
	// 关注的明星页面
	public static final int STAR_TO_RESOURCE_CODE = 0;
	// 猜你喜欢跳转标记
	public static final int GUESSLIKE_CODE = 5;
	// 加入书架回调标记
	public static final int LIBRARY_ADD_CODE = 6;
	/**
	 * Total reported by the server in the latest page, lowered locally on each unfollow so the
	 * subtitle count is right without reloading.
	 */
	private int counterAttention = 0;

	/**
	 * Set before a page-1 request so updateUI empties allPageinfos before adding; updateUI clears
	 * it once used, so later pages append.
	 */
	private boolean isClearData = false;
	/**
	 * Marks the running request as a next-page load, so a failed response can roll pageCount back
	 * and reset the footer.
	 */
	private boolean isLoadNextPage = false; 

	/**
	 * The handler is bound to the thread that builds the fragment, so the adapter refresh runs
	 * there after updateUI has queued it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LISTVIEW:
				starsAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * @param colorRes
	 *            Resource ID.
	 */
	public AttentStarsListFragment(int colorRes) {
		super();

		// The retained instance keeps its lists and counters across configuration changes, which
		// is why onCreateView resets paging each time.
		setRetainInstance(true);
	}

	public AttentStarsListFragment() {
		// 背景默认颜色
		this(R.color.white);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup contaner,
			Bundle savedInstanceState) {
		// Inflated without a parent; it becomes the content only when onActivityCreated passes it
		// to setContentView.
		view = inflater.inflate(R.layout.fragment_attentstar, null);
		lsvAttentStarlist = (ListView) view
				.findViewById(R.id.lsvAttentStarlist);
		llGuessLikeView = (LinearLayout) view
				.findViewById(R.id.llGuessLikeView);
		imgIconAddStar = (ImageView) view.findViewById(R.id.imgIconAddStar);
		llChangeStarGroup = (LinearLayout) view
				.findViewById(R.id.llChangeStarGroup);
		tvChangeGroup = (TextView) view.findViewById(R.id.tvChangeGroup);
		lsvGuessLikelist = (ListView) view.findViewById(R.id.lsvGuessLikelist);
		// The footer is added here, before setAdapter below, because ListView on older Android
		// versions rejects footers added after an adapter is set.
		initFooterView();
		imgIconAddStar.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						BottomSlidingActivity.class);
				intent.putExtra("type", "star");
				startActivityForResult(intent, GUESSLIKE_CODE);
			}
		});

		// Returning true consumes every event, so no click listener runs; a press swaps the text
		// color and icon, and a release swaps them again and fetches a new group without a dialog.
		llChangeStarGroup.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tvChangeGroup.setTextColor(getResources().getColor(
							R.color.changegroup_default));
					setDrawable(tvChangeGroup, R.drawable.icon_default_change);
					Log.d(TAG, "MotionEvent.ACTION_DOWN=" + event.getAction());
					break;
				case MotionEvent.ACTION_UP:
					Log.d(TAG, "MotionEvent.ACTION_UP=" + event.getAction());
					tvChangeGroup.setTextColor(getResources().getColor(
							R.color.black));
					setDrawable(tvChangeGroup, R.drawable.icon_change_pressed);
					getGuessLikeData(false);
					break;
				}
				return true;
			}
		});

		// 设置标题
		((SMBaseActivity) getActivity()).setActivityTitle(getActivity()
				.getResources().getString(R.string.title_star));
		// 设置右边按钮点击事件
		((SMBaseActivity) getActivity())
				.setRightBtnOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								BottomSlidingActivity.class);
						intent.putExtra("type", "star");
						startActivityForResult(intent, GUESSLIKE_CODE);
						getActivity().overridePendingTransition(
								R.anim.i_slide_in_left, R.anim.i_no_slide);
					}
				});
		// The adapter gets allPageinfos itself; later code changes that list in place and then
		// notifies the adapter.
		starsAdapter = new AttentionStarListAdapter(getActivity(), allPageinfos,
				"star", this);
		lsvAttentStarlist.setAdapter(starsAdapter);
		// Page 1 whenever the view is made. A retained list is replaced, not appended to. Later
		// pages come from the scroll listener.
		pageCount = 1;
		isClearData = true;
		getData(false);
		// 设置 滑动到最底部自动拉去更多数据
		lsvAttentStarlist.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 判断是否到底部 view.getLastVisiblePosition() 获取当前ListView最底部的一行的位置
				if (scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& pageResultInfos.size() >= Constants.PASE_SIZE) {
					// 正在请求时不再加载
					if (isRequesting) {
						return;
					}
					// Reached only when idle, with the last row visible (the footer counts in
					// getCount, so this is the footer row) and with the last page full; a page
					// shorter than PASE_SIZE means no further page.
					llLoadMoreNoMore.setVisibility(View.GONE);
					llLoadMore.setVisibility(View.VISIBLE);
					tvLoad.setText(R.string.loading);
					isRequesting = true;
					isLoadNextPage = true;
					// pageCount moves ahead before the request; a failed response moves it back so
					// the next scroll asks for the same page.
					pageCount++;
					getData(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// Returns ProgressFragment's own container; the layout inflated above is placed into it by
		// setContentView in onActivityCreated.
		return super.onCreateView(inflater, contaner, savedInstanceState);
	}

	private void setDrawable(TextView tvTextView, int drawableId) {
		Drawable drawable = getResources().getDrawable(drawableId);
		// setCompoundDrawables draws nothing without bounds, so the drawable's intrinsic size is
		// set first.
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		tvTextView.setCompoundDrawables(drawable, null, null, null);
		tvTextView.setCompoundDrawablePadding(4);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TLog.d(TAG, "resultCode=" + resultCode + ",requestCode=" + requestCode);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case GUESSLIKE_CODE:
				TLog.d(TAG, "----调用 getData（）-------------------");
				pageCount = 1;
				// The footer is removed when the last star is unfollowed; it is added back only if
				// absent, so it is never added twice.
				if (lsvAttentStarlist.getFooterViewsCount() == 0) {
					lsvAttentStarlist.addFooterView(listViewFooterView);
				}
				isClearData = true;
				getData(true);
				break;
			case STAR_TO_RESOURCE_CODE:
				TLog.d(TAG, "STAR_TO_RESOURCE_CODE");
				try {
					// Position of the unfollowed row, 0 if absent; a null data intent or an
					// out-of-range position throws, and the catch below ignores it.
					int position = data.getIntExtra("position", 0);
					allPageinfos.remove(position);
					starsAdapter.notifyDataSetChanged(allPageinfos);
					// With no rows left, the subtitle shows (0), the footer goes and the guess
					// list loads with a dialog; otherwise the count drops by one, for example a
					// total of 12 shows as (11).
					if (allPageinfos.isEmpty()) {
						((SMBaseActivity) getActivity())
								.setActivitySubTitle("(" + 0 + ")");
						lsvAttentStarlist.removeFooterView(listViewFooterView);
						getGuessLikeData(true);
					} else {
						counterAttention--;
						((SMBaseActivity) getActivity())
								.setActivitySubTitle("(" + counterAttention
										+ ")");
					}
					TLog.d(TAG, "取消关注在list 中的位置：" + position);
				} catch (Exception e) {
				}
				break;
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(view);
		// The fragment starts in its loading state rather than showing the content.
		setContentShown(false);
		setOnTouchReloadListener(new ProgressFragment.OnTouchReloadListener() {

			@Override
			public void onTouchReload() {
				// A reload repeats the request with pageCount and isClearData as they currently
				// stand.
				getData(false);
			}

		});
	}

	private void initFooterView() {
		listViewFooterView = this.getActivity().getLayoutInflater()
				.inflate(R.layout.item_load_more, null);// 自定义的footer图片和文字就写在item_load_more.xml文件里面
		ivLoadMoreImage = (ImageView) listViewFooterView
				.findViewById(R.id.ivLoadMoreImage);
		// The footer icon turns once around its own center every 500 ms, repeating without end.
		RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(500);
		anim.setRepeatCount(Animation.INFINITE);
		ivLoadMoreImage.startAnimation(anim);
		llLoadMoreNoMore = (LinearLayout) listViewFooterView
				.findViewById(R.id.llLoadMoreNoMore);
		tvloadMsg = (TextView) listViewFooterView.findViewById(R.id.tvloadMsg);
		llLoadMore = (LinearLayout) listViewFooterView
				.findViewById(R.id.llLoadMore);
		tvLoad = (TextView) listViewFooterView.findViewById(R.id.tvLoad);
		lsvAttentStarlist.addFooterView(listViewFooterView);
	}

	protected void getGuessLikeData(boolean isShowDialog) {
		// 邦定listvie数据及事件
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer
				.append("http://api.service.example/lib/guessulike")
				.append("?type=star")
				.append(UserUtils.getParamsAppended(getActivity(), true));
		MgqDataHandler mgqDataHandler = new MgqDataHandler(getActivity(),
				isShowDialog, false) {
			@Override
			public boolean onSuccess(String content) {
				// The base handler judges the response first; if it rejects it, this handler stops
				// and returns false.
				if (!super.onSuccess(content)) {
					return false;
				}

				try {
					StarLibraryResult starLibraryResult = JSON.parseObject(
							content, StarLibraryResult.class);
					// content不能为null
					if (starLibraryResult.data != null
							&& !starLibraryResult.data.isEmpty()) {
						TLog.d("MgqDataHandler", "猜你喜欢的明星请求返回的数据："
								+ starLibraryResult.data);
						updateGuessULikeUI(starLibraryResult.data);
					}
					// Missing or empty data leaves the current guess rows unchanged but still
					// counts as success.
					return true;

				} catch (Exception e) {
					TLog.d("MgqDataHandler", "获取数据出错");
					e.printStackTrace();
					return false;
				}
			}
		};
		// Spaces in the appended parameters are sent as %20.
		String path = stringBuffer.toString().replaceAll(" ", "%20");
		MgqRestClient.get(path, null, mgqDataHandler, getActivity());
	}

	protected void updateGuessULikeUI(List<StarLibraryInfo> data) {
		llGuessLikeView.setVisibility(View.VISIBLE);
		int infoSize = data.size();
		List<StarLibraryInfo> temArrayList = new ArrayList<StarLibraryInfo>();
		// The rows are rebuilt from scratch on each response.
		if (!guessUlikeList.isEmpty()) {
			guessUlikeList.clear();
		}
		// Items are grouped into rows of three and only full rows are kept: 7 items give rows 0–2
		// and 3–5, and item 6 is not shown.
		for (int i = 0; i < infoSize; i++) {
			temArrayList.add(data.get(i));
			if (temArrayList.size() == 3) {
				guessUlikeList.add(temArrayList);
				temArrayList = new ArrayList<StarLibraryInfo>();
			}
		}
		guessLikeStarAdapter = new GuessLikeStarAdapter(guessUlikeList,
				getActivity(), this);
		lsvGuessLikelist.setAdapter(guessLikeStarAdapter);
	}

	/**
	 * 获取我关注的明星
	 * 
	 */
	private void getData(boolean isShowdailog) {
		// 邦定listvie数据及事件
		StringBuffer stringBuffer = new StringBuffer();
		// Asks the server for page pageCount with PASE_SIZE items per page.
		stringBuffer
				.append("http://api.service.example/favorite/mylist")
				.append("?type=star")
				.append("&pagesize=" + Constants.PASE_SIZE)
				.append("&pagecount=" + pageCount)
				.append(UserUtils.getParamsAppended(getActivity(), true));
		MgqDataHandler mgqDataHandler = new MgqDataHandler(getActivity(),
				isShowdailog, false) {
			@Override
			public void onFinish() {
				super.onFinish();
				// The request has ended: the next scroll to the end may ask for the next page.
				isRequesting = false;
				isLoadNextPage = false;
			}

			@Override
			public boolean onSuccess(String content) {
				if (!super.onSuccess(content)) {
					// A failed next-page load resets the footer to "load more" and restores
					// pageCount, so the next scroll repeats this page.
					if(isLoadNextPage){
						llLoadMoreNoMore.setVisibility(View.VISIBLE);
						tvloadMsg.setText(R.string.load_more);
						llLoadMore.setVisibility(View.GONE);
						pageCount--;
					}
					
					return false;
				}

				try {
					AttentionResult attentionResult = JSON.parseObject(content,
							AttentionResult.class);
					TLog.d("MgqDataHandler", "-------------attentionResult.data="+attentionResult.data);
					// content不能为null
					if (attentionResult.data == null
							|| attentionResult.data.isEmpty()) {
						//处理分页到没有数据的问题
						llLoadMoreNoMore.setVisibility(View.VISIBLE);
						llLoadMore.setVisibility(View.GONE);
						tvloadMsg.setText(R.string.no_more);
						// An empty page after earlier pages only marks the footer "no more"; if
						// nothing was ever loaded, the list is hidden and the guess list is
						// requested instead.
						if (allPageinfos.isEmpty()) {
							lsvAttentStarlist.setVisibility(View.GONE);
							((SMBaseActivity) getActivity())
									.setActivitySubTitle("(" + 0 + ")");
							llGuessLikeView.setVisibility(View.VISIBLE);
							getGuessLikeData(false);
						}
					} else {
						TLog.d("MgqDataHandler", "我关注的明星请求返回的数据："
								+ attentionResult.data);
						updateUI(attentionResult.data);
					}

					return true;
				} catch (Exception e) {
					TLog.d("MgqDataHandler", "获取数据出错");
					e.printStackTrace();
					return false;
				}
			}
		};
		TLog.d(TAG, "我關注的明星请求的url:" + stringBuffer.toString());
		String path = stringBuffer.toString().replaceAll(" ", "%20");
		MgqRestClient.get(path, null, mgqDataHandler, getActivity());
	}

	protected void updateUI(List<AttentionInfo> infos) {
		// infos is never empty here, because getData calls updateUI only for non-empty data; the
		// total is read from its first item.
		counterAttention = infos.get(0).total;
		((SMBaseActivity) getActivity()).setActivitySubTitle("("
				+ infos.get(0).total + ")");
		llGuessLikeView.setVisibility(View.GONE);
		lsvAttentStarlist.setVisibility(View.VISIBLE);
		// Clears the previous page list; its items were already added to allPageinfos, so the rows
		// shown are unaffected.
		if (!pageResultInfos.isEmpty()) {
			pageResultInfos.clear();
		}
		pageResultInfos = infos;
		if (isClearData) {
			if (!allPageinfos.isEmpty()) {
				allPageinfos.clear();
			}
			isClearData = false;
		}
		allPageinfos.addAll(pageResultInfos);
		llLoadMoreNoMore.setVisibility(View.VISIBLE);
		llLoadMore.setVisibility(View.GONE);
		// A page shorter than PASE_SIZE is taken as the last one.
		if (pageResultInfos.size() < Constants.PASE_SIZE) {
			tvloadMsg.setText(R.string.no_more);
		} else {
			tvloadMsg.setText(R.string.load_more);
		}
		// The refresh is posted through mHandler rather than called directly.
		Message msg = Message.obtain();
		msg.what = REFRESH_LISTVIEW;
		mHandler.sendMessage(msg);
	}
}
