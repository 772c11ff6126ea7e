/*
 * Feeds a list of followed items of one type, each row showing a square-cornered avatar, a name, a
 * detail line and a fan count taken from an AttentionInfo. Rows are inflated once and then reused
 * through a ViewHolder kept in the view's tag. Each bind sets a new click listener that opens
 * ResourceDetailsActivity through the owning OtherAttentionFragment. notifyDataSetChanged(List)
 * swaps the backing list before redrawing.
 */
package com.rallerel.wyl.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.wyl.R;
import com.rallerel.wyl.activity.ResourceDetailsActivity;
import com.rallerel.wyl.fragment.OtherAttentionFragment;
import com.rallerel.wyl.vo.AttentionInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class AttentionOtherListAdapter extends BaseAdapter {

	protected static final String TAG = "AttentionStarListAdapter";

	private List<AttentionInfo> infos;
	private Context context;
	private String type;
	private OtherAttentionFragment fragment;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Images are cached in memory and on disc. A missing URL and a failed download both fall back
	 * to the same default avatar drawable. The rounded displayer is given radius 0, so corners
	 * stay square.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc()
			.showImageForEmptyUri(R.drawable.attenttion_other_avator)
			.showImageOnFail(R.drawable.attenttion_other_avator)
			.displayer(new RoundedBitmapDisplayer(0)).build();

	/**
	 * The list is kept by reference, so edits to it appear only after a notifyDataSetChanged call.
	 * type is passed on unchanged to the details screen.
	 */
	public AttentionOtherListAdapter(Context context,
			List<AttentionInfo> attentionList, String type,
			OtherAttentionFragment fragment) {
		this.context = context;
		this.infos = attentionList;
		this.type = type;
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		// The list must be non-null before the adapter is attached, because size() is called on it
		// directly.
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the entries
		// themselves.
		return position;
	}

	/**
	 * The new list is stored first so that the redraw started by the base call reads the new
	 * entries. Calling only the inherited method would redraw from the old list.
	 */
	public void notifyDataSetChanged(List<AttentionInfo> attentionList) {
		this.infos = attentionList;
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final AttentionInfo info = infos.get(position);// 每项的数据
		// A recycled view is reused only when its tag is this adapter's ViewHolder. Anything else
		// is replaced by a fresh inflation of item_attentionother_info.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.item_attentionother_info, null);
			holder.llContanerItem = (LinearLayout) convertView
					.findViewById(R.id.llContanerItem);
			holder.imgStarPic = (ImageView) convertView
					.findViewById(R.id.imgStarPic);
			holder.imgpicBg = (ImageView) convertView
					.findViewById(R.id.imgpicBg);
			holder.tvStarName = (TextView) convertView
					.findViewById(R.id.tvStarName);
			holder.tvStarDescription = (TextView) convertView
					.findViewById(R.id.tvStarDescription);
			holder.tvFansNum = (TextView) convertView
					.findViewById(R.id.tvFansNum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The listener is set again on every bind because a recycled row may have shown another
		// position. The final info and position make the click report this row's entry.
		holder.llContanerItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent detailsIntent = new Intent(context, ResourceDetailsActivity.class);
				detailsIntent.putExtra("object_id", info.object_id);
				detailsIntent.putExtra("type", type);
				detailsIntent.putExtra("position", position);
				// Starting through the fragment, with request code 0, sends the result to the
				// fragment's onActivityResult rather than only to the activity.
				fragment.startActivityForResult(detailsIntent, 0);
			}
		});

		// 赋值
		holder.tvStarName.setText(info.name);
		holder.tvStarDescription.setText(info.detail);
		// Concatenating with an empty string turns fans_count into a String, so the CharSequence
		// overload of setText is used.
		holder.tvFansNum.setText(info.fans_count + "");
		// A null or empty URL shows the options' empty-URI picture in place of a recycled one.
		imageLoader.displayImage(info.image, holder.imgStarPic, options);

		return convertView;
	}

	class ViewHolder {
		LinearLayout llContanerItem;
		ImageView imgStarPic;
		ImageView imgpicBg;
		FrameLayout flImageContainer;
		TextView tvStarName;
		TextView tvStarDescription;
		TextView tvFansNum;
	}

}
