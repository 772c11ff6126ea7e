/*
 * Shows a video list for one object. It requests the list from the server using the type and
 * object_id passed in the launching Intent, then fills a ListView. For type "movie" the whole list
 * goes into one adapter and the tab strip is hidden. Any other type is cut into pages of 20, each
 * page gets a tab in a horizontal strip, and tapping a tab swaps the adapter. findViews must run
 * before getData because the response callback writes into the views it looks up, and the
 * touch-to-reload hook simply repeats the request.
 */
package com.rallerel.wyl.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.common.activity.BaseActivity;
import com.rallerel.common.util.MgqDataHandler;
import com.rallerel.common.util.MgqRestClient;
import com.rallerel.common.util.TLog;
import com.rallerel.common.util.UserUtils;
import com.rallerel.wyl.R;
import com.rallerel.wyl.adapter.VideoAdapter;
import com.rallerel.wyl.vo.VideoInfo;
import com.rallerel.wyl.vo.VideoResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 电影视频列表
 * 
 */
public class VideoListAcitivity extends BaseActivity implements
		View.OnClickListener {

	public static final int REFRESH_LISTVIEW = 0;
	
	private static final String TAG = "VideoListAcitivity";
	private View view;
	/**
	 * Read from the Intent with a default of 0 when the extra is absent, and sent unchanged as a
	 * query parameter.
	 */
	private int object_id;
	private HorizontalScrollView scrollView;
	private TextView tvLeftTitle;
	private TextView tvCenterTitle;
	private String title = "";
	private LinearLayout llTabView;
	private List<VideoInfo> videoInfos;
	private List<VideoInfo> sortInfos = new ArrayList<VideoInfo>();
	private ListView lsvVideolist;
	private VideoAdapter adapter;
	/**
	 * Chooses between the single list and the paged layout; it is compared with "movie" in
	 * findViews and updateUI, so the launching Intent is expected to supply it.
	 */
	private String type;
	/**
	 * count numbers the pages as they are built, with map key count + 1; countSize is how many
	 * items have already been cut into pages. updateUI advances both.
	 */
	int count = 0;
	int countSize = 0;
	private LayoutInflater inflater;
	/**
	 * Bottom line and label of the currently highlighted tab, shared by every tab's click listener
	 * so that a tap can un-highlight the previous tab.
	 */
	private ImageView imgClickedLine;
	private TextView tvClickedText;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = getLayoutInflater().inflate(R.layout.activity_main_videolist,
				null);
		setContentView(view);
		object_id = getIntent().getIntExtra("object_id", 0);
		title = getIntent().getStringExtra("title");
		type = getIntent().getStringExtra("type");
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		findViews();
		getData();
		// Retries the same request when the base activity reports a reload touch.
		setOnTouchReloadListener(new OnTouchReloadListener() {
			@Override
			public void onTouchReload() {
				getData();
			}
		});
	}

	private void getData() {
		StringBuffer sb = new StringBuffer();
		// The query is type and object_id followed by the common user parameters from UserUtils;
		// spaces become %20 before sending.
		sb.append("http://api.mediaapp.example/lib/videolist").append(
				"?type=" + type).append("&object_id=" + object_id)
				.append(UserUtils.getParamsAppended(this, true));
		MgqDataHandler mgqDataHandler = new MgqDataHandler(this, false, false) {
			@Override
			public boolean onSuccess(String response) {
				boolean ret = false;
				// Parsing only happens after the base handler accepts the response. A null data
				// field shows a "no videos yet" toast and still counts as handled, while a parse
				// exception is logged and returns false.
				if (super.onSuccess(response)) {
					try {
						VideoResult result = JSON.parseObject(response,
								VideoResult.class);
						if (result.data != null) {
							updateUI(result.data);
						}else {
							showToast("暂时还没有视频。");
						}
						ret = true;
					} catch (Exception e) {
						TLog.d("MgqDataHandler", "获取数据出错");
						e.printStackTrace();
					}
				}
				return ret;
			}
		};
		MgqRestClient.get(sb.toString().replaceAll(" ", "%20"), null,
				mgqDataHandler, this);
	}

	@SuppressLint("UseSparseArrays")
	protected void updateUI(List<VideoInfo> data) {
		// 界面显示
		videoInfos = new ArrayList<VideoInfo>();
		videoInfos = data;
		if (!type.equals("movie")) {// 电视剧综艺
			// Fewer than 80 items always gives 4 tabs; otherwise there is one tab per 20 items
			// rounded up, e.g. 90 gives 90 / 20 + 1 = 5 and 100 gives 5.
			final int size = videoInfos.size();
			TLog.d(TAG, "size="+size);
			int len = 0;
			if (size < 80) {
				len = 4;
			} else {
				if (size % 20 == 0) {
					len = size / 20;
				} else {
					 len = size / 20 + 1;
				}
			}
			final Map<Integer, List<VideoInfo>> sortListMap = new HashMap<Integer, List<VideoInfo>>();
			// 默认显示最后一个有视频的分组
			int first = size < 80 ? Math.max(1, (size + 19) / 20) : len;

			// Tabs are built from the highest page down and appended in that order, so i == 1 is
			// added last. first is the page holding the last item for short lists, e.g. 50 items
			// gives (50 + 19) / 20 = 3, and equals len otherwise; that tab starts highlighted.
			for (int i = len; i > 0; i--) {
				TLog.d(TAG, "i="+i);
				View view = inflater.inflate(R.layout.video_tab_layout, null);
				final TextView tvDurringVideo = (TextView) view
						.findViewById(R.id.tvDurringVideo);
				TextView tvLine = (TextView) view.findViewById(R.id.tvLine);
				if (i == 1) {
					tvLine.setVisibility(View.INVISIBLE);
				}
				final ImageView imgbottomLine = (ImageView) view.findViewById(R.id.imgbottomLine);
				// Each pass puts the next 20 items, or the remainder, under key count + 1, so the
				// first pass (highest i) holds items 0-19. With 50 items: key 1 = 0..20, key 2 =
				// 20..40, key 3 = 40..50, key 4 = an empty subList at 50. subList gives views
				// backed by videoInfos.
				if (size - countSize > 0 && size - countSize >= 20) {
					TLog.d(TAG, "size - countSize > 0 && size >= 20-----------"+size+",countSize="+countSize);
					sortListMap.put(count + 1,
							videoInfos.subList(countSize, countSize + 20));
					countSize += 20;
				} else if (size - countSize < 20) {
					TLog.d(TAG, "size - countSize < 20-----------"+size+",countSize="+countSize);
					sortListMap.put(count + 1,
							videoInfos.subList(countSize, size));
					countSize += size - countSize;
				}else {
					TLog.d(TAG, "else-----------"+size+",countSize="+countSize);
					sortListMap.put(count + 1,null);
				}
				count++;

				// The label comes from i, e.g. i = 3 gives "40-60期"; the i == 1 tab is relabelled
				// "01-20期" below.
				tvDurringVideo.setText((i - 1) * 20 + "-" + ((i - 1) * 20 + 20)
						+ "期");
				if (i == first) {
					tvClickedText = tvDurringVideo;
					imgClickedLine = imgbottomLine;
					tvDurringVideo.setTextColor(getResources().getColor(R.color.tab_text_bgcoclor));
					imgClickedLine.setVisibility(View.VISIBLE);
				}
				if (i == 1) {// 最左边
					TLog.d(TAG, "最左边");
					tvDurringVideo.setText("01-20期");
				}
				tvDurringVideo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (imgClickedLine != null) {
							imgClickedLine.setVisibility(View.GONE);
						}
						if (tvClickedText != null) {
							tvClickedText.setTextColor(getResources().getColor(R.color.video_tab_txtcolor));
						}
						tvClickedText = tvDurringVideo;
						imgClickedLine = imgbottomLine;
						tvDurringVideo.setTextColor(getResources().getColor(R.color.tab_text_bgcoclor));
						imgbottomLine.setVisibility(View.VISIBLE);
						// The page key is parsed back from the label as the number before "-"
						// divided by 20, plus 1. "40-60期" selects key 3, and "01-20期" gives 1 / 20
						// + 1 = 1.
						String tvTextStr = tvDurringVideo.getText().toString();
						int position = Integer
								.parseInt(tvTextStr.substring(0,
										tvTextStr.indexOf("-"))) / 20 + 1;
						sortInfos = sortListMap.get(position);
						adapter = new VideoAdapter(VideoListAcitivity.this,
								sortInfos);
						lsvVideolist.setAdapter(adapter);
					}
				});
				llTabView.addView(view);
			}

			// The initial list is the page stored under key first, e.g. key 3 for 50 items.
			sortInfos = sortListMap.get(first);
			adapter = new VideoAdapter(VideoListAcitivity.this,
					sortInfos);
			TLog.d(TAG, "lsvVideolist="+lsvVideolist+",adapter="+adapter);
			lsvVideolist.setAdapter(adapter);
		} else {
			// 电影
			adapter = new VideoAdapter(this, videoInfos);
			lsvVideolist.setAdapter(adapter);
		}

	}

	private void findViews() {
		tvLeftTitle = (TextView) view.findViewById(R.id.tvLeftTitle);
		tvLeftTitle.setOnClickListener(this);
		tvCenterTitle = (TextView) view.findViewById(R.id.tvCenterTitle);
		tvCenterTitle.setText(title);

		scrollView = (HorizontalScrollView) view
				.findViewById(R.id.scrollView);
		// Movies are not paged, so the tab strip is hidden.
		if (type.equals("movie")) {
			scrollView.setVisibility(View.GONE);
		}

		llTabView = (LinearLayout) view.findViewById(R.id.llTabView);
		lsvVideolist = (ListView) view.findViewById(R.id.lsvVideolist);

	}

	@Override
	public void onClick(View v) {
		// Only the left title acts, as a back button; other ids are ignored.
		switch (v.getId()) {
		case R.id.tvLeftTitle:// 返回
			finish();
			break;
	
		}
	}

}
