/*
 * Test screen for the pull-to-refresh list. It shows strings item0, item1 and so on, but the last
 * row always reads as a loading label. Scrolling to the end waits half a second on a worker
 * thread, then grows the list by one through mHandler. Pulling down fetches a headline page and
 * ends the spinner when the request finishes; the parsed result does not change the list.
 */
package com.rallerel.wyl.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rallerel.common.fragment.ProgressFragment;
import com.rallerel.common.util.MgqDataHandler;
import com.rallerel.common.util.MgqRestClient;
import com.rallerel.wyl.R;
import com.rallerel.wyl.vo.GetHeadlineData;

import java.util.ArrayList;
import java.util.List;

public class TestListViewFragment extends ProgressFragment {

	/**
	 * Colour resource given to the constructor and saved with the instance state.
	 */
	private int mColorRes = -1;
	private View v;
	private PullToRefreshListView lvPullToRefresh;
	private ListView actualListView;
	private BaseAdapter mAdapter;

	private List<String> mListItems;
	/**
	 * Bounds of the items shown, with start inclusive and end exclusive. For example, start 0 and
	 * end 5 give item0..item4.
	 */
	private int start;
	private int end = 5;

    /**
     * Each message grows the list by one, e.g. start 0 and end 5→6 gives item0..item5, then the
     * adapter tells the list, which keeps its scroll position.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            fillListData(start, ++end);
            mAdapter.notifyDataSetChanged();
        }
    };

	public TestListViewFragment(int colorRes) {
		mColorRes = colorRes;
		// A retained instance keeps start, end and the list across configuration changes.
		setRetainInstance(true);
	}

	public TestListViewFragment() {
		this(R.color.white);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.pulltorefresh_test, null);
		lvPullToRefresh = (PullToRefreshListView) v.findViewById(R.id.lvPullToRefresh);
		processLogic();
		return super.onCreateView(inflater, null, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setContentView(v);
		setContentShown(true);
	}

	private void processLogic() {
		lvPullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = getResources().getString(R.string.ptr_refresh_date_head)
						+ DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel  
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);  

				MgqRestClient.get("http://api.mobile.example/m_v1/top/?pagecount=1&pagesize=5", null, new MgqDataHandler(getActivity(),false,false) {

					@Override
					public void onFinish() {
						super.onFinish();
						// Ends the spinner whether the request succeeded or failed.
						lvPullToRefresh.onRefreshComplete();
					}

					@Override
					public boolean onSuccess(String response) {
						if (!super.onSuccess(response)) {
							return false;
						} else {
							GetHeadlineData headlineData = JSON.parseObject(response, GetHeadlineData.class);
							return true;
						}
					}
				});
			}
		});
		lvPullToRefresh.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				new Thread() {
					public void run() {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Posts to mHandler so that the list and adapter change on the handler's
						// thread.
						mHandler.sendEmptyMessage(0);
					}
				}.start();
			}
		});

		actualListView = lvPullToRefresh.getRefreshableView();
		
		mListItems = new ArrayList<String>();
		// mListItems is created once and refilled in place by fillListData, so the adapter's
		// reference stays valid.
		fillListData(start, end);

		mAdapter = new MAdapter(mListItems);
		actualListView.setAdapter(mAdapter);
		lvPullToRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
	}


	/**
	 * Clears and rebuilds rather than appending, so each call gives exactly end-start items. If
	 * start is at least end, the list ends up empty.
	 */
	private void fillListData(int start, int end) {
		mListItems.clear();
		for(int i=start;i<end;i++) {
			mListItems.add("item" + i);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("mColorRes", mColorRes);
	}

	private class GetDataTask extends AsyncTask<Void, Void, List<String>> {

		@Override
		protected List<String> doInBackground(Void... params) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
			}

			return mListItems;
		}

		@Override
		protected void onPostExecute(List<String> result) {
			fillListData(++start, end += 2);
			mAdapter = new MAdapter(mListItems);
			actualListView.setAdapter(mAdapter);
			// Call onRefreshComplete when the list has been refreshed.
			lvPullToRefresh.onRefreshComplete();
			super.onPostExecute(result);
		}
	}
	
	public class MAdapter extends BaseAdapter {

		private List<String> list;
		
		public MAdapter(List<String> list) {
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new TextView for every row and never reuses convertView.
			TextView tv = new TextView(getActivity());
			tv.setText(list.get(position));
			// The final row's name is replaced, so item names show on every row except the last
			// one.
			if(position == list.size() - 1) {
				tv.setText("正在加载...");
			}
			return tv;
		}
		
	}

}
