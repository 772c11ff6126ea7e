/*
 * Lists video entries, showing a shortened update time and a name in each row. Tapping a row's
 * container opens a web page activity with the entry's source address under the key url. The count
 * and item methods treat a null list as empty.
 */
package com.rallerel.wyl.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.common.util.TLog;
import com.rallerel.wyl.R;
import com.rallerel.wyl.activity.NewsWebPageActivity;
import com.rallerel.wyl.vo.VideoInfo;

import java.util.List;

public class VideoAdapter extends BaseAdapter {

	private static final String TAG = "VideoAdapter";

	private List<VideoInfo> list;
	private Context mContext;
	private LayoutInflater inflater;

	public VideoAdapter(Context context, List<VideoInfo> list) {
		this.list = list;
		this.mContext = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// With a null list the count is 0, so no rows are requested and getView's list.get is not
		// reached.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return list != null ? position : 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final VideoInfo templeInfo = list.get(position);
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.item_videolist_layout, null);

			holder = new ViewHolder();
			holder.imgplay = (ImageView) convertView.findViewById(R.id.imgplay);
			holder.tvUpdateTimeTitle = (TextView) convertView
					.findViewById(R.id.tvUpdateTimeTitle);
			holder.tvVideoTitle = (TextView) convertView
					.findViewById(R.id.tvVideoTitle);
			holder.llContainer = (LinearLayout) convertView
					.findViewById(R.id.llContainer);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Keeps the first 11 characters and strips every hyphen, so a value shaped like YYYY-MM-DD
		// hh:mm becomes YYYYMMDD followed by the trailing space. updateTime must hold at least 11
		// characters.
		holder.tvUpdateTimeTitle.setText(templeInfo.updateTime
				.substring(0, 11).replaceAll("-", ""));
		holder.tvVideoTitle.setText(templeInfo.name);

		// Set on each bind so the click uses the entry now shown, not the one a recycled view held
		// before.
		holder.llContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, NewsWebPageActivity.class);
				TLog.d(TAG, "综艺、电影播放地址：" + templeInfo.source);
				intent.putExtra("url", templeInfo.source);
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	class ViewHolder {
		public ImageView imgplay;
		public TextView tvUpdateTimeTitle;
		public TextView tvVideoTitle;
		public LinearLayout llContainer;
	}
}
