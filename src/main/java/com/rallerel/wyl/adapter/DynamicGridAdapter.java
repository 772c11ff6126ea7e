/*
 * Builds plain ImageViews in code, with no layout file, and loads each through ImageLoaderHelper
 * with no placeholder. Cells are recycled, so one view may show several URLs in turn, and the
 * loader's memory cache makes reloading a URL already shown cheap.
 */
package com.rallerel.wyl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rallerel.common.util.DensityUtil;
import com.rallerel.common.util.ImageLoaderHelper;

import java.util.ArrayList;

/**
 * Thumbnails of a feed entry's images for a MyGridView; cell i shows images.get(i).
 */
public class DynamicGridAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<String> images;

	public DynamicGridAdapter(Context context, ArrayList<String> images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			// Every cell is 80 dp tall whatever the image size; CENTER_CROP fills the cell and
			// cuts off the excess.
			imageView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 80)));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			imageView = (ImageView) convertView;
		}
		ImageLoaderHelper.displayImage(0, imageView, images.get(position));
		return imageView;
	}
}
