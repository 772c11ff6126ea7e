/*
 * Lists City names, coloured green when the City reports itself selected and grey otherwise. Rows
 * are reused through a tagged ViewHolder. The list passed to the constructor is the one read, so
 * changes to it show after notifyDataSetChanged.
 */
package com.rallerel.wyl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallerel.wyl.R;
import com.rallerel.wyl.vo.City;

import java.util.ArrayList;

public class CityAdapter extends BaseAdapter {

	private Context mContext;

	private ArrayList<City> mDataList;

	/**
	 * 
	 * 构造器
	 * 
	 * @param data
	 * @param context
	 */
	public CityAdapter(ArrayList<City> data, Context context) {
		super();
		mContext = context;
		mDataList = data;
	}

	@Override
	public int getCount() {
		// A null or empty list gives a count of 0, so the list view requests no rows and getView
		// is never called.
		return mDataList != null && mDataList.size() > 0 ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataList != null && mDataList.size() > 0 ? mDataList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return mDataList != null && mDataList.size() > 0 ? mDataList.size() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view is recycled only when it carries this adapter's ViewHolder tag. Otherwise
		// lv_item_area_popup is inflated.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			holder = new ViewHolder();
			convertView = View
					.inflate(mContext, R.layout.lv_item_area_popup, null);
			holder.text = (TextView) convertView
					.findViewById(R.id.txtLvItemAreaPopup);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String name = mDataList.get(position).getName();
		// Both branches set a colour so that a recycled row never keeps the previous city's
		// highlight.
		if (mDataList.get(position).isSelected()) {
			holder.text.setTextColor(mContext.getResources().getColor(
					R.color.green));
		} else {
			holder.text.setTextColor(mContext.getResources().getColor(
					R.color.grey));
		}
		holder.text.setText(name);

		return convertView;
	}

	class ViewHolder {
		TextView text;
	}
}
