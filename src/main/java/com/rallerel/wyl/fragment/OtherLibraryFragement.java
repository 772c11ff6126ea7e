/*
 * Loads a paged list of library entries, filtered by area, tag and type, from a remote search
 * endpoint and shows them three per row in a pull-to-refresh list. getData builds the request URL
 * from the filter fields and pageCount, and its handler hands each non-empty page to updateUI.
 * updateUI appends that page to the accumulated list and regroups every entry into rows of three
 * for the adapter. A pull resets to page 1 and sets isPullRefresh so the accumulated list is
 * replaced. Reaching the last item asks for the next page only when the last page was full and no
 * request is running.
 */
package com.rallerel.wyl.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallerel.common.fragment.ProgressFragment;
import com.rallerel.common.sys.Constants;
import com.rallerel.common.util.MgqDataHandler;
import com.rallerel.common.util.MgqRestClient;
import com.rallerel.common.util.TLog;
import com.rallerel.common.util.UserUtils;
import com.rallerel.wyl.R;
import com.rallerel.wyl.adapter.OtherLibraryAdapter;
import com.rallerel.wyl.vo.StarLibraryInfo;
import com.rallerel.wyl.vo.StarLibraryResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 其它库
 * 
 */
@SuppressLint("HandlerLeak")
public class OtherLibraryFragement extends ProgressFragment implements
		View.OnClickListener {

	/**
	 * Inflated in onCreateView but installed only in onActivityCreated through setContentView, so
	 * that order must hold.
	 */
	private View view;
	private PullToRefreshListView lvPullToRefresh;
	private OtherLibraryAdapter otherLibraryAdapter;
	/**
	 * The latest page only; its size against Constants.PASE_SIZE decides whether another page may
	 * be requested.
	 */
	private List<StarLibraryInfo> resPageLibraryInfos = new ArrayList<StarLibraryInfo>();
	private List<StarLibraryInfo> allPageLibraryInfos = new ArrayList<StarLibraryInfo>();
	/**
	 * The adapter holds this same list instance, so it is cleared and refilled in place and never
	 * reassigned.
	 */
	private List<List<StarLibraryInfo>> averagelibraryInfos = new ArrayList<List<StarLibraryInfo>>();// 根据要求，经过分组的datas
	/**
	 * One-based; raised before a next-page request and lowered again if that request fails.
	 */
	private int pageCount = 1;
	private ListView acturalListView;
	private RelativeLayout rlScreenResultView;
	private TextView tvResultCounter;
	/* load more animation,and footerView */
	private ImageView ivLoadMoreImage;
	private LinearLayout llLoadMoreNoMore;
	private LinearLayout llLoadMore;
	private View listViewFooterView;
	private TextView tvloadMsg;
	private static final String TAG = "OtherLibraryFragement";
	private boolean isLoadNextPage = false;
	private boolean isPullRefresh = false;
	private boolean isRequesting = false;// 防止请求2次
	private static final int REFRESH_LISTVIEW = 1;
	private static final int PULL_REFRESH = -1;
	
	private String type;
	private int area;
	private int tag;
	
	/** For the system, which restores the filter from the arguments. */
	public OtherLibraryFragement() {
	}

	/**
	 * Stores the filter in the arguments as well, because onCreateView reads area, tag and type
	 * back from the arguments.
	 */
	public OtherLibraryFragement(int area,int tag,String type) {
		this.area = area;
		this.tag = tag;
		this.type = type;
		Bundle args = new Bundle();
		args.putInt("area", area);
		args.putInt("tag", tag);
		args.putString("type", type);
		setArguments(args);
	}

	/**
	 * Created with the fragment on the main thread, so PULL_REFRESH posted from a background
	 * thread still runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_LISTVIEW:
				otherLibraryAdapter.notifyDataSetChanged();
				break;
			case PULL_REFRESH:
				lvPullToRefresh.onRefreshComplete();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		area = getArguments().getInt("area");
		tag = getArguments().getInt("tag");
		type = getArguments().getString("type");

		view = inflater.inflate(R.layout.fragment_starlibrary, null);
		rlScreenResultView = (RelativeLayout) view
				.findViewById(R.id.rlScreenResultView);
		tvResultCounter = (TextView) view.findViewById(R.id.tvResultCounter);
		lvPullToRefresh = (PullToRefreshListView) view
				.findViewById(R.id.lvPullToRefresh);
		// specify OnRefreshListener on a view.
		lvPullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				String label = getResources().getString(
						R.string.ptr_refresh_date_head)
						+ DateUtils.formatDateTime(OtherLibraryFragement.this
								.getActivity(), System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME | 
								DateUtils.FORMAT_SHOW_DATE |
								DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull always restarts from page 1, and isPullRefresh makes updateUI drop the
				// earlier pages.
				pageCount = 1;
				isPullRefresh = true;
				getData();
			}

		});
		acturalListView = lvPullToRefresh.getRefreshableView();
		acturalListView.setSelector(R.color.transparent);
		// The footer is added before setAdapter, which older ListView versions require.
		initFooterView();
		otherLibraryAdapter = new OtherLibraryAdapter(averagelibraryInfos,
				getActivity(), type, this);
		acturalListView.setAdapter(otherLibraryAdapter);
		// Only pull-down refresh is enabled; later pages come from the last-item listener instead.
		lvPullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lvPullToRefresh
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						/*
						 * 每页请求数的个数与当前请求到的数据相等时, 就要继续请求
						 */
						if (resPageLibraryInfos.size() >= Constants.PASE_SIZE
								&& !isRequesting) {
							// 正在加载更多
							llLoadMoreNoMore.setVisibility(View.GONE);
							llLoadMore.setVisibility(View.VISIBLE);
							// Set before the request so that repeated last-item callbacks during
							// loading do not request the same page again.
							isRequesting = true;
							pageCount++;
							isLoadNextPage = true;
							getData();
							// Cleared so that the page this request returns is appended rather
							// than replacing earlier data.
							isPullRefresh = false;
						}
					}
				});

		getData();
		// Returns the superclass view; the inflated layout is swapped in later in
		// onActivityCreated.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TLog.d(TAG, "resultCode=" + resultCode + ",requestCode=" + requestCode);
		if (resultCode == Activity.RESULT_OK) {
			getActivity().onBackPressed();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		setContentView(view);
		setContentShown(false);
		// 重新刷新监听
		setOnTouchReloadListener(new ProgressFragment.OnTouchReloadListener() {

			@Override
			public void onTouchReload() {

				// Retries with the current pageCount and flags, so a failed next page is requested
				// again.
				getData();
			}
		});
	}

	/**
	 * 初始化加载更多视图
	 */
	private void initFooterView() {
		listViewFooterView = getActivity().getLayoutInflater().inflate(
				R.layout.item_load_more, null);
		ivLoadMoreImage = (ImageView) listViewFooterView
				.findViewById(R.id.ivLoadMoreImage);
		// One full turn about the image centre every 500 ms, repeating until the view is gone.
		RotateAnimation anim = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setDuration(500);
		anim.setRepeatCount(Animation.INFINITE);
		ivLoadMoreImage.startAnimation(anim);
		tvloadMsg = (TextView) listViewFooterView.findViewById(R.id.tvloadMsg);
		llLoadMoreNoMore = (LinearLayout) listViewFooterView
				.findViewById(R.id.llLoadMoreNoMore);
		llLoadMore = (LinearLayout) listViewFooterView
				.findViewById(R.id.llLoadMore);
		acturalListView.addFooterView(listViewFooterView);
	}

	private void getData() {
		// Query values are appended without encoding; only spaces are escaped later, before
		// sending.
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.example/lib/tagsearch")
				.append("?type="+type).append("&pagesize=" + Constants.PASE_SIZE)
				.append("&pagecount=" + pageCount)
				.append("&area=" + area).append("&tag=" + tag)
				.append(UserUtils.getParamsAppended(getActivity(),true));
		MgqDataHandler mgqDataHandler = new MgqDataHandler(getActivity(),
				false, false) {
			@Override
			public void onFinish() {
				super.onFinish();
				// The request has ended: the next scroll to the end may ask for the next page.
				isRequesting = false;
				isLoadNextPage = false;
			}

			@Override
			public boolean onSuccess(String content) {
				boolean isSucceed = false;
				// Only when the base handler accepts the response is the body parsed; otherwise
				// the failure branch runs.
				if (super.onSuccess(content)) {
					if (isPullRefresh) {
						/**
						 * 线程只要下拉刷新才执行
						 */
						new Thread() {
							@Override
							public void run() {
								super.run();
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									TLog.e("MgqDataHandler", e.getMessage(), e);
								}
								Message msg = Message.obtain();
								msg.what = PULL_REFRESH;
								mHandler.sendMessage(msg);
							}
						}.start();
					}
					try {

						StarLibraryResult starResult = JSON.parseObject(
								content, StarLibraryResult.class);
						if (starResult.data != null
								&& !starResult.data.isEmpty()) {
							updateUI(starResult.data);
						} else {
							// An empty page hides the result counter and switches the footer to
							// the no-more text.
							rlScreenResultView.setVisibility(View.GONE);
							llLoadMoreNoMore.setVisibility(View.VISIBLE);
							tvloadMsg.setText(R.string.no_more);
							llLoadMore.setVisibility(View.GONE);
							// The footer is removed only when nothing at all has been loaded,
							// leaving an empty list.
							if (allPageLibraryInfos.isEmpty()) {
								acturalListView
										.removeFooterView(listViewFooterView);
							}
							// No full page is left, so reaching the end asks for no more.
							resPageLibraryInfos.clear();
							showToast(getResources().getString(
									R.string.empty_data_msg));
						}
						isSucceed = true;
					} catch (Exception e) {
						TLog.d("MgqDataHandler", "获取数据出错");
						e.printStackTrace();
					}
				} else {
					// A failed next page rolls pageCount back and shows the load-more text, so the
					// same page can be asked for again.
					if (isLoadNextPage) {
						llLoadMoreNoMore.setVisibility(View.VISIBLE);
						tvloadMsg.setText(R.string.load_more);
						llLoadMore.setVisibility(View.GONE);
						pageCount--;
					}
					lvPullToRefresh.onRefreshComplete();
				}
				return isSucceed;

			}
		};

		TLog.d(TAG, type + "库请求的url:" + sb.toString());
		// Only spaces are escaped; any other unsafe character in the filter is sent as it is.
		String path = sb.toString().replaceAll(" ", "%20");
		MgqRestClient.get(path, null, mgqDataHandler, getActivity());
	}

	protected void updateUI(List<StarLibraryInfo> data) {
		// The counter shows only when a filter is set; it reads total from the first entry, which
		// is safe here because data is non-empty.
		if(area == 0 && tag == 0){
			rlScreenResultView.setVisibility(View.GONE);
		}else{
			rlScreenResultView.setVisibility(View.VISIBLE);
			tvResultCounter.setText("(" + data.get(0).total + ")");
		}
		TLog.d(TAG, "是否是下拉刷新---------" + isPullRefresh
				+ " , resPageLibraryInfos.size()=" + resPageLibraryInfos.size()
				+ ",allPageLibraryInfos.size()=" + allPageLibraryInfos.size());
		/*
		 * 每次都要将本页加载的数据清空
		 */
		if (resPageLibraryInfos != null && !resPageLibraryInfos.isEmpty()) {
			resPageLibraryInfos.clear();
		}
		// Holds the new page's list itself, so its size drives the next load-more check.
		resPageLibraryInfos = data;
		// 下拉刷新的时候，将所有的数据都清空
		if (isPullRefresh) {
			// Without this, a pull would append page 1 to the old pages and duplicate them.
			allPageLibraryInfos.clear();
		}
		allPageLibraryInfos.addAll(resPageLibraryInfos);
		int infoSize = allPageLibraryInfos.size();
		// 将数据以3个为1组分组，最后一组数目可能少于3
		List<StarLibraryInfo> temArrayList = new ArrayList<StarLibraryInfo>();
		// 每次都重新分组，所以先将之前分组好的数据清空
		if (!averagelibraryInfos.isEmpty()) {
			averagelibraryInfos.clear();
		}
		// Example: 7 entries give rows [0,1,2] and [3,4,5] here; the leftover row holding entry 6
		// is dropped and rebuilt just below.
		for (int i = 0; i < infoSize; i++) {
			temArrayList.add(allPageLibraryInfos.get(i));
			if (temArrayList.size() == 3) {
				averagelibraryInfos.add(temArrayList);
				temArrayList = new ArrayList<StarLibraryInfo>();
			}
		}
		// 数据分为3组时，剩余的数据
		if (infoSize % 3 != 0) {
			// For 7 entries remainSize is 1, so the last row holds only entry 6.
			int remainSize = infoSize % 3;
			TLog.d(TAG, "remainSize=" + remainSize);

			temArrayList = new ArrayList<StarLibraryInfo>();
			for (int j = infoSize - remainSize; j < infoSize; j++) {
				temArrayList.add(allPageLibraryInfos.get(j));
			}

			averagelibraryInfos.add(temArrayList);
		}
		// Shows the text footer rather than the spinner; a page shorter than PASE_SIZE signals the
		// end.
		llLoadMoreNoMore.setVisibility(View.VISIBLE);
		llLoadMore.setVisibility(View.GONE);
		if (resPageLibraryInfos.size() < Constants.PASE_SIZE) {
			tvloadMsg.setText(R.string.no_more);
		} else {
			tvloadMsg.setText(R.string.load_more);
		}
		// The adapter is notified through mHandler, so the refresh of the list view runs on the UI
		// thread.
		Message msg = Message.obtain();
		msg.what = REFRESH_LISTVIEW;
		mHandler.sendMessage(msg);
		TLog.d(TAG, " allPageLibraryInfos.size()="
				+ allPageLibraryInfos.size() + ",averagelibraryInfos.size()="
				+ averagelibraryInfos.size());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left title view closes the hosting activity.
		case R.id.tvLeftTitle:
			getActivity().finish();
			break;
		}
	}
}
