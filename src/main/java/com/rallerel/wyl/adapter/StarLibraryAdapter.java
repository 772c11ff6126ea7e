/*
 * Lays out items in rows of up to three, where each row is one inner list of the outer list.
 * Binding sizes the three cells from the screen width stored in BaseActivity. It then shows one,
 * two or three cells according to the inner list's size and loads each image through the shared
 * loader with the options below. Tapping a cell's background image opens the details screen
 * through the owning fragment, passing the adapter's type and the item's object_id, so the result
 * returns to that fragment.
 */
package com.rallerel.wyl.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.rallerel.wyl.fragment.StarLibraryFragment;
import com.rallerel.wyl.vo.StarLibraryInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class StarLibraryAdapter extends BaseAdapter{

	protected static final String TAG = "StarLibraryAdapter";

	/**
	 * Each inner list is one row; its elements 0, 1 and 2 fill the left, centre and right cells.
	 */
	private List<List<StarLibraryInfo>> libraryInfos;
	
	private Context context;
	private String type;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Images are cached in memory and on disc. An empty URI or a failed load falls back to the
	 * same avatar drawable, and images are drawn with a corner radius of 0.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
											.cacheInMemory()
											.cacheOnDisc()
											.showImageForEmptyUri(R.drawable.resorce_list_avator)
											.showImageOnFail(R.drawable.resorce_list_avator)
											.displayer(new RoundedBitmapDisplayer(0))
											.build();
	
	private LayoutInflater inflater;
	/**
	 * Launches the details screen and so receives its result, instead of the context.
	 */
	private StarLibraryFragment fragment;
	
	public StarLibraryAdapter(List<List<StarLibraryInfo>> libraryInfos,
			Context context,String type, StarLibraryFragment fragment) {
		this.context = context;
		this.libraryInfos = libraryInfos;
		this.type =type;
		inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.fragment=fragment;
	}

	@Override
	public int getCount() {
		return libraryInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return libraryInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final List<StarLibraryInfo> tempInfo = libraryInfos.get(position);
		ViewHolder holder;
		View view;
		// Only a view that carries this adapter's ViewHolder tag is reused; anything else leads to
		// a fresh inflate.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.item_starlibrary_list, null);
			holder.imgStarPicLeftBg = (ImageView)view.findViewById(R.id.imgStarPicLeftBg);
			holder.imgStarPicCenterBg = (ImageView)view.findViewById(R.id.imgStarPicCenterBg);
			holder.imgStarPicRightBg = (ImageView)view.findViewById(R.id.imgStarPicRightBg);
			
			holder.imgStarPicLeft = (ImageView)view.findViewById(R.id.imgStarPicLeft);
			holder.imgStarPicCenter = (ImageView)view.findViewById(R.id.imgStarPicCenter);
			holder.imgStarPicRight = (ImageView)view.findViewById(R.id.imgStarPicRight);
			
			holder.tvStarNameLeft = (TextView)view.findViewById(R.id.tvStarNameLeft);
			holder.tvStarNameCenter = (TextView)view.findViewById(R.id.tvStarNameCenter);
			holder.tvStarNameRight = (TextView)view.findViewById(R.id.tvStarNameRight);
			
			holder.llLeft = (LinearLayout)view.findViewById(R.id.llLeft);
			holder.llCenter = (LinearLayout)view.findViewById(R.id.llCenter);
			holder.llRight = (LinearLayout)view.findViewById(R.id.llRight);
			
			holder.frStarPicBgLeft = (FrameLayout)view.findViewById(R.id.frStarPicBgLeft);
			holder.frStarPicBgCenter = (FrameLayout)view.findViewById(R.id.frStarPicBgCenter);
			holder.frStarPicBgRight = (FrameLayout)view.findViewById(R.id.frStarPicBgRight);
			
			view.setTag(holder);
		}
		//设置每个item高度
		int width = (BaseActivity.swidth - 40)/3;
		// The three cells share the screen width minus 40 pixels, with integer division. With
		// swidth 1080, each cell is (1080 - 40) / 3 = 346 wide and 346 + 50 = 396 tall.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width, width + 50);
		holder.frStarPicBgLeft.setLayoutParams(params);
		holder.frStarPicBgCenter.setLayoutParams(params);
		holder.frStarPicBgRight.setLayoutParams(params);
		//名字的宽度
		LinearLayout.LayoutParams tvparams = new LinearLayout.LayoutParams(
				width, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Names take the cell width so that each one stays within its own column.
		holder.tvStarNameLeft.setLayoutParams(tvparams);
		holder.tvStarNameCenter.setLayoutParams(tvparams);
		holder.tvStarNameRight.setLayoutParams(tvparams);
		// Cells beyond the inner list's size are set INVISIBLE rather than GONE, so they keep
		// their space and the filled cells stay in their columns. With two items, left and centre
		// show and right is hidden. An empty inner list changes no visibility, so a recycled row
		// keeps its previous state.
		if(tempInfo.size() > 0){
			holder.llLeft.setVisibility(View.VISIBLE);
			holder.llCenter.setVisibility(View.INVISIBLE);
			holder.llRight.setVisibility(View.INVISIBLE);
			imageLoader.displayImage(tempInfo.get(0).image, holder.imgStarPicLeft,options);
			holder.tvStarNameLeft.setText(tempInfo.get(0).title);
		}
		if(tempInfo.size() > 1){
			holder.llCenter.setVisibility(View.VISIBLE);
			holder.llRight.setVisibility(View.INVISIBLE);
			imageLoader.displayImage(tempInfo.get(1).image, holder.imgStarPicCenter,options);
			holder.tvStarNameCenter.setText(tempInfo.get(1).title);
		}
		if(tempInfo.size() > 2){
			holder.llRight.setVisibility(View.VISIBLE);
			imageLoader.displayImage(tempInfo.get(2).image, holder.imgStarPicRight,options);
			holder.tvStarNameRight.setText(tempInfo.get(2).title);
		}
		
		// Listeners are set again on every bind, so each captures this row's inner list rather
		// than the list the recycled view showed before.
		holder.imgStarPicLeftBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 点击进入详情页
				startDetailActivity(tempInfo.get(0));
			}
		});
		holder.imgStarPicCenterBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 点击进入详情页
				startDetailActivity(tempInfo.get(1));
			}
		});
		holder.imgStarPicRightBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 点击进入详情页
				startDetailActivity(tempInfo.get(2));
			}
		});
		return view;
	}

	// 点击进入详情页
	private void startDetailActivity(StarLibraryInfo tempInfo) {
		Intent intent = new Intent(context, ResourceDetailsActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("object_id", tempInfo.object_id);
		fragment.startActivityForResult(intent, 5);
	}
	
	/**
	 * Caches the cell views found when the row was inflated, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		public ImageView imgStarPicLeft;
		public ImageView imgStarPicRight;
		public TextView tvStarNameLeft;
		public TextView tvStarNameCenter;
		public TextView tvStarNameRight;
		public ImageView imgStarPicCenter;
		public LinearLayout llLeft;
		public LinearLayout llCenter;
		public LinearLayout llRight;
		public FrameLayout frStarPicBgLeft;
		public FrameLayout frStarPicBgCenter;
		public FrameLayout frStarPicBgRight;
		public ImageView imgStarPicLeftBg;
		public ImageView imgStarPicCenterBg;
		public ImageView imgStarPicRightBg;
	}

}
