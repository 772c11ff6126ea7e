/*
 * Shows recommended stars three to a row. Each list item is itself a list whose first three
 * entries fill a left, centre and right cell with an image and a title. Cell sizes are computed
 * from BaseActivity.swidth on every bind. Tapping a cell's background image starts
 * ResourceDetailsActivity for that star through the owning fragment's startActivityForResult, so
 * the result returns to AttentStarsListFragment under GUESSLIKE_CODE. The constructor casts the
 * context to Activity, so it must be one.
 */
package com.rallerel.wyl.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.common.activity.BaseActivity;
import com.rallerel.wyl.R;
import com.rallerel.wyl.activity.ResourceDetailsActivity;
import com.rallerel.wyl.fragment.AttentStarsListFragment;
import com.rallerel.wyl.vo.StarLibraryInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class GuessLikeStarAdapter extends BaseAdapter {
	protected static final String TAG = "GuessLikeStarAdapter";
	/**
	 * Each inner list is one row and must hold at least three entries. getView reads indexes 0, 1
	 * and 2 without checks, so a shorter list throws IndexOutOfBoundsException.
	 */
	private List<List<StarLibraryInfo>> guesslikeList;
	private LayoutInflater inflater;
	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Cached in memory and on disc. An empty URI or a failed load shows the list avatar drawable,
	 * and the displayer uses a corner radius of 0.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory().cacheOnDisc()
		    .showImageForEmptyUri(R.drawable.resorce_list_avator)
		    .showImageOnFail(R.drawable.resorce_list_avator)
		    .displayer(new RoundedBitmapDisplayer(0))
			.build();
	
	/**
	 * Detail screens are launched through this fragment rather than the context, so
	 * onActivityResult is delivered to the fragment.
	 */
	private AttentStarsListFragment fragment;

	public GuessLikeStarAdapter(List<List<StarLibraryInfo>> guesslikeList, Context context, AttentStarsListFragment fragment) {
		this.guesslikeList = guesslikeList;
		this.context =context; 
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        this.fragment = fragment;
	}

	@Override
	public int getCount() {
		// There is no null check here, so the list passed to the constructor must not be null.
		return guesslikeList.size();
	}

	@Override
	public Object getItem(int position) {
		return guesslikeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		final List<StarLibraryInfo> tempInfo = guesslikeList.get(position);
		View view = null;
		final ViewHolder holder;
		// Any recycled view tagged with a ViewHolder is reused whatever row it showed before. This
		// works because each cell's size, image, title and click listener is bound again below.
		if (null != converView && converView.getTag() instanceof ViewHolder) {
			view = converView;
			holder = (ViewHolder) view.getTag();
		} else {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_guesslike_stars, null);
			holder.imgStarPicLeftBg = (ImageView) view.findViewById(R.id.imgStarPicLeftBg);
			holder.imgStarPicCenterBg = (ImageView) view.findViewById(R.id.imgStarPicCenterBg);
			holder.imgStarPicRightBg = (ImageView) view.findViewById(R.id.imgStarPicRightBg);
			holder.imgStarPicLeft = (ImageView) view.findViewById(R.id.imgStarPicLeft);
			holder.imgStarPicCenter = (ImageView) view.findViewById(R.id.imgStarPicCenter);
			holder.imgStarPicRight = (ImageView) view.findViewById(R.id.imgStarPicRight);
			holder.tvStarNameLeft = (TextView) view.findViewById(R.id.tvStarNameLeft);
			holder.tvStarNameCenter = (TextView) view.findViewById(R.id.tvStarNameCenter);
			holder.tvStarNameRight = (TextView) view.findViewById(R.id.tvStarNameRight);
			holder.frStarPicBgLeft = (FrameLayout) view.findViewById(R.id.frStarPicBgLeft);
			holder.frStarPicBgCenter = (FrameLayout) view.findViewById(R.id.frStarPicBgCenter);
			holder.frStarPicBgRight = (FrameLayout) view.findViewById(R.id.frStarPicBgRight);
			view.setTag(holder);
		}
		//按图片的宽度设置FrameLayout的宽度
		int width = (BaseActivity.swidth - 40) / 3;
		// The cell width is swidth minus 40, divided by 3, and the frame height is that width plus
		// 50. For example, an swidth of 1080 gives (1080 - 40) / 3 = 346 by integer division, so
		// each frame is 346 by 396.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width + 50);
		holder.frStarPicBgLeft.setLayoutParams(params);
		holder.frStarPicBgCenter.setLayoutParams(params);
		holder.frStarPicBgRight.setLayoutParams(params);
		//设置图片下面TextView的宽度
		LinearLayout.LayoutParams tvparams = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The titles take the same width as the frames, so each one matches its cell.
		holder.tvStarNameLeft.setLayoutParams(tvparams);
		holder.tvStarNameCenter.setLayoutParams(tvparams);
		holder.tvStarNameRight.setLayoutParams(tvparams);

		// Index 0 fills the left cell, 1 the centre and 2 the right; entries after the third are
		// not shown.
		imageLoader.displayImage(tempInfo.get(0).image, holder.imgStarPicLeft, options);
		holder.tvStarNameLeft.setText(tempInfo.get(0).title);

		imageLoader.displayImage(tempInfo.get(1).image, holder.imgStarPicCenter, options);
		holder.tvStarNameCenter.setText(tempInfo.get(1).title);

		imageLoader.displayImage(tempInfo.get(2).image, holder.imgStarPicRight, options);
		holder.tvStarNameRight.setText(tempInfo.get(2).title);

		//左边的item的点击事件
		holder.imgStarPicLeftBg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks are taken on the background image views, not the picture views. The
				// captured tempInfo belongs to this bind, so a recycled view opens the star it now
				// shows.
				startDetailActivity(tempInfo.get(0));
			}
		});

		//中间的item的点击事件
		holder.imgStarPicCenterBg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startDetailActivity(tempInfo.get(1));
			}
		});

		//右边的item的点击事件
		holder.imgStarPicRightBg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startDetailActivity(tempInfo.get(2));
			}
		});

		return view;
	}

	/**
	 * Sends type "star", the star's id as object_id, and is_guessPage set to true.
	 */
	private void startDetailActivity(StarLibraryInfo tempInfo){
		Intent intent = new Intent(context, ResourceDetailsActivity.class);
		intent.putExtra("type", "star");
		intent.putExtra("object_id", tempInfo.id);
		intent.putExtra("is_guessPage", true);
		fragment.startActivityForResult(intent, AttentStarsListFragment.GUESSLIKE_CODE);
	}

	/**
	 * Holds the views of the three cells in an inflated row, found once when the row is created.
	 */
	class ViewHolder {
		public LinearLayout llLeft, llRight, llCenter;
		public ImageView imgStarPicLeft, imgStarPicCenter, imgStarPicRight;
		public ImageView imgStarPicLeftBg, imgStarPicCenterBg, imgStarPicRightBg;
		public TextView tvStarNameLeft, tvStarNameCenter, tvStarNameRight;
		public FrameLayout frStarPicBgLeft,frStarPicBgCenter,frStarPicBgRight;
	}
}
