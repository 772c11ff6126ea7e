/*
 * Shows a paged list of star entries filtered by area and gender, fetched from a tag-search
 * endpoint and laid out three per list row. Pulling down resets to page one, and scrolling to the
 * last row asks for the next page. Both go through getData, whose response handler passes
 * non-empty pages to updateUI. updateUI keeps the latest page and all pages so far, rebuilds the
 * row groups the adapter reads, and posts a message so the adapter is notified through mHandler.
 * The flags isPullRefresh, isLoadNextPage and isRequesting are shared between the listeners and
 * that handler; onFinish resets the last two.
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
import com.rallerel.wyl.adapter.StarLibraryAdapter;
import com.rallerel.wyl.vo.StarLibraryInfo;
import com.rallerel.wyl.vo.StarLibraryResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 功    能：明星库fragment
 */
@SuppressLint("HandlerLeak")
public class StarLibraryFragment extends ProgressFragment implements View.OnClickListener {

    private static final String TAG = "StarLibraryFragment";
	
	private PullToRefreshListView lvPullToRefresh;
	private ListView acturalListView;
	private StarLibraryAdapter starLibraryAdapter;
	
	private View view;
	/**
	 * 筛选结果
	 */
	private RelativeLayout rlScreenResultView;
	private TextView tvResultCounter;
	
	/**
	 * 上拉更多相关视图
	 */
	private View listViewFooterView;
	private TextView tvloadMsg;
	private LinearLayout llLoadMoreNoMore;
	private LinearLayout llLoadMore;
	private ImageView ivLoadMoreImage;
	
	/**
	 * Holds only the most recent page; its size against Constants.PASE_SIZE decides whether
	 * reaching the end asks for another page.
	 */
	private List<StarLibraryInfo> resPageLibraryInfos = new ArrayList<StarLibraryInfo>();
	/**
	 * Every entry received since the last pull refresh, in page order.
	 */
	private List<StarLibraryInfo> allPageLibraryInfos = new ArrayList<StarLibraryInfo>();
	/**
	 * Rows of up to three entries built from allPageLibraryInfos. The adapter is given this very
	 * list once, so updateUI clears and refills it in place instead of replacing it.
	 */
	private List<List<StarLibraryInfo>> averagelibraryInfos = new ArrayList<List<StarLibraryInfo>>();
	/**
	 * 1-based page number sent as pagecount. It is advanced before a next-page request and stepped
	 * back if that request is rejected.
	 */
	private int pageCount = 1;
	
	private boolean isPullRefresh = false;
	private boolean isLoadNextPage = false;
	private boolean isRequesting = false;
    
	private static final int PULL_REFRESH = -1;
	private static final int REFRESH_LISTVIEW = 1;
	
    /**
     * Bound to the looper of the thread that creates the fragment. The delayed refresh end posted
     * from a worker thread and the adapter notification both reach the views here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            
            switch (msg.what) {
            case PULL_REFRESH:
                lvPullToRefresh.onRefreshComplete();
                break;
            case REFRESH_LISTVIEW:
                starLibraryAdapter.notifyDataSetChanged();
                break;

            default:
                break;
            }
        }
    };
    private int area;
    private int gender;
	
	/**
	 * Keeps the filter in the arguments bundle as well as the fields, so an instance made through
	 * the no-argument constructor gets it back in onCreateView.
	 */
	public StarLibraryFragment(int area, int gender) {
		this.area = area;
		this.gender = gender;
		Bundle args = new Bundle();
		args.putInt("area", area);
		args.putInt("gender", gender);
		setArguments(args);
	}

	/** For the system, which restores the filter from the arguments. */
	public StarLibraryFragment() {
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TLog.d(TAG, "resultCode=" + resultCode + ",requestCode=" + requestCode);
		// When a launched activity returns RESULT_OK, this screen is closed as well by going back.
		if(resultCode == Activity.RESULT_OK) {
			getActivity().onBackPressed();
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Read from the arguments, so an instance made by the system gets the same filter as one
		// built with the filter constructor.
		area = getArguments().getInt("area");
		gender = getArguments().getInt("gender");
		view = inflater.inflate(R.layout.fragment_starlibrary, null);
		
		rlScreenResultView = (RelativeLayout) view.findViewById(R.id.rlScreenResultView);
		tvResultCounter = (TextView) view.findViewById(R.id.tvResultCounter);
		
		lvPullToRefresh = (PullToRefreshListView) view.findViewById(R.id.lvPullToRefresh);
		lvPullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
				String label = getResources().getString(R.string.ptr_refresh_date_head) + DateUtils.formatDateTime(getActivity(),System.currentTimeMillis(),
		                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel  
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);  
				
				// A refresh restarts at page one, and isPullRefresh makes updateUI drop the
				// earlier pages before adding the new one.
				pageCount = 1;
				isPullRefresh = true;
				getData();
			}
		});
		acturalListView = lvPullToRefresh.getRefreshableView();
		acturalListView.setSelector(R.color.transparent);
		
		initFooterView();
		
		// The adapter reads averagelibraryInfos directly, so later changes only need a
		// notifyDataSetChanged.
		starLibraryAdapter = new StarLibraryAdapter(averagelibraryInfos, getActivity(), "star", this);
		acturalListView.setAdapter(starLibraryAdapter);
		
		lvPullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		//上拉更多
		lvPullToRefresh.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Only a full last page suggests that more exist. With PASE_SIZE 20, for example,
				// a page of 20 entries asks for page 2 and a page of 7 does not. isRequesting
				// blocks a second request while one is open.
				if(resPageLibraryInfos.size() >= Constants.PASE_SIZE && !isRequesting) {
					llLoadMoreNoMore.setVisibility(View.GONE);
					llLoadMore.setVisibility(View.VISIBLE);
					isRequesting = true;
					isLoadNextPage = true;
					pageCount++;
					getData();
					// A next-page load is not a refresh, so updateUI appends its entries rather
					// than replacing them.
					isPullRefresh = false;
				}
			}
		});
		
		// The first load uses page 1 with the refresh flag off.
		getData();
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(view);
		
		setContentShown(false);
		setOnTouchReloadListener(new OnTouchReloadListener() {
			@Override
			public void onTouchReload() {
				// Repeats the request with pageCount and the flags as they currently stand.
				getData();
			}
		});
	}
	

	private void initFooterView() {
		listViewFooterView = getActivity().getLayoutInflater().inflate(R.layout.item_load_more, null);
		ivLoadMoreImage = (ImageView) listViewFooterView.findViewById(R.id.ivLoadMoreImage);
		// Turns the footer icon endlessly about its centre, one full turn every 500 ms.
		RotateAnimation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(500);
		anim.setRepeatCount(Animation.INFINITE);
		ivLoadMoreImage.startAnimation(anim);
		tvloadMsg = (TextView) listViewFooterView.findViewById(R.id.tvloadMsg);
		llLoadMoreNoMore = (LinearLayout) listViewFooterView.findViewById(R.id.llLoadMoreNoMore);
		llLoadMore = (LinearLayout) listViewFooterView.findViewById(R.id.llLoadMore);
		acturalListView.addFooterView(listViewFooterView);
	}

	
	private void getData() {

		// 明星库请求数据
		StringBuffer sb = new StringBuffer();
		// The filter and paging values go in the query, and UserUtils appends further parameters.
		// Spaces are escaped to %20 before the request is sent.
		sb.append("http://api.starlib.example/lib/tagsearch")
		.append("?type=star")
		.append("&pagesize=" + Constants.PASE_SIZE)
		.append("&pagecount=" + pageCount)
		.append("&area=" + area)
		.append("&gender=" + gender)
		.append(UserUtils.getParamsAppended(getActivity(), true));

		MgqDataHandler mgqDataHandler = new MgqDataHandler(getActivity(),false,false){

			@Override
			public void onFinish() {
				// isPullRefresh is left as it is here; only the next pull or next-page listener
				// changes it.
				super.onFinish();
				// The request has ended: the next scroll to the end may ask for the next page.
				isRequesting = false;
				isLoadNextPage = false;
			}

			@Override
			public boolean onSuccess(String response) {
				// If the base handler rejects the response, a failed next-page load restores the
				// load-more footer and steps pageCount back, so the next attempt asks for the same
				// page again.
				if (!super.onSuccess(response)) {
					if (isLoadNextPage) {
						llLoadMoreNoMore.setVisibility(View.VISIBLE);
						tvloadMsg.setText(R.string.load_more);
						llLoadMore.setVisibility(View.GONE);
						pageCount--;
					}
					lvPullToRefresh.onRefreshComplete();

					return false;
				}
				
				// 请求成功后延时停止旋转刷新等待
				if (isPullRefresh) { 
                    // The refresh spinner stops one second after success; a failed request stops
                    // it at once.
                    new Thread() {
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
                        };
                    }.start();
				}

				try {
					StarLibraryResult starResult = JSON.parseObject(response, StarLibraryResult.class);
                    // A missing or empty data list ends paging and the footer shows no more. If
                    // nothing was ever loaded, the footer is removed entirely.
                    if (starResult.data == null || starResult.data.isEmpty()) {
                        rlScreenResultView.setVisibility(View.GONE);
                        llLoadMoreNoMore.setVisibility(View.VISIBLE);
                        tvloadMsg.setText(R.string.no_more);
                        llLoadMore.setVisibility(View.GONE);
                        if(allPageLibraryInfos.isEmpty()) {
                        	acturalListView.removeFooterView(listViewFooterView);
                        } 
                        // No full page is left, so reaching the end asks for no more.
                        resPageLibraryInfos.clear();
						showToast(getResources().getString(R.string.empty_data_msg));
					} else {
						updateUI(starResult.data);
					}
				} catch (Exception e) {
					TLog.d("MgqDataHandler", "获取数据出错");
                    e.printStackTrace();
                    // A parse failure reports false to the base handler.
                    return false;
				}
								
				return true;
			}
		};
		
		TLog.d(TAG, "明星库请求的url:" + sb.toString());
		String path = sb.toString().replaceAll(" ", "%20");
		MgqRestClient.get(path, null, mgqDataHandler,getActivity());
	}
	

	/**
	 * Receives only non-empty pages from getData and runs before the adapter is notified.
	 */
	protected void updateUI(List<StarLibraryInfo> data) {
		
		TLog.d(TAG, "是否是下拉刷新---------" + isPullRefresh + " , resPageLibraryInfos.size()=" + resPageLibraryInfos.size() + ",allPageLibraryInfos.size()=" + allPageLibraryInfos.size());
		
		// 显示筛选条件结果
		if (area == 0 && gender == 0) {
			rlScreenResultView.setVisibility(View.GONE);
		} else {
			rlScreenResultView.setVisibility(View.VISIBLE);
			// The total shown comes from the first entry of the page, which exists because data is
			// never empty here.
			tvResultCounter.setText("(" + data.get(0).total + ")");
		}

		if (resPageLibraryInfos != null && !resPageLibraryInfos.isEmpty()) {
			resPageLibraryInfos.clear();
		}

		// The field now refers to the response list itself.
		resPageLibraryInfos = data;
		
		// A refresh replaces the earlier pages; otherwise this page is appended to them.
		if(isPullRefresh) {
        	allPageLibraryInfos.clear();
		}
		allPageLibraryInfos.addAll(resPageLibraryInfos);
		
		// 将所有page的数据转化成三个一组的格式，因为明星库的数据是分3列显示的
		int infoSize = allPageLibraryInfos.size();
		
		List<StarLibraryInfo> temArrayList = new ArrayList<StarLibraryInfo>();
		
		if (!averagelibraryInfos.isEmpty()) {
			averagelibraryInfos.clear(); 
		}
		
		// For example, 7 entries give rows [0,1,2] and [3,4,5] from this loop, and the remainder
		// step then adds [6].
		for (int i = 0; i < infoSize; i++) {
			temArrayList.add(allPageLibraryInfos.get(i));
			if(temArrayList.size() == 3) {
				averagelibraryInfos.add(temArrayList);
				
				temArrayList = new ArrayList<StarLibraryInfo>();
			}
		}
		
		// The loop's leftover partial list is not added. Instead it is rebuilt here from the last
		// infoSize%3 entries.
		if (infoSize % 3 != 0) {
			int remainSize = infoSize%3;
			TLog.d(TAG, "remainSize=" + remainSize);
			temArrayList = new ArrayList<StarLibraryInfo>();
			for (int j = infoSize-remainSize; j < infoSize; j++) {
				temArrayList.add(allPageLibraryInfos.get(j));
			}
			averagelibraryInfos.add(temArrayList);
		}

		llLoadMoreNoMore.setVisibility(View.VISIBLE);
		llLoadMore.setVisibility(View.GONE);
		
		// A short page means no more data. This matches the size test in onLastItemVisible, which
		// will not request again.
		if (resPageLibraryInfos.size() < Constants.PASE_SIZE) {
			tvloadMsg.setText(R.string.no_more);
		} else {
			tvloadMsg.setText(R.string.load_more);
		}
		
		// The adapter is notified through mHandler, just as the delayed refresh end is.
		Message msg = Message.obtain();
		msg.what = REFRESH_LISTVIEW;
		mHandler.sendMessage(msg);

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title's left control goes back.
		case R.id.tvLeftTitle:
			getActivity().onBackPressed();
			break;

		default:
			break;
		}
	}


}
