/*
 * Binds a list of NewInfo feed entries to rows that show a time, a summary and a type icon, plus
 * one image, a grid of images, or none. Tapping a row opens the episode list for "tv" entries
 * whose news_id is 0, and the news detail screen otherwise, passing along the adapter's type.
 * Tapping an image opens ImageListActivity with the entry's full image list. After a row tap the
 * context is cast to ResourceDetailsActivity to set the transition, so the adapter must be created
 * with that activity as its context. Rows are recycled through a ViewHolder, and the summary line
 * limit and the visibility of the image areas are set again on each bind.
 */
package com.rallerel.wyl.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.common.sys.SysConst;
import com.rallerel.wyl.R;
import com.rallerel.wyl.activity.ImageListActivity;
import com.rallerel.wyl.activity.NewsDetailActivity;
import com.rallerel.wyl.activity.ResourceDetailsActivity;
import com.rallerel.wyl.activity.TVVideoListActivity;
import com.rallerel.wyl.vo.NewInfo;
import com.rallerel.wyl.widget.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 最新动态adapter
 * */
public class DynamicStateAdapter extends BaseAdapter implements SysConst {
	/**图片显示规格**/
	public static final String[] IMGSCALE_STR = new String[] {
		"300*221",
		"250*350",
		"215*215"
	};
	protected static final String TAG = "DynamicStateAdapter";
	private List<NewInfo> infos;
	private LayoutInflater inflater;
	/**
	 * The shared image-loader singleton, used with options that cache decoded images both in
	 * memory and on disc.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory()
			.cacheOnDisc()
			.build();
	private Context context;
	/**
	 * The content type forwarded to the detail screen; the literal "tv" selects the episode-list
	 * route. It must be non-null, because type.equals is called on every row tap.
	 */
	private String type;

	public DynamicStateAdapter(List<NewInfo> infos, Context context,String type) {
		this.context = context;
		this.infos = infos;
		this.type = type;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView, which reads infos without a check, is not
		// reached in that case.
		return infos != null ? infos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return infos != null ? infos.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return infos != null ? position : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Read first and held as final so that the listeners created below capture this row's
		// entry.
		final NewInfo tempInfo = infos.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_dynamicstate_layout,
					 null);
			holder.container = (LinearLayout)convertView.findViewById(R.id.container);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvStarDevContent = (TextView) convertView
					.findViewById(R.id.tvStarDevContent);
			holder.tvResourceName = (TextView) convertView
					.findViewById(R.id.tvResourceName);
			holder.llDevImg = (LinearLayout) convertView.findViewById(R.id.llDevImg);
			holder.grid = (MyGridView) convertView.findViewById(R.id.grid);
			holder.imgDevOnePic = (ImageView) convertView.findViewById(R.id.imgDevOnePic);
			holder.imgResIcon = (ImageView) convertView.findViewById(R.id.imgResIcon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Set on every bind, which replaces the listener left by the row this recycled view showed
		// before.
		holder.container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// For example, news_id 0 with type "tv" opens TVVideoListActivity with object_id
				// and name. news_id 0 with any other type still goes to NewsDetailActivity with
				// news_id 0.
				if(tempInfo.news_id == 0 && type.equals("tv")){
					//跳转剧集列表
					Intent intent = new Intent(context, TVVideoListActivity.class);
					intent.putExtra("object_id", tempInfo.object_id);
					intent.putExtra("title", tempInfo.name);
					context.startActivity(intent);
				}else{
					Intent intent = new Intent(context, NewsDetailActivity.class);

					intent.putExtra("news_id", tempInfo.news_id);
					intent.putExtra("type", type);
					intent.putExtra("cmttype", tempInfo.commentType);
					intent.putExtra("isfeed", true);
					context.startActivity(intent);
				}
				((ResourceDetailsActivity)context).overridePendingTransition(R.anim.i_slide_in_left, R.anim.i_no_slide);
			}
		});
		// feed_type 1 gets the gallery icon; any other value gets the info icon.
		if(tempInfo.feed_type == 1){
			holder.imgResIcon.setBackgroundResource(R.drawable.detail_feedtype_gallery);
		}else{
			holder.imgResIcon.setBackgroundResource(R.drawable.icon_info);
		}
		holder.tvTime.setText(tempInfo.create_time);
		holder.tvStarDevContent.setText(tempInfo.summary);
		// images must be non-null. An empty list hides both image areas and allows four summary
		// lines, while any images cap the summary at three.
		if(!tempInfo.images.isEmpty()){
			holder.tvStarDevContent.setMaxLines(3);
			// Exactly one image uses the single-picture area; two or more use the grid.
			if(tempInfo.images.size() == 1){
				holder.llDevImg.setVisibility(View.VISIBLE);
				holder.grid.setVisibility(View.GONE);
				// A blank sole URL is treated as no image: the single area is hidden and four
				// summary lines are allowed again.
				if(!tempInfo.images.get(0).trim().equals("")) {
					imageLoader.displayImage(tempInfo.images.get(0), holder.imgDevOnePic, options);
					//图片的点击事件
					holder.llDevImg.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent i = new Intent();  
							i.setClass(context, ImageListActivity.class);  
							// The single-image path always sends position 1 with type 98, while
							// the grid path sends the tapped grid index with type 99.
							i.putExtra("EXTRAPOSITION", 1);
							i.putExtra("EXTRATYPE", 98);
							i.putStringArrayListExtra("EXTRAIMAGELIST", tempInfo.images);
							context.startActivity(i);
						}
					});
				}else{
					holder.tvStarDevContent.setMaxLines(4);
					holder.llDevImg.setVisibility(View.GONE);
				}
				
			}else{
				holder.llDevImg.setVisibility(View.GONE);
				holder.grid.setVisibility(View.VISIBLE);
				// A new grid adapter is built on every bind, so a recycled grid shows only this
				// entry's images.
				DynamicGridAdapter adapter = new DynamicGridAdapter(context, tempInfo.images);
				holder.grid.setAdapter(adapter);
				holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,int postion, long id) {
						Intent i = new Intent();  
						i.setClass(context, ImageListActivity.class);  
						// postion is the index within the grid. For example, tapping the third
						// picture sends 2.
						i.putExtra("EXTRAPOSITION",postion);
						i.putExtra("EXTRATYPE", 99);
						i.putStringArrayListExtra("EXTRAIMAGELIST", tempInfo.images);
						context.startActivity(i);
					}
				});
			}
		}else{
			holder.tvStarDevContent.setMaxLines(4);
			holder.llDevImg.setVisibility(View.GONE);
			holder.grid.setVisibility(View.GONE);
		}
		return convertView;
	}
	/**
	 * Keeps the views of one inflated row so that findViewById runs only when a row is first
	 * created.
	 */
	class ViewHolder {
		public TextView tvTime,tvStarDevContent,tvResourceName;
		public LinearLayout llDevImg,container;
		public MyGridView grid;
		public ImageView  imgDevOnePic,imgResIcon;
	}
	
	class PicHolder{
		public ImageView imgDevPicLeft,imgDevPicCenter,imgDevPicRight;
		public LinearLayout llDevPicLeft,llDevPicCenter,llDevPicRight;
	}
}
