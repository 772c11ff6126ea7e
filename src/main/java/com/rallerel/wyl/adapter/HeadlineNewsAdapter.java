/*
 * Feeds the headline news list: each entry in data becomes a picture card, and one extra footer
 * row at the end shows a spinning loading indicator. Cards reuse a tagged ViewHolder, load the
 * picture through ImageLoaderHelper and pick which type icon and description to show from the
 * entry's type string. Tapping a card's picture opens NewsDetailActivity for news and
 * ResourceDetailsActivity for any other type. The footer's layout is kept in a field so
 * setLoadMoreNoMoreText can reveal part of it later.
 */
package com.rallerel.wyl.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.common.util.ImageLoaderHelper;
import com.rallerel.wyl.R;
import com.rallerel.wyl.activity.MainFragmentActivity;
import com.rallerel.wyl.activity.NewsDetailActivity;
import com.rallerel.wyl.activity.ResourceDetailsActivity;
import com.rallerel.wyl.vo.GetHeadlineData;

import java.util.List;

/*
 * 今日头条新闻列表适配器
 */
public class HeadlineNewsAdapter extends BaseAdapter {
	private List<GetHeadlineData.Data> data;
	private Context context;
	/**
	 * Holds the container from the most recently inflated footer; null until the footer row is
	 * first drawn.
	 */
	private LinearLayout llLoadMoreNoMore;

	public HeadlineNewsAdapter(List<GetHeadlineData.Data> data, Context context) {
		super();
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// The +1 is the footer row, which sits at position data.size().
		return data.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		// Positions 0 to size - 1 are cards; position size is the footer.
		if (position != data.size()) {
			ViewHolder holder;
			// The footer view carries no ViewHolder tag, so if it is recycled into a card position
			// it fails this test and a card is inflated instead.
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				holder = new ViewHolder();
				view = View.inflate(context, R.layout.fragment_headline_news_item, null);
				holder.flNewsPhotoClick = (FrameLayout) view.findViewById(R.id.flNewsPhotoClick);
				holder.ivNewsPhoto = (ImageView) view.findViewById(R.id.ivNewsPhoto);
				holder.tvNewsName = (TextView) view.findViewById(R.id.tvNewsName);
				holder.tvNewsDesc = (TextView) view.findViewById(R.id.tvNewsDesc);
				holder.ivTypeIcon = (ImageView) view.findViewById(R.id.ivTypeIcon);
				holder.flImageContainer = (FrameLayout) view.findViewById(R.id.flImageContainer);

				// 设置图片区域的高度
				// 需要得到屏幕的像素宽度来设置图片的高度，先得到屏幕的宽度
				DisplayMetrics metrics = new DisplayMetrics();
				((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
				// The metrics come from casting the context to Activity, so this adapter needs an
				// Activity context.
				int screenWidth = metrics.widthPixels;

				LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) holder.flImageContainer
						.getLayoutParams();
				// Keeps the picture area at 172/300 of the screen width; a 1080-pixel-wide screen
				// gives 1080 * 172 / 300 = 619 with integer division. This runs only on inflation,
				// and a reused card keeps its height.
				params.height = screenWidth * 172 / 300;
				holder.flImageContainer.setLayoutParams(params);

				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			// A new listener on each bind, so a recycled card opens the entry at its current
			// position.
			holder.flNewsPhotoClick.setOnClickListener(new HeadlineNewsPhotoOnClickListener(position));
			ImageLoaderHelper.displayImage(0, holder.ivNewsPhoto, data.get(position).getNews_pic());
			String type = data.get(position).getType();
			// INVISIBLE keeps the space of the icon and description, while news uses GONE to
			// collapse it. Types not listed here leave visibility and icon as the reused card last
			// had them.
			if (type == null || type.equalsIgnoreCase("")) {
				// 为空就隐藏
				holder.ivTypeIcon.setVisibility(View.INVISIBLE);
				holder.tvNewsDesc.setVisibility(View.INVISIBLE);
			} else if (type.equals("news")) {// 为新闻是这样的
				holder.ivTypeIcon.setVisibility(View.GONE);
				holder.tvNewsDesc.setVisibility(View.GONE);
			} else if (type.equals("tv")) {
				holder.tvNewsDesc.setVisibility(View.VISIBLE);
				holder.ivTypeIcon.setVisibility(View.VISIBLE);
				holder.ivTypeIcon.setImageResource(R.drawable.tv_show_selected);
			} else if (type.equals("movie")) {
				holder.tvNewsDesc.setVisibility(View.VISIBLE);
				holder.ivTypeIcon.setVisibility(View.VISIBLE);
				holder.ivTypeIcon.setImageResource(R.drawable.movie_selected);
			} else if (type.equals("show")) {
				holder.tvNewsDesc.setVisibility(View.VISIBLE);
				holder.ivTypeIcon.setVisibility(View.VISIBLE);
				holder.ivTypeIcon.setImageResource(R.drawable.entertainment_selected);
			} else if (type.equals("star")) {
				holder.tvNewsDesc.setVisibility(View.VISIBLE);
				holder.ivTypeIcon.setVisibility(View.VISIBLE);
				holder.ivTypeIcon.setImageResource(R.drawable.star_selected);
			}
			holder.tvNewsName.setText(data.get(position).getName());
			holder.tvNewsDesc.setText(data.get(position).getDesc());
		} else {
			// The footer is inflated afresh on every call and never reused.
			view = View.inflate(context, R.layout.item_load_more, null);
			ImageView ivLoadMoreImage = (ImageView) view.findViewById(R.id.ivLoadMoreImage);
			TextView tvLoad = (TextView) view.findViewById(R.id.tvLoad);
			tvLoad.setText(R.string.loading);
			ivLoadMoreImage.setVisibility(View.VISIBLE);
			// One full turn per second around the image's center, repeated for as long as the view
			// is shown.
			RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setInterpolator(new LinearInterpolator());
			anim.setDuration(1000);
			anim.setRepeatCount(Animation.INFINITE);
			ivLoadMoreImage.startAnimation(anim);

			// Overwritten on each footer bind, so setLoadMoreNoMoreText acts on the footer now on
			// screen.
			llLoadMoreNoMore = (LinearLayout) view.findViewById(R.id.llLoadMoreNoMore);
		}
		return view;
	}

	// 点击头条新闻要跳转到对应的页面，比如新闻跳转到新闻的内容页面，节目跳转到节目的相应页面，明星跳转到明星的详情页
	class HeadlineNewsPhotoOnClickListener implements android.view.View.OnClickListener {
		private int position;

		public HeadlineNewsPhotoOnClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = null;
			// The type is read when the click happens, from the data list as it stands then.
			String type = data.get(position).getType();

			if ("news".equals(type)) {
				// 说明是新闻页面，需要跳转到新闻页面
				intent = new Intent(context, NewsDetailActivity.class);
				intent.putExtra("news_id", data.get(position).getObject_id());
				intent.putExtra("type", "mobile");
			} else {
				// 这个时候是跳转到对应的对象的详情页面
				intent = new Intent(context, ResourceDetailsActivity.class);
				intent.putExtra("object_id", data.get(position).getObject_id());
				intent.putExtra("type", type);
			}

			if (intent != null) {
				// The context must be a MainFragmentActivity for the transition call that follows,
				// which slides the new screen in from the left.
				context.startActivity(intent);
				((MainFragmentActivity) context).overridePendingTransition(R.anim.i_slide_in_left, R.anim.i_no_slide);
			}
		}
	}

	class ViewHolder {
		FrameLayout flNewsPhotoClick;
		ImageView ivNewsPhoto;
		TextView tvNewsName;
		TextView tvNewsDesc;
		ImageView ivTypeIcon;
		FrameLayout flImageContainer;
	}

	/**
	 * Does nothing until a footer has been drawn; after that it shows the footer's
	 * llLoadMoreNoMore layout.
	 */
	public void setLoadMoreNoMoreText() {
		if (llLoadMoreNoMore != null) {
			llLoadMoreNoMore.setVisibility(View.VISIBLE);
		}
	}
}
