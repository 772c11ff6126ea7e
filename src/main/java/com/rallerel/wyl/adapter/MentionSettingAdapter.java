/*
 * Lists reminder settings, one row per MentionItem with its name and a checkbox drawn from the
 * item's tag. Tapping a row posts the item's id, name, current tag as status, and type through
 * MgqRestClient. When the response is accepted, the item's tag flips between 0 and 1 and the whole
 * list is redrawn, so the checkbox changes only after the server call succeeds.
 */
package com.rallerel.wyl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerel.common.util.MgqDataHandler;
import com.rallerel.common.util.MgqRestClient;
import com.rallerel.common.util.TLog;
import com.rallerel.wyl.R;
import com.rallerel.wyl.vo.MentionSettingData;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class MentionSettingAdapter extends BaseAdapter {
	private Context mContext;
	private List<MentionSettingData.MentionItem> mDataList; 

	public MentionSettingAdapter(List<MentionSettingData.MentionItem> dataList, Context context) {
		mContext = context;
		mDataList = dataList;
	}

	@Override
	public int getCount() {
		// A null or empty list counts as zero rows, so the adapter can be built before any data
		// arrives.
		if(mDataList != null && mDataList.size() > 0){
			return mDataList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if(mDataList != null && mDataList.size() > 0){
			return mDataList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder;
		// A recycled row is reused only when it carries this adapter's ViewHolder.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			holder = new ViewHolder();
			view = View.inflate(mContext, R.layout.item_mention_setting, null);
			holder.rlMentionItem = (RelativeLayout) view.findViewById(R.id.rlMentionItem);
			holder.tvNameMentionSetting = (TextView) view.findViewById(R.id.tvNameMentionSetting);
			holder.ivCheckBox = (ImageView) view.findViewById(R.id.ivCheckBox);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		holder.tvNameMentionSetting.setText(mDataList.get(position).getName());
		// Tag 0 shows the box on and 1 off, as a toggle leaves them.
		holder.ivCheckBox.setImageResource(mDataList.get(position).tag == 0 ? R.drawable.checkbox_on
				: R.drawable.checkbox_off);
		// Final copy so the response callback can reach this row's checkbox.
		final ViewHolder checkHolder = holder;
		holder.rlMentionItem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RequestParams params = new RequestParams();
				params.put("object_id", mDataList.get(position).getObject_id() + "");
				params.put("lib_name", mDataList.get(position).getName());
				// The status sent is the tag before the toggle; a row showing on (tag 0) sends "0"
				// and becomes 1 after success.
				params.put("status", mDataList.get(position).tag + "");
				params.put("type", mDataList.get(position).getType());
				params.put("lib_name", mDataList.get(position).getName());
				MgqRestClient.post("http://api.app.example/remind/lib", params,
						new MgqDataHandler(mContext, false, false) {
							@Override
							public boolean onSuccess(String out) {
								// The toggle happens only when the base handler's onSuccess
								// returns true; otherwise, or if the block throws, this returns
								// false.
								if (super.onSuccess(out)) {
									try {
										// position was captured at bind time, so the list must not
										// be reordered or shrunk while the request is pending.
										if (mDataList.get(position).tag == 0) {
											checkHolder.ivCheckBox.setImageResource(R.drawable.checkbox_off);
											mDataList.get(position).tag = 1;
										} else {
											checkHolder.ivCheckBox.setImageResource(R.drawable.checkbox_on);
											mDataList.get(position).tag = 0;
										}
										// The holder may show another item by now; every row is
										// bound again from its tag.
										notifyDataSetChanged();
										return true;
									} catch (Exception e) {
										TLog.d("MgqDataHandler", "获取数据出错");
										e.printStackTrace();
									}
								}

								return false;
							}

						}, mContext);
			}
		});

		return view;
	}

	static class ViewHolder {
		RelativeLayout rlMentionItem;
		TextView tvNameMentionSetting;
		ImageView ivCheckBox;
	}
}
