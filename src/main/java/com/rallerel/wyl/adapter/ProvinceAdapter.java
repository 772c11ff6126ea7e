/*
 * Lists provinces in a popup, one text row each, coloring selected entries green and the rest
 * grey. Rows are recycled through a tagged ViewHolder, and a null or empty list yields zero rows.
 */
package com.rallerel.wyl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallerel.wyl.R;
import com.rallerel.wyl.vo.Province;

import java.util.ArrayList;

public class ProvinceAdapter extends BaseAdapter {
  private Context mContext;
  private ArrayList<Province> mDataList;

  public ProvinceAdapter(ArrayList<Province> data, Context context) {
    this.mContext = context;
    this.mDataList = data;
  }

  @Override
  public int getCount() {
    if (mDataList != null && mDataList.size() > 0) {
      return mDataList.size();
    } else {
      return 0;
    }
  }

  @Override
  public Object getItem(int position) {
    if (mDataList != null && mDataList.size() > 0) {
      return mDataList.get(position);
    } else {
      return null;
    }
  }

  @Override
  public long getItemId(int position) {
    if (mDataList != null && mDataList.size() > 0) {
      return position;
    } else {
      return 0;
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    View view = null;
    // convertView is reused only when its tag is this adapter's holder; otherwise a fresh row is
    // inflated and tagged.
    if (convertView != null && convertView.getTag() instanceof ViewHolder) {
      view = convertView;
      holder = (ViewHolder) view.getTag();
    } else {
      holder = new ViewHolder();
      view = View.inflate(mContext, R.layout.lv_item_area_popup, null);
      holder.text = (TextView) view.findViewById(R.id.txtLvItemAreaPopup);
      view.setTag(holder);
    }
    
    Province data = mDataList.get(position);
    // The color is set on both paths so a recycled row never keeps the green of a previously
    // selected province.
    if(data.isSelected()){
      holder.text.setTextColor(mContext.getResources().getColor(R.color.green));
    }else{
      holder.text.setTextColor(mContext.getResources().getColor(R.color.grey));
    }
    holder.text.setText(data.getName());
    return view;
  }

  class ViewHolder {
    TextView text;
  }
}
