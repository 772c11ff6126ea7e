/*
 * Shows keyword search results as a list, loading the first page on creation and each further page
 * when the list is scrolled to its end. onCreateView reads the keyword and calls processLogic,
 * which sends the page-1 request and wires the scroll, item and icon listeners; onActivityCreated
 * puts the view into the ProgressFragment frame and keeps the progress state until the first
 * reply. Later pages are appended to data, the list handed to SearchAdapter, while pageCount,
 * haveMoreResult and isRequesting keep paging requests one at a time and in page order.
 */
package com.rallerel.wyl.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rallerel.common.activity.SMBaseActivity;
import com.rallerel.common.fragment.ProgressFragment;
import com.rallerel.common.util.MgqDataHandler;
import com.rallerel.common.util.MgqRestClient;
import com.rallerel.common.util.TLog;
import com.rallerel.wyl.R;
import com.rallerel.wyl.activity.ResourceDetailsActivity;
import com.rallerel.wyl.adapter.SearchAdapter;
import com.rallerel.wyl.vo.SearchData;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果页面tab
 *
 */
public class SearchFragment extends ProgressFragment {
	private View view;
	private ImageView ivSearchIcon;
	private ListView lvSearchResult;
	private LinearLayout llNoSearchResult,llSearchContainer;
	private String searchKey;
	/**
	 * Raw list handed to SearchAdapter: the first page replaces it, later pages are appended to it
	 * in place.
	 */
	private List data;
	private SearchAdapter searchAdapter;
	/**
	 * Next page to request: page 1 comes from processLogic, so scrolling starts at 2, and it rises
	 * by one per accepted reply.
	 */
	private int pageCount=2;
	/**
	 * Set false by the first empty page; from then on reaching the end only shows the no-more
	 * text.
	 */
	private boolean haveMoreResult=true;
	/** A next page is on its way; the list end asks for no other until it ends. */
	private boolean isRequesting;
	public static final int REFRESH_LISTVIEW = 1;
	
	/** For the system, which restores the keyword from the arguments. */
	public SearchFragment(){
	}

	public SearchFragment(String keyword){
		searchKey = keyword;
		Bundle args = new Bundle();
		args.putString("keyword", keyword);
		setArguments(args);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The keyword comes from the arguments so it is there again when the system recreates the
		// fragment through the empty constructor.
		searchKey = getArguments().getString("keyword");
		view = inflater.inflate(R.layout.fragment_search, null);
		
		ivSearchIcon = (ImageView)view.findViewById(R.id.ivSearchIcon);
		lvSearchResult = (ListView) view.findViewById(R.id.lvSearchResult);
		llNoSearchResult = (LinearLayout) view.findViewById(R.id.llNoSearchResult);
		llSearchContainer = (LinearLayout)view.findViewById(R.id.llSearchContainer);
		((SMBaseActivity)getActivity()).setActivitySubTitle("\""+ searchKey+"\"");
		// The subtitle above shows the raw keyword; both request URLs encode it.
		processLogic();
		// The ProgressFragment frame is returned here; the inflated view is put into it by
		// setContentView in onActivityCreated.
		return super.onCreateView(inflater, container, savedInstanceState);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(view);
		// Keeps the progress state until the first reply calls setContentShown(true).
		setContentShown(false);
        setOnTouchReloadListener(new OnTouchReloadListener() {
			@Override
			public void onTouchReload() {
				// A reload tap repeats the whole first load: data is replaced and the listeners
				// are set again.
				processLogic();
			}
		});
	}
	
	private void processLogic() {
		data = new ArrayList();
		MgqDataHandler dataHandler = new MgqDataHandler(getActivity(), false,false) {
			
			public boolean onSuccess(String baseArray) {
				boolean result = false;
				// Parsing happens only when the base handler accepts the reply; otherwise false is
				// returned and the content is not shown here.
				if (super.onSuccess(baseArray)) {
					try {
						SearchData searchData = JSON.parseObject(baseArray, SearchData.class);
						// Code -201 shows a toast and the no-result view and leaves the list
						// hidden.
						if(searchData.getCode()==-201){//搜索关键字过长
							Toast.makeText(getActivity(),"搜索关键字过长.",Toast.LENGTH_LONG).show();
							llNoSearchResult.setVisibility(View.VISIBLE);
						}else if(searchData.getData()!=null){
							data = searchData.getData().getList();
							if(data == null || data.size() == 0){//未搜索到相关结果
								llNoSearchResult.setVisibility(View.VISIBLE);
							}else{
								lvSearchResult.setVisibility(View.VISIBLE);
								searchAdapter = new SearchAdapter(getActivity(), data);
								lvSearchResult.setAdapter(searchAdapter);
							}
						}
						
						// Reached for -201, for a null data field and for real results alike, so
						// the progress state ends once the reply parses.
						setContentShown(true);
						
						result = true;
					} catch (Exception e) {
						TLog.d("MgqDataHandler", "获取数据出错");
						e.printStackTrace();
					}
				} 
				return result;
			}
		};
		MgqRestClient.get("http://api.example/lib/search?keyword="+URLEncoder.encode(searchKey)+"&pagecount=1", null,dataHandler,getActivity());
		
		lvSearchResult.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
		    public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging fires only when scrolling stops with the last row in view.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						if(haveMoreResult){
							if (isRequesting) {
								return;
							}
							isRequesting = true;
			    			MgqRestClient.get("http://api.example/lib/search?keyword="+URLEncoder.encode(searchKey)+"&pagecount="+pageCount, null,
			    					new MgqDataHandler(SearchFragment.this.getActivity(), false,false) {
			    						@Override
			    						public void onFinish() {
			    							super.onFinish();
			    							// Lets the end of the list ask for a page again.
			    							isRequesting = false;
			    						}

			    						@Override
			    						public boolean onSuccess(String baseArray) {
			    							boolean result = false;
			    							if (super.onSuccess(baseArray)) {
			    								try {
			    									// Advanced before parsing: once the base handler
			    									// accepts a reply, the next request asks for the
			    									// following page whatever the parse below does.
			    									pageCount++;
			    									SearchData searchData = JSON.parseObject(baseArray, SearchData.class);
			    									List<SearchData.SearchItem> list = searchData.getData().getList();
			    									// An empty or missing list marks the end:
			    									// haveMoreResult goes false and the adapter switches
			    									// to its no-more text.
			    									if(list != null && list.size() != 0){
				    									for (SearchData.SearchItem searchItem : list) {
				    										data.add(searchItem);
														}
				    									searchAdapter.notifyDataSetChanged();
			    									}else{
			    										//设置已加载全部
			    										haveMoreResult=false;
			    										searchAdapter.setLoadMoreNoMoreText();
			    									}
			    									result = true;
			    								} catch (Exception e) {
			    									TLog.d("MgqDataHandler", "获取数据出错");
			    									e.printStackTrace();
			    								}
			    							}
			    							return result;
			    						}
			    					}, SearchFragment.this.getActivity());
						}else{
							//已加载全部
							if(searchAdapter!=null)
							searchAdapter.setLoadMoreNoMoreText();
						}
						
		        	}
				}
		      }
			@Override
		    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		    }
		    });
		
		lvSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 加载更多的尾行没有对应的结果
				if (position == data.size()) {
					return;
				}
				// The row's item is read as a SearchItem for its type and object id, the two
				// extras ResourceDetailsActivity receives.
				SearchData.SearchItem item = (SearchData.SearchItem) parent.getItemAtPosition(position);
				
				Intent intent = new Intent(getActivity(), ResourceDetailsActivity.class);
				intent.putExtra("type", item.getType());
				intent.putExtra("object_id", item.getObject_id());
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.i_slide_in_left,R.anim.i_no_slide);
			}
			
		});
		
		// 点击搜索结果搜索icon，保留结果，隐藏系统键盘
		ivSearchIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				lvSearchResult.setVisibility(View.VISIBLE);
				
				InputMethodManager mInputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 		
				// Hiding the keyboard needs the window token of the view that has focus.
				mInputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}

}
