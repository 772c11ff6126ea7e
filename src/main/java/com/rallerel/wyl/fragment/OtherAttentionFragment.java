/*
 * Loads and shows a paged list of the user's followed items of one type ("tv", "movie" or another
 * value), and shows a "guess you like" grid when that list comes back empty. onCreateView reads
 * the type from the arguments, wires the views and listeners, and asks for page 1 through getData.
 * getData's response handler either merges the rows through updateUI or, when nothing is loaded,
 * shows the guess section and calls getGuessLikeData. A scroll to the end after a full page raises
 * pageCount and fetches the next page, with isRequesting blocking overlapping scroll requests.
 * onActivityResult drops one unfollowed row (request 0) or reloads from page 1 (request 5), and
 * these paths share pageCount, isClearData, counterAttention and the footer views.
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
import com.rallerel.wyl.adapter.AttentionOtherListAdapter;
import com.rallerel.wyl.adapter.GuessUlikeLookAdapter;
import com.rallerel.wyl.vo.AttentionInfo;
import com.rallerel.wyl.vo.AttentionResult;
import com.rallerel.wyl.vo.StarLibraryInfo;
import com.rallerel.wyl.vo.StarLibraryResult;

import java.util.ArrayList;
import java.util.List;

/**
 * HandlerLeak is suppressed for the anonymous Handler subclass assigned to mHandler.
 */
@SuppressLint({ "ShowToast", "HandlerLeak" })
public class OtherAttentionFragment extends ProgressFragment {
	private View view;
	private ListView lsvAttentStarlist;
	private LinearLayout llGuessLikeView;// 猜你喜欢模块
	private ImageView imgIconAddStar;
	private LinearLayout llChangeStarGroup;
	private TextView tvChangeGroup;
	private ListView lsvGuessLikelist;

	private AttentionOtherListAdapter attentionAdapter;
	private GuessUlikeLookAdapter guessLikeAdapter;
	// Holds the most recently received page; its size decides whether a scroll to the end may ask
	// for another page.
	private List<AttentionInfo> pageResultInfos = new ArrayList<AttentionInfo>();// 请求回来的page条数据
	// The adapter is built on this list, so it is changed in place (clear, addAll, remove) and
	// never reassigned.
	private List<AttentionInfo> allPageinfos = new ArrayList<AttentionInfo>();// 所有的数据
	// Guess-you-like items grouped into rows of three, one inner list per list row.
	private List<List<StarLibraryInfo>> guessUlikeList = new ArrayList<List<StarLibraryInfo>>();// 转换成list

	private static final String TAG = "AttentionMoviewFragment---pl";
	private static final int REFRESH_LISTVIEW = 1;
	private String type;
	// Page number sent as pagecount, starting at 1; raised before a next-page request and lowered
	// again if that request fails.
	private int pageCount = 1;
	private boolean isRequesting = false;
	// True only while a scroll-triggered request runs, so a failed response knows to roll back
	// pageCount.
	private boolean isLoadNextPage = false;// 是否加载下页数据
	private View listViewFooterView;
	private LinearLayout llLoadMore, llLoadMoreNoMore;
	private ImageView ivLoadMoreImage;
	private TextView tvloadMsg;
	// Taken from the server's total, then decremented locally on each unfollow so the subtitle
	// stays current without a reload.
	private int counterAttention = 0;

	public OtherAttentionFragment(int colorRes) {
		// A retained instance keeps its lists and paging state when the activity is re-created.
		setRetainInstance(true);
	}

	/** For the system, which restores the type from the arguments. */
	public OtherAttentionFragment() {
		this(R.color.white);
	}

	// The type goes into the arguments bundle too, because onCreateView reads it from there,
	// including after the no-argument constructor is used.
	public OtherAttentionFragment(String type) {
		this(R.color.white);
		this.type = type;
		Bundle args = new Bundle();
		args.putString("type", type);
		setArguments(args);
	}

	// Refreshes the list through a queued message; updateUI sends REFRESH_LISTVIEW after changing
	// allPageinfos.
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LISTVIEW:
				attentionAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Arguments must hold "type"; a null value would throw at the equals checks below.
		type = getArguments().getString("type");
		view = inflater.inflate(R.layout.fragment_attention, null);
		lsvAttentStarlist = (ListView) view.findViewById(R.id.lsvAttentStarlist);
		llGuessLikeView = (LinearLayout) view.findViewById(R.id.llGuessLikeView);
		imgIconAddStar = (ImageView) view.findViewById(R.id.imgIconAddStar);
		llChangeStarGroup = (LinearLayout) view.findViewById(R.id.llChangeStarGroup);
		tvChangeGroup = (TextView) view.findViewById(R.id.tvChangeGroup);
		lsvGuessLikelist = (ListView) view.findViewById(R.id.lsvGuessLikelist);
		// Must run after lsvAttentStarlist is found, since it adds the footer to that list, and
		// before setAdapter below.
		initFooterView();
		imgIconAddStar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BottomSlidingActivity.class);
				intent.putExtra("type", type);
				// Request code 5 makes onActivityResult reload from page 1 when the picker returns
				// RESULT_OK.
				startActivityForResult(intent, 5);
			}
		});
		// Down shows the default colour and icon; up sets black text and the pressed icon, then
		// fetches a new guess batch with no dialog. Returning true consumes the whole gesture.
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
					tvChangeGroup.setTextColor(getResources().getColor(R.color.black));
					setDrawable(tvChangeGroup, R.drawable.icon_change_pressed);
					getGuessLikeData(false);
					break;
				}
				return true;
			}
		});

		// Any type other than "tv" or "movie" gets the show title.
		if (type.equals("tv")) {// 电视
			((SMBaseActivity) getActivity()).setActivityTitle(getActivity()
					.getResources().getString(R.string.title_tv));
		} else if (type.equals("movie")) {// 电影
			((SMBaseActivity) getActivity()).setActivityTitle(getActivity()
					.getResources().getString(R.string.title_movie));
		} else {
			((SMBaseActivity) getActivity()).setActivityTitle(getActivity()
					.getResources().getString(R.string.title_show));
		}

		((SMBaseActivity) getActivity()).setRightBtnOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BottomSlidingActivity.class);
				intent.putExtra("type", type);
				startActivityForResult(intent, 5);
				getActivity().overridePendingTransition(R.anim.i_slide_in_left,
						R.anim.i_no_slide);
			}
		});
		// Page 1 whenever the view is made; a retained list is replaced, not appended to.
		pageCount = 1;
		isClearData = true;
		// First request runs without a progress dialog; isClearData makes its result replace
		// rather than extend allPageinfos.
		getData(false);
		attentionAdapter = new AttentionOtherListAdapter(getActivity(), allPageinfos,
				type, this);
		lsvAttentStarlist.setAdapter(attentionAdapter);

		lsvAttentStarlist.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops with the last row visible; the count includes
				// the footer, so this is when the footer is reached.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					// A full page is taken as a sign that more may exist: if the page size were
					// 10, a page of 7 rows stops further requests.
					if (pageResultInfos.size() >= Constants.PASE_SIZE) {
						if (!isRequesting) {
							llLoadMoreNoMore.setVisibility(View.GONE);
							llLoadMore.setVisibility(View.VISIBLE);
							isRequesting = true;
							isLoadNextPage = true;
							pageCount++;
							getData(false);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		return super.onCreateView(inflater, container, savedInstanceState);
	};

	// setCompoundDrawables draws nothing without bounds, so the intrinsic size is set first; the
	// icon goes on the left with 4px padding.
	private void setDrawable(TextView tvTextView, int drawableId) {
		Drawable drawable = getResources().getDrawable(drawableId);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		tvTextView.setCompoundDrawables(drawable, null, null, null);
		tvTextView.setCompoundDrawablePadding(4);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The inflated layout becomes the ProgressFragment content, and setContentShown(false) is
		// called before any data arrives.
		setContentView(view);
		setContentShown(false);
		setOnTouchReloadListener(new OnTouchReloadListener() {

			@Override
			public void onTouchReload() {
				// The retry keeps the current pageCount and isClearData.
				getData(false);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TLog.d(TAG, "resultCode=" + resultCode + ",requestCode=" + requestCode);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 0:// 取消关注
				try {
					// A missing extra gives position 0; an index out of range throws into the
					// catch below, leaving the list as it was.
					int position = data.getIntExtra("position", 0);
					allPageinfos.remove(position);
					attentionAdapter.notifyDataSetChanged(allPageinfos);// 刷新Adapter中的数据
					// Removing the last row sets the subtitle to 0, drops the footer and fetches
					// guesses with a dialog.
					if (allPageinfos.isEmpty()) {// 如果没有关注的数据
						((SMBaseActivity) getActivity()).setActivitySubTitle("(" + 0
								+ ")");
						lsvAttentStarlist.removeFooterView(listViewFooterView);
						getGuessLikeData(true);// 请求我的猜你喜欢数据
					} else {
						counterAttention--;
						((SMBaseActivity) getActivity()).setActivitySubTitle("("
								+ counterAttention + ")");
					}
					TLog.d(TAG, "取消关注在list 中的位置：" + position);
				} catch (Exception e) {
					// 忽略
				}
				break;
			// Page 1 again with isClearData set, so the next successful updateUI replaces the
			// rows; the footer is restored if an earlier unfollow removed it.
			case 5:// 返回后重新加载我关注的数据
				TLog.d(TAG, "调用 getData（）-------------------");
				pageCount = 1;// 重置页数
				isClearData = true;// 需要清除以前加载之前的数据
				if (lsvAttentStarlist.getFooterViewsCount() == 0) {
					lsvAttentStarlist.addFooterView(listViewFooterView);
				}
				getData(true);
				break;
			default:
				break;
			}
		}

	}

	// Set before every page-1 request and cleared by the first updateUI that uses it.
	private boolean isClearData = false;

	private void initFooterView() {
		listViewFooterView = getActivity().getLayoutInflater().inflate(
				R.layout.item_load_more, null);
		ivLoadMoreImage = (ImageView) listViewFooterView
				.findViewById(R.id.ivLoadMoreImage);
		// Spins the loading icon about its centre, one turn per 500 ms, repeating without end.
		RotateAnimation anim = new RotateAnimation(0f, 360f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
				0.5f);
		anim.setDuration(500);
		anim.setRepeatCount(RotateAnimation.INFINITE);
		ivLoadMoreImage.startAnimation(anim);
		llLoadMoreNoMore = (LinearLayout) listViewFooterView
				.findViewById(R.id.llLoadMoreNoMore);
		tvloadMsg = (TextView) listViewFooterView.findViewById(R.id.tvloadMsg);
		llLoadMore = (LinearLayout) listViewFooterView.findViewById(R.id.llLoadMore);
		lsvAttentStarlist.addFooterView(listViewFooterView);
	}

	/**
	 * 请求猜你喜欢的数据
	 */
	protected void getGuessLikeData(final boolean isShowDialog) {
		StringBuffer urlSb = new StringBuffer();
		// Spaces in the assembled URL are encoded as %20 before the request is sent.
		urlSb.append("http://api.example/lib/guessulike").append("?type=" + type).append(
				UserUtils.getParamsAppended(getActivity(), true));
		MgqDataHandler mgqDataHandler = new MgqDataHandler(getActivity(), isShowDialog,
				false) {
			@Override
			public boolean onSuccess(String responseInfo) {
				boolean isOK = false;
				// If the base handler rejects the response, nothing is parsed and false is
				// returned; an empty data list leaves the guess section as it was but still counts
				// as success.
				if (super.onSuccess(responseInfo)) {
					try {
						StarLibraryResult starLibraryResult = JSON.parseObject(
								responseInfo, StarLibraryResult.class);
						if (null != starLibraryResult.data
								&& !starLibraryResult.data.isEmpty()) {// 获取的数据不为空
							TLog.d("MgqDataHandler", "猜你喜欢的" + type
									+ "请求返回的数据：" + starLibraryResult.data);
							updateGuessULikeUI(starLibraryResult.data);
						}
						isOK = true;
					} catch (Exception e) {
						isOK = false;
						TLog.d("MgqDataHandler", "获取数据出错");
						e.printStackTrace();
					}
				}
				return isOK;
			};
		};
		TLog.d(TAG, "猜你喜欢" + type + "请求的url:" + urlSb.toString());
		String path = urlSb.toString().replaceAll(" ", "%20");
		MgqRestClient.get(path, null, mgqDataHandler, getActivity());
	}

	// Only full rows of three are kept: with 8 items, rows hold items 1–3 and 4–6, and the last 2
	// are not added.
	protected void updateGuessULikeUI(List<StarLibraryInfo> data) {
		llGuessLikeView.setVisibility(View.VISIBLE);
		int infoSize = data.size();
		List<StarLibraryInfo> temArrayList = new ArrayList<StarLibraryInfo>();
		if (!guessUlikeList.isEmpty()) {
			guessUlikeList.clear();
		}
		for (int i = 0; i < infoSize; i++) {
			temArrayList.add(data.get(i));
			if (temArrayList.size() == 3) {// 如果一行是三个数据的话
				guessUlikeList.add(temArrayList);
				temArrayList = new ArrayList<StarLibraryInfo>();
			}
		}
		// A new adapter is set on every call, over the freshly refilled guessUlikeList.
		guessLikeAdapter = new GuessUlikeLookAdapter(getActivity(), guessUlikeList,
				type, this);
		lsvGuessLikelist.setAdapter(guessLikeAdapter);
	}

	/**
	 * 获取我关注的数据
	 */
	private void getData(final boolean isShowdailog) {
		StringBuffer urlSb = new StringBuffer();
		// The page size and current pageCount are sent so the server returns a single page.
		urlSb.append("http://api.example/favorite/mylist").append("?type=" + type).append(
				"&pagesize=" + Constants.PASE_SIZE).append(
				"&pagecount=" + pageCount).append(
				UserUtils.getParamsAppended(getActivity(), true));
		MgqDataHandler mgqDataHandler = new MgqDataHandler(getActivity(), isShowdailog,
				false) {
			@Override
			public void onFinish() {
				super.onFinish();
				// The request has ended: the next scroll to the end may ask for the next page.
				isRequesting = false;
				// Clearing this also stops a later failure of a non-scroll request from lowering
				// pageCount.
				isLoadNextPage = false;
			}

			@Override
			public boolean onSuccess(String responseInfo) {
				boolean isOK = true;
				if (!super.onSuccess(responseInfo)) {
					// A failed next-page request shows the load-more text again and rolls back the
					// page: if page 3 fails, pageCount returns to 2 and the next scroll asks for 3
					// again.
					if (isLoadNextPage) {
						llLoadMoreNoMore.setVisibility(View.VISIBLE);
						tvloadMsg.setText(R.string.load_more);
						llLoadMore.setVisibility(View.GONE);
						pageCount--;
					}
					isOK = false;
				} else {
					try {
						AttentionResult attentionResult = JSON.parseObject(
								responseInfo, AttentionResult.class);
						if (null != attentionResult.data
								&& !attentionResult.data.isEmpty()) {// 获取的数据不为空
							TLog.d("MgqDataHandler", "我关注的" + type
									+ "请求返回的数据：" + attentionResult.data);
							// updateUI is only reached with a non-empty list, which it relies on
							// for its total.
							updateUI(attentionResult.data);
						} else {
							// An empty page shows "no more"; the guess section appears only when
							// allPageinfos holds nothing.
							llLoadMoreNoMore.setVisibility(View.VISIBLE);
							tvloadMsg.setText(R.string.no_more);
							llLoadMore.setVisibility(View.GONE);
							if (allPageinfos.isEmpty()) {// 如果没有关注的数据
								((SMBaseActivity) getActivity())
										.setActivitySubTitle("(" + 0 + ")");
								llGuessLikeView.setVisibility(View.VISIBLE);// 显示：猜你喜欢模块
								getGuessLikeData(false);// 请求我的猜你喜欢数据
							}
						}
						isOK = true;
					} catch (Exception e) {
						isOK = false;
						TLog.d("MgqDataHandler", "获取数据出错");
						e.printStackTrace();
					}
				}
				return isOK;
			};
		};
		TLog.d(TAG, "我關注的" + type + "请求的url:" + urlSb.toString());
		String path = urlSb.toString().replaceAll(" ", "%20");
		MgqRestClient.get(path, null, mgqDataHandler, getActivity());
	}

	/**
	 * 更新界面的数据
	 */
	protected void updateUI(List<AttentionInfo> infos) {
		// infos.get(0).total is the overall count for the type, not this page's size.
		llGuessLikeView.setVisibility(View.GONE);
		((SMBaseActivity) getActivity()).setActivitySubTitle("("
				+ infos.get(0).total + ")");
		counterAttention = infos.get(0).total;
		lsvAttentStarlist.setVisibility(View.VISIBLE);
		if (!pageResultInfos.isEmpty()) {
			pageResultInfos.clear();
		}
		// Only the reference is swapped; allPageinfos is a separate list, so the displayed rows
		// are untouched here.
		pageResultInfos = infos;
		// Replace on a page-1 load, otherwise append the page after the rows already shown.
		if (isClearData) {
			if (!allPageinfos.isEmpty()) {
				allPageinfos.clear();
			}
			isClearData = false;
		}
		allPageinfos.addAll(pageResultInfos);
		llLoadMoreNoMore.setVisibility(View.VISIBLE);
		llLoadMore.setVisibility(View.GONE);
		// Footer text follows page size: a short page means "no more", a full one means "load
		// more".
		if (pageResultInfos.size() < Constants.PASE_SIZE) {
			tvloadMsg.setText(R.string.no_more);
		} else {
			tvloadMsg.setText(R.string.load_more);
		}

		// The adapter refresh goes through mHandler instead of being called directly.
		Message msg = Message.obtain();
		msg.what = REFRESH_LISTVIEW;
		mHandler.sendMessage(msg);

	}

}
