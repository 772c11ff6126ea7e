/*
 * Shows a flat list of star items, each bound to a title and a picture through a ViewHolder cached
 * in the view's tag. Tapping the picture starts StarActivity with no extras, the same for every
 * item.
 */
package com.rallerel.wyl.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerel.common.activity.StarActivity;
import com.rallerel.wyl.R;
import com.rallerel.wyl.vo.StarLibItem;

import java.util.List;

public class StarsAdapter extends BaseAdapter {

	private List<StarLibItem> sliList;
	private static final String TAG = "StarsAdapter";
	private Context context;
	/**
	 * Static, so all instances share one inflater, replaced by whichever adapter was constructed
	 * last.
	 */
	private static LayoutInflater inflater = null;
	private Fragment mf;

	public StarsAdapter(Context ctx, Fragment myfragement,
			List<StarLibItem> sliList) {
		this.context = ctx;
		this.mf = myfragement;
		this.sliList = sliList;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return sliList.size();
	}

	public Object getItem(int position) {
		return sliList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		StarLibItem item = sliList.get(position);
		ViewHolder holder;
		// A non-null convertView is taken to carry the ViewHolder set below, since this adapter
		// builds every row with one.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.fragment_stars_item, null);
			holder = new ViewHolder();

			holder.rlContainer = (RelativeLayout) vi
					.findViewById(R.id.rlContainer);
			holder.tvStarTitle = (TextView) vi.findViewById(R.id.tvStarTitle);
			holder.ivStarPic = (ImageView) vi.findViewById(R.id.ivStarPic);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		holder.tvStarTitle.setText(item.getName());
		// The listener is replaced on each bind. It reads nothing from the item, so every row
		// opens the same screen.
		holder.ivStarPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,StarActivity.class);
				context.startActivity(intent);
			}
		});
		return vi;
	}

	public static class ViewHolder {
		public RelativeLayout rlContainer;
		public TextView tvStarTitle;
		public ImageView ivStarPic;
	}
}
