/*
 * Feeds the list of followed stars, each row showing a square-cornered avatar, a name, a detail
 * line and a fan count from an AttentionInfo. Row views are inflated from item_attentionstar_info
 * once and reused through a tagged ViewHolder. Each bind sets the texts and the image, then
 * attaches a click listener. The listener opens ResourceDetailsActivity through
 * AttentStarsListFragment using that fragment's STAR_TO_RESOURCE_CODE. notifyDataSetChanged(List)
 * replaces the backing list before redrawing.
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
import com.rallerel.wyl.fragment.AttentStarsListFragment;
import com.rallerel.wyl.vo.AttentionInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class AttentionStarListAdapter extends BaseAdapter {

	protected static final String TAG = "AttentionStarListAdapter";

	private List<AttentionInfo> infos;
	private Context context;
	private String type;
	private AttentStarsListFragment fragment;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Memory and disc caching are on, one default avatar covers both empty and failed URLs, and
	 * radius 0 leaves corners square.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc()
			.showImageForEmptyUri(R.drawable.attenttion_other_avator)
			.showImageOnFail(R.drawable.attenttion_other_avator)
			.displayer(new RoundedBitmapDisplayer(0)).build();

	/**
	 * The star list is held by reference rather than copied. type is forwarded as-is in every
	 * details intent.
	 */
	public AttentionStarListAdapter(Context context,
			List<AttentionInfo> attentionStarList, String type,
			AttentStarsListFragment fragment) {
		this.context = context;
		this.infos = attentionStarList;
		this.type = type;
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		// A null list must not reach the adapter, since size() is read without a check.
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever entries shift.
		return position;
	}

	/**
	 * The field is reassigned before the base notification so the list view rebuilds its rows from
	 * the new list.
	 */
	public void notifyDataSetChanged(List<AttentionInfo> attentionStarList) {
		this.infos = attentionStarList;
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		final AttentionInfo info = infos.get(position);// 每项的数据
		// Only a view tagged with this adapter's ViewHolder is recycled. Otherwise a new row is
		// inflated and tagged.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.item_attentionstar_info, null);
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

		// 赋值
		holder.tvStarName.setText(info.name);
		holder.tvStarDescription.setText(info.detail);
		// The empty-string concatenation converts the count to text before setText receives it.
		holder.tvFansNum.setText(info.fans_count + "");
		// A null or empty URL shows the options' empty-URI picture in place of a recycled one.
		imageLoader.displayImage(info.image, holder.imgStarPic, options);
		// A recycled row gets a new listener here so that taps report this row's info and
		// position, not those of the row it showed before.
		holder.llContanerItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent detailsIntent = new Intent(context, ResourceDetailsActivity.class);
				detailsIntent.putExtra("object_id", info.object_id);
				detailsIntent.putExtra("type", type);
				detailsIntent.putExtra("position", position);
				// The request code comes from the fragment's constant, so the fragment can tell
				// this result apart from its other requests.
				fragment.startActivityForResult(detailsIntent, AttentStarsListFragment.STAR_TO_RESOURCE_CODE);
			}
		});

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
