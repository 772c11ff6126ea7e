/*
 * Feeds a list of search results to an adapter view and appends one extra footer row after the
 * last result. Result rows reuse views tagged with a ViewHolder and bind name, detail, score, fan
 * count and image. The footer is inflated fresh on every call and shows a spinning loading icon.
 * Its no-more container is kept in a field so setLoadMoreNoMoreText can reveal it later, which has
 * effect only after the footer has been built at least once.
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
import com.rallerel.wyl.vo.SearchData;

import java.util.List;

public class SearchAdapter extends BaseAdapter {

    private Context context;
    private List<SearchData.SearchItem> datas;
    /**
     * Decided once in the constructor; later changes to the list's size do not update it.
     */
    private boolean showLoadingView = true;
    private LinearLayout llLoadMoreNoMore;
    private LinearLayout llloadView;

    public SearchAdapter(Context context, List<SearchData.SearchItem> datas) {
        this.context = context;
        this.datas = datas;

        if (datas != null && datas.size() < 5) {// 少于5个时，不显示loading布局
            showLoadingView = false;
        }
    }

    @Override
    public int getCount() {
        // The extra slot is the footer: with 3 results the count is 4 and position 3 takes the
        // footer branch in getView, where the loading row is hidden because there are fewer than 5
        // results.
        return datas.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (position != datas.size()) {
            SearchData.SearchItem tempInfo = datas.get(position);
            ViewHolder holder;
            // The footer view carries no ViewHolder tag, so the instanceof check stops a recycled
            // footer from being reused as a result row; a fresh row is inflated instead.
            if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            } else {
                holder = new ViewHolder();
                view = View.inflate(context, R.layout.item_video_info, null);
                holder.tvVideoTitle = (TextView) view.findViewById(R.id.tvVideoTitle);
                holder.tvVideoDescription = (TextView) view.findViewById(R.id.tvVideoDescription);
                holder.tvVideoScore = (TextView) view.findViewById(R.id.tvVideoScore);
                holder.tvFansNumber = (TextView) view.findViewById(R.id.tvFansNumber);
                holder.ivVideoPic = (ImageView)view.findViewById(R.id.ivVideoPic);
                view.setTag(holder);
            }
            holder.tvVideoTitle.setText(tempInfo.getName());
            holder.tvVideoDescription.setText(tempInfo.getDetail());
            // Prefixing an empty string turns the score and fan values into text before they are
            // displayed.
            holder.tvVideoScore.setText("" + tempInfo.getScore());
            holder.tvFansNumber.setText("" + tempInfo.getFans());
            ImageLoaderHelper.displayImage(0, holder.ivVideoPic,tempInfo.getImage());
        } else {
            view = View.inflate(context, R.layout.item_load_more, null);
            llloadView = (LinearLayout) view.findViewById(R.id.llloadView);
            ImageView ivLoadMoreImage = (ImageView) view.findViewById(R.id.ivLoadMoreImage);
            TextView tvLoadMoreText = (TextView) view.findViewById(R.id.tvLoad);
            tvLoadMoreText.setText(R.string.loading);
            ivLoadMoreImage.setVisibility(View.VISIBLE);

            // One full turn about the icon's centre, at a linear rate, lasting 1000 ms and
            // repeated without end, so the icon spins at a steady one turn per second.
            RotateAnimation anim = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            anim.setInterpolator(new LinearInterpolator());
            anim.setDuration(1000);
            anim.setRepeatCount(RotateAnimation.INFINITE);
            ivLoadMoreImage.startAnimation(anim);

            // Overwritten each time the footer is built, so setLoadMoreNoMoreText acts on the most
            // recently built footer view.
            llLoadMoreNoMore = (LinearLayout) view
                    .findViewById(R.id.llLoadMoreNoMore);
            if(!showLoadingView){
                llloadView.setVisibility(View.GONE);
            }else{
                llloadView.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    static class ViewHolder {
        TextView tvVideoTitle;
        TextView tvVideoDescription;
        TextView tvVideoScore;
        TextView tvFansNumber;
        ImageView ivVideoPic;
    }

    /**
     * Does nothing if getView has not yet reached the footer position, because the field is still
     * null then.
     */
    public void setLoadMoreNoMoreText() {
        if (llLoadMoreNoMore != null) {
            llLoadMoreNoMore.setVisibility(View.VISIBLE);
        }
    }
}
