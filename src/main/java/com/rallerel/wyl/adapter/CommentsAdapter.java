/*
 * Shows comments plus one extra footer row. Comment rows show the nickname, a shortened time, the
 * region in brackets, the text and a round avatar. Connector images above and below each row are
 * hidden at the ends of the list. The footer sits at the position equal to the list size and holds
 * a spinning load indicator, shown or hidden by showLoadingView as fixed in the constructor.
 * setLoadMoreNoMoreText later reveals the footer's "no more" panel through the reference kept from
 * the last footer built.
 */
package com.rallerel.wyl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.common.util.ImageLoaderHelper;
import com.rallerel.wyl.R;
import com.rallerel.wyl.vo.CommentsData.CommentInfo;

import java.util.List;

public class CommentsAdapter extends BaseAdapter {

	private Context context;
	private List<CommentInfo> commentInfos;
	/**
	 * Starts true and is cleared only in the constructor when fewer than 5 comments are given, so
	 * a short first page hides the loader.
	 */
	private boolean showLoadingView = true;
	private LinearLayout llloadView;
	private LinearLayout llLoadMoreNoMore;

	public CommentsAdapter(Context context, List<CommentInfo> commentInfos) {
		this.context = context;
		this.commentInfos = commentInfos;
		// A non-null list is required, since getCount calls size() directly.
		if (commentInfos != null && commentInfos.size() < 5) {
			showLoadingView = false;
		}
	}

	@Override
	public int getCount() {
		// One extra row for the footer. For example, 3 comments give a count of 4, with the footer
		// at position 3.
		return commentInfos.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return commentInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = null;
		if (position != commentInfos.size()) {
			CommentInfo tempInfo = commentInfos.get(position);
			// A footer view has no ViewHolder tag, so it fails this check and a fresh comment row
			// is inflated.
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				holder = new ViewHolder();
				view = View.inflate(context, R.layout.item_good_comments, null);
				holder.tvCommentContent = (TextView) view
						.findViewById(R.id.tvCommentContent);
				holder.tvCommentLocation = (TextView) view
						.findViewById(R.id.tvCommentLocation);
				holder.tvCommentName = (TextView) view
						.findViewById(R.id.tvCommentName);
				holder.tvCommentPubTime = (TextView) view
						.findViewById(R.id.tvCommentPubTime);
				holder.ivLineUp = (ImageView) view.findViewById(R.id.ivLineUp);
				holder.ivLineDown = (ImageView) view.findViewById(R.id.ivLineDown);
				holder.ivUserPhoto = (ImageView) view.findViewById(R.id.ivUserPhoto);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			holder.tvCommentName.setText(tempInfo.getNickname());
			// The first five characters are cut off, so a create_time shorter than 5 characters
			// throws StringIndexOutOfBoundsException.
			holder.tvCommentPubTime.setText(tempInfo.getCreate_time().substring(5));
			holder.tvCommentLocation.setText("[" + tempInfo.getRegion() + "]");
			holder.tvCommentContent.setText(tempInfo.getComment_text());

			// 加载网络图片
			ImageLoaderHelper.displayRoundImage(0, holder.ivUserPhoto,
					commentInfos.get(position).getPic());

			// Every branch sets both lines so recycled rows keep no stale state. With 3 comments,
			// position 0 shows only the lower line, 1 shows both and 2 shows only the upper. A
			// single comment hides both.
			if (position == 0) { // 如果是第一条
				if (commentInfos.size() == 1) {
					holder.ivLineUp.setVisibility(View.INVISIBLE);
					holder.ivLineDown.setVisibility(View.INVISIBLE);
				} else {
					holder.ivLineUp.setVisibility(View.INVISIBLE);
					holder.ivLineDown.setVisibility(View.VISIBLE);
				}
			} else if (position == commentInfos.size() - 1) { // 如果是最后一条
				holder.ivLineUp.setVisibility(View.VISIBLE);
				holder.ivLineDown.setVisibility(View.INVISIBLE);
			} else {
				holder.ivLineUp.setVisibility(View.VISIBLE);
				holder.ivLineDown.setVisibility(View.VISIBLE);
			}
		} else if (position == commentInfos.size()) { // 如果是最后一条
			// The footer is inflated anew on each call and never recycled. Its panels replace the
			// fields, which therefore point at the most recently built footer.
			view = View.inflate(context, R.layout.item_load_more, null);
			llloadView = (LinearLayout) view.findViewById(R.id.llloadView);
			// img loding
			ImageView ivLoadMoreImage = (ImageView) view
					.findViewById(R.id.ivLoadMoreImage);
			TextView tvLoad = (TextView) view.findViewById(R.id.tvLoad);
			tvLoad.setText(R.string.loading);
			ivLoadMoreImage.setVisibility(View.VISIBLE);

			// Turns a full circle about the image centre every 1000 ms at constant speed,
			// repeating without end.
			RotateAnimation anim = new RotateAnimation(0f, 360f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setInterpolator(new LinearInterpolator());
			anim.setDuration(1000);// 设置动画持续周期
			anim.setRepeatCount(Animation.INFINITE);// 动画的重复次数
			ivLoadMoreImage.startAnimation(anim);

			llLoadMoreNoMore = (LinearLayout) view
					.findViewById(R.id.llLoadMoreNoMore);

			// INVISIBLE keeps the footer's space in the layout while hiding the loader.
			if (!showLoadingView) { // 不需要显示
				llloadView.setVisibility(View.INVISIBLE);
			} else { // 需要显示
				llloadView.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

	/**
	 * Does nothing until a footer has been built. The loader's visibility is left as it was.
	 */
	public void setLoadMoreNoMoreText() {
		if (llLoadMoreNoMore != null)
			llLoadMoreNoMore.setVisibility(View.VISIBLE);
	}

	static class ViewHolder {
		TextView tvCommentName; // 评论人名称
		TextView tvCommentPubTime; // 评论时间
		TextView tvCommentContent; // 评论内容
		TextView tvCommentLocation; // 评论地区
		ImageView ivLineUp; // 上方的加粗线
		ImageView ivLineDown; // 下方的加粗线
		ImageView ivUserPhoto; // 用户头像
	}
}
