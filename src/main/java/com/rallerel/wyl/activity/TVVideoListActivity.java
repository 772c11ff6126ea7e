/*
 * Lists the episodes of one TV item as a grid of tappable cells, four to a row. getData fetches
 * the video list for the object_id passed in the intent, and on success updateUI builds the rows;
 * a touch-to-reload callback runs the same fetch again. Each cell stores its 1-based episode
 * number, and a tap opens NewsWebPageActivity with that video's source URL.
 */
package com.rallerel.wyl.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.common.activity.BaseActivity;
import com.rallerel.common.util.MgqDataHandler;
import com.rallerel.common.util.MgqRestClient;
import com.rallerel.common.util.TLog;
import com.rallerel.common.util.UserUtils;
import com.rallerel.wyl.R;
import com.rallerel.wyl.vo.VideoInfo;
import com.rallerel.wyl.vo.VideoResult;

import java.util.ArrayList;
import java.util.List;

public class TVVideoListActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout llVideoListView;
	private TextView tvCenterTitle,tvLeftTitle;
	private LayoutInflater inflater;
	private View view;
	private String title;
	private int object_id;
	private static final String TAG = "TVVideoListActivity";
	private List<VideoInfo> videoInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = getLayoutInflater().inflate(R.layout.activity_tvvideolist_layout, null);
		setContentView(view);
		// Defaults to 0 when the caller does not pass object_id.
		object_id = getIntent().getIntExtra("object_id", 0);
		title = getIntent().getStringExtra("title");
		findViews();
		getData();
		
		setOnTouchReloadListener(new BaseActivity.OnTouchReloadListener() {
			@Override
			public void onTouchReload() {
				getData();
			}
		});
	}

	private void findViews() {
		tvLeftTitle = (TextView) view.findViewById(R.id.tvLeftTitle);
		tvLeftTitle.setOnClickListener(this);
		tvCenterTitle = (TextView) view.findViewById(R.id.tvCenterTitle);
		tvCenterTitle.setText(title);
		llVideoListView = (LinearLayout) view.findViewById(R.id.llVideoListView);
	}

	private void getData() {
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.tvapp.example/lib/videolist")
				  .append("?type=tv")
				  .append("&object_id="+object_id)
				  .append(UserUtils.getParamsAppended(this, true));
		MgqDataHandler mgqDataHandler = new MgqDataHandler(this, false, false) {

			@Override
			public boolean onSuccess(String response) {
				boolean ret = false;
				if (super.onSuccess(response)) {
					try {
						VideoResult result = JSON.parseObject(
								response, VideoResult.class);
						if(result.data!=null){
							updateUI(result.data);
						}else{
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
		// Spaces in the built URL, for example from the appended user parameters, are escaped as
		// %20 before the GET request.
		MgqRestClient.get(sb.toString().replaceAll(" ", "%20"), null, mgqDataHandler, this);
	}

	protected void updateUI(List<VideoInfo> data) {
		videoInfos = new ArrayList<VideoInfo>();
		// videoInfos ends up pointing at the parsed list itself; getSelctionView later reads it by
		// episode number.
		videoInfos = data;
		TLog.d(TAG, "videoInfos.size()="+videoInfos.size());
		int count = 0;
		int len = videoInfos.size();
		int remainsize = 0;
		// Each pass of the do loop fills one row. Trace with 6 videos: the first row gets episodes
		// 1 to 4 and len becomes 2; the second row gets 5 and 6, then two blank cells (count 7 and
		// 8). The loop ends when count equals 6 + remainsize = 8. With 0 videos the inner loop
		// never runs and the empty layout is never added.
		do {
			LinearLayout.LayoutParams llprarams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			llprarams.setMargins(0, 0, 0, 20);
			LinearLayout layout  = new LinearLayout(TVVideoListActivity.this);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			layout.setLayoutParams(llprarams);
			
			for (int i = 0; i < len; i++) {
				String selection;
				count++;
				TLog.d(TAG, "count"+count+", len= "+len);
				//从第一个开始，4个1行，append一行。
				if(count<10)
					selection = "第0"+count+"集";
				else
					selection = "第"+count+"集";
					layout.addView(getSelctionView(selection, i, count));
				// A full row is added when the fourth cell is placed and at least four videos were
				// left; len then becomes the number still to lay out.
				if(i==3 && len > 3){
					llVideoListView.addView(layout);
					len = videoInfos.size()-count;
					break;
				}else //不足4个，需要补空，不然不能均分。
					if(len==videoInfos.size()%4&&count==(videoInfos.size())){
						remainsize = 4-len;
						for (int j = 0; j < remainsize; j++) {
							count++;
							layout.addView(getSelctionView("             ", i, count));
						}
						llVideoListView.addView(layout);
						break;
					}
			}
		} while (count!=videoInfos.size()+remainsize);
	}

	private View getSelctionView(String selection, int i, final int position) {
		View childView = inflater.inflate(R.layout.item_tvvideo_list, null);
		// A weight of 1.0 gives every cell, blanks included, an equal share of the row.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
		childView.setLayoutParams(params);
		LinearLayout llContainer = (LinearLayout) childView.findViewById(R.id.llContainer);
		TextView tvSelectionVideo = (TextView) childView.findViewById(R.id.tvSelectionVideo);
		tvSelectionVideo.setText(selection);
		ImageView imgTvplayBtn = (ImageView) childView.findViewById(R.id.imgTvplayBtn);
		llContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {//每一集的点击事件。播放对应的新闻
				// 补空的格子没有对应的视频
				if (position > videoInfos.size()) {
					return;
				}
				Intent intent = new Intent(TVVideoListActivity.this,NewsWebPageActivity.class);
				TLog.d(TAG, "视频播放地址："+videoInfos.get(position-1).source);
				intent.putExtra("url", videoInfos.get(position-1).source);
				startActivity(intent);
			}
		});
		// Blank cells are labelled with spaces only, so trimming makes them empty and their play
		// icon is hidden.
		if(selection.trim().equals("")){
			imgTvplayBtn.setVisibility(View.INVISIBLE);
		}
		return childView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvLeftTitle:
			finish();
			break;

		default:
			break;
		}
	}

}
