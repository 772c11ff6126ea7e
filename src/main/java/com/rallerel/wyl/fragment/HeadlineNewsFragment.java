/*
 * Shows a pull-to-refresh list of headline news, fetched as JSON pages of five items. onCreateView
 * wires the listeners and starts getData for page 1. onActivityCreated then places the inflated
 * view inside the progress container and hides it until getData's success builds the adapter and
 * shows the content. Pulling down reloads page 1 into the same list and resets paging, while
 * reaching the last item appends the page numbered by pageCount. After a successful refresh, a
 * background thread and MyHandler close the refresh indicator one second later.
 */
package com.rallerel.wyl.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallerel.common.fragment.ProgressFragment;
import com.rallerel.common.util.MgqDataHandler;
import com.rallerel.common.util.MgqRestClient;
import com.rallerel.common.util.TLog;
import com.rallerel.wyl.R;
import com.rallerel.wyl.adapter.HeadlineNewsAdapter;
import com.rallerel.wyl.vo.GetHeadlineData;

import java.lang.ref.WeakReference;
import java.util.List;

public class HeadlineNewsFragment extends ProgressFragment{
	private View contentView ;
	public PullToRefreshListView ptrlvHeadlineNews;		//头条新闻列表
	private HeadlineNewsAdapter mAdapter;				//头条新闻列表Adapter
	private ListView actualListView ;
	/**
	 * Holds the list returned by the first-page parse; the adapter is built on this same list
	 * object, so refresh and load-more change it in place and then notify the adapter.
	 */
	private List<GetHeadlineData.Data> datas;			//头条新闻结果集
	private static final int REFRESH_LISTVIEW = 1;		//刷新消息
	/**
	 * Next page to request when the last item becomes visible. Page 1 comes from getData or a
	 * refresh, so this starts at 2 and is reset to 2 after each refresh; e.g. after the first
	 * successful load-more it becomes 3.
	 */
	private int pageCount = 2;				//ListView页码，初始默认为2
	/**
	 * Set false when a load-more page comes back null or empty; after that, reaching the end only
	 * shows the no-more text until a refresh sets it true again.
	 */
	private boolean haveMoreNews = true;		//是否有更多新闻
	/**
	 * Created in the field initializer, so the no-arg Handler constructor binds it to the Looper
	 * of the thread that constructs the fragment; messages from the delay thread are handled
	 * there.
	 */
	private Handler mHandler = new MyHandler(this);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Kept in a field because it is not returned here; onActivityCreated hands it to
		// setContentView, so this method must run first.
		contentView = inflater.inflate(R.layout.fragment_headline_news,null);
		ptrlvHeadlineNews = (PullToRefreshListView) contentView.findViewById(R.id.ptrlvHeadlineNews);
		// 获得ListView对象
		this.actualListView = ptrlvHeadlineNews.getRefreshableView();
		// 设置PullToRefresh方式：仅支持下拉刷新
		ptrlvHeadlineNews.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// 为PullToRefresh添加刷新监听器
		ptrlvHeadlineNews.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// 刷新时重新获取第一页数据，成功后延时1s通过Handler关闭刷新View
						String label = HeadlineNewsFragment.this.getResources().getString(R.string.ptr_refresh_date_head)+ DateUtils.formatDateTime(HeadlineNewsFragment.this.getActivity(),System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						// A refresh always asks for page 1, whatever pageCount holds.
						MgqRestClient.get("http://api.news-portal.example/m_v1/top/?pagecount=1&pagesize=5",null,new MgqDataHandler(HeadlineNewsFragment.this.getActivity(),false,false){
				 			@Override
				 			public boolean onSuccess(String response) {
				 				if (super.onSuccess(response)) {
									try {
										GetHeadlineData headlineData = JSON.parseObject(response,GetHeadlineData.class);
										List<GetHeadlineData.Data> data = headlineData.getData();
										// The list is cleared and refilled rather than replaced,
										// because the adapter holds this same list object.
										HeadlineNewsFragment.this.datas.clear();
										for (GetHeadlineData.Data item : data) {
											HeadlineNewsFragment.this.datas.add(item);
										}
										HeadlineNewsFragment.this.mAdapter.notifyDataSetChanged();
										//初始化参数  以便于重新加载更多数据
										HeadlineNewsFragment.this.haveMoreNews = true;
										HeadlineNewsFragment.this.pageCount = 2;
										
										//延时1s后再进行下一步操作。。。
										new Thread(){
											public void run() {
												try {
													Thread.sleep(1000);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
												Message msg = Message.obtain();
												msg.what = REFRESH_LISTVIEW ;
												mHandler.sendMessage(msg);
											};
										}.start();
										return true ;
									} catch (Exception e) {
										TLog.d("MgqDataHandler", "获取数据出错");
										e.printStackTrace();
									}
								}
								// Reached when the base handler rejects the response or parsing
								// throws; the indicator is closed at once instead of after the
								// delay.
								ptrlvHeadlineNews.onRefreshComplete();
								return false ;
							}
						},HeadlineNewsFragment.this.getActivity());
					}
				});

		// 添加ListView滑动到底部的监听器，即加载更多
		ptrlvHeadlineNews.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						if(HeadlineNewsFragment.this.haveMoreNews){
							// The page number is read when the request is built, so a second
							// last-item event that arrives before this one succeeds asks for the
							// same page again.
							MgqRestClient.get("http://api.news-portal.example/m_v1/top/?pagecount=" + HeadlineNewsFragment.this.pageCount + "&pagesize=5",null,new MgqDataHandler(HeadlineNewsFragment.this.getActivity(),false,false){
					 			@Override
					 			public boolean onSuccess(String response) {
					 				if (super.onSuccess(response)) {
										try {
											// Incremented before parsing, so the page counts as
											// used even when it turns out empty or the parse
											// throws.
											HeadlineNewsFragment.this.pageCount++;
											GetHeadlineData headlineData = JSON.parseObject(response,GetHeadlineData.class);
											List<GetHeadlineData.Data> data = headlineData.getData();
											//没有更多数据时更新状态
											//有更多数据时刷新列表
											if(data!=null&&data.size()!=0){
												//将获得的数据添加到list模型中去
												for (GetHeadlineData.Data item : data) {
													HeadlineNewsFragment.this.datas.add(item);
												}
												HeadlineNewsFragment.this.mAdapter.notifyDataSetChanged();
											}else{
												// A null or empty page ends paging, and later
												// last-item events skip the request.
												HeadlineNewsFragment.this.haveMoreNews = false ;
												//设置加载更多中没有更多的提示内容
												HeadlineNewsFragment.this.mAdapter.setLoadMoreNoMoreText();
												
											}
											
											return true ;
										} catch (Exception e) {
											TLog.d("MgqDataHandler", "获取数据出错");
											e.printStackTrace();
										}
									}
									return false ;
								}
							},HeadlineNewsFragment.this.getActivity());
						}else{
							//设置加载更多中没有更多的提示内容
							HeadlineNewsFragment.this.mAdapter.setLoadMoreNoMoreText();
						}
					}
				});
		//进行网络请求加载首页数据
		getData();
		
		// Returns ProgressFragment's own view; the headline layout is attached to it later, in
		// onActivityCreated.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Loads page 1 and, on success, replaces datas with the parsed list and builds a new adapter
	 * around it, so the earlier list and adapter are dropped. It is called on creation and from
	 * the touch-reload listener; on failure it does not call setContentShown.
	 */
	private void getData(){
		MgqRestClient.get("http://api.news-portal.example/m_v1/top/?pagecount=1&pagesize=5",null,new MgqDataHandler(HeadlineNewsFragment.this.getActivity(),false,false){
 			@Override
 			public boolean onSuccess(String response) {
 				if (super.onSuccess(response)) {
					try {
						GetHeadlineData headlineData = JSON.parseObject(response,GetHeadlineData.class);
						HeadlineNewsFragment.this.datas = headlineData.getData();
						HeadlineNewsFragment.this.mAdapter = new HeadlineNewsAdapter(HeadlineNewsFragment.this.datas ,HeadlineNewsFragment.this.getActivity());
						HeadlineNewsFragment.this.actualListView.setAdapter(HeadlineNewsFragment.this.mAdapter) ;
						HeadlineNewsFragment.this.setContentShown(true);
						return true ;
					} catch (Exception e) {
						TLog.d("MgqDataHandler", "获取数据出错");
						e.printStackTrace();
					}
				}
				return false ;
			}
		},HeadlineNewsFragment.this.getActivity());
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 设置Fragment显示内容
		setContentView(contentView) ;
		// 数据加载完成前显示进度
		setContentShown(false);
		// 设置重新加载监听器
		setOnTouchReloadListener(new OnTouchReloadListener() {
			@Override
			public void onTouchReload() {
				getData();
			}
		});
	}

	/**
	 * Static and holding only a weak reference, so pending messages do not keep the fragment
	 * reachable.
	 */
	private static class MyHandler extends Handler {
		WeakReference<HeadlineNewsFragment> wrObj;

		MyHandler(HeadlineNewsFragment fragment) {
			this.wrObj = new WeakReference<HeadlineNewsFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_LISTVIEW:
				// Ends the pull-to-refresh animation; REFRESH_LISTVIEW is the only code acted on.
				wrObj.get().ptrlvHeadlineNews.onRefreshComplete();
				break;

			default:
		    	break;
			}
		}
	}
}
