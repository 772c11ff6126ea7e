/*
 * Shows recommendations as list rows of three cells: each element of the outer list is one row,
 * and its first three StarLibraryInfo entries fill the left, center and right cells. getView
 * reuses a tagged ViewHolder, sizes all three cells from the screen width held in BaseActivity,
 * loads each picture through the shared ImageLoader and binds the titles. Tapping a cell's
 * background image hands that entry to startDetailActivity, which opens ResourceDetailsActivity
 * through the owning fragment so the result comes back there. The type string given at
 * construction is sent unchanged with every launch.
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
import com.rallerel.wyl.fragment.OtherAttentionFragment;
import com.rallerel.wyl.vo.StarLibraryInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class GuessUlikeLookAdapter extends BaseAdapter {
    protected static final String TAG = "GuessUlikeLookAdapter";
    private Context context;
    /**
     * Each inner list must hold at least three entries, because getView reads indexes 0 to 2
     * without checking; a shorter row throws IndexOutOfBoundsException when it is drawn.
     */
    private List<List<StarLibraryInfo>> guesslikeList;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Pictures are cached in memory and on disc; a missing or failed URL shows the
     * resorce_list_avator placeholder, and the zero corner radius draws them with square corners.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
    .cacheInMemory().cacheOnDisc()
    .showImageForEmptyUri(R.drawable.resorce_list_avator)
    .showImageOnFail(R.drawable.resorce_list_avator)
    .displayer(new RoundedBitmapDisplayer(0)).build();
    private LayoutInflater inflater;
    
    private String type;
    private OtherAttentionFragment fragment;
    public GuessUlikeLookAdapter(Context context,List<List<StarLibraryInfo>> guesslikeList, String type,OtherAttentionFragment fragment) {
        this.guesslikeList = guesslikeList;
        this.context = context;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.type = type;
        this.fragment = fragment;
    }


    @Override
    public int getCount() {
        // One list row per inner list, so this counts three-cell rows, not entries.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        ViewHolder holder;
        // Final so the three click listeners below can capture this row's entries.
        final List<StarLibraryInfo> tempInfo = guesslikeList.get(position);
        // A recycled view is reused only if it carries this adapter's ViewHolder; anything else is
        // inflated fresh.
        if (convertView == null || (!(convertView.getTag() instanceof ViewHolder))){
            holder = new ViewHolder();
            rowView = this.inflater.inflate(R.layout.item_guess_likelook_list, null);
            holder.imgStarPicLeftBg = (ImageView) rowView.findViewById(R.id.imgStarPicLeftBg);
            holder.imgStarPicCenterBg = (ImageView) rowView.findViewById(R.id.imgStarPicCenterBg);
            holder.imgStarPicRightBg = (ImageView) rowView.findViewById(R.id.imgStarPicRightBg);
            holder.imgStarPicLeft = (ImageView) rowView.findViewById(R.id.imgStarPicLeft);
            holder.imgStarPicCenter = (ImageView) rowView.findViewById(R.id.imgStarPicCenter);
            holder.imgStarPicRight = (ImageView) rowView.findViewById(R.id.imgStarPicRight);
            holder.tvStarNameLeft = (TextView) rowView.findViewById(R.id.tvStarNameLeft);
            holder.tvStarNameCenter = (TextView) rowView.findViewById(R.id.tvStarNameCenter);
            holder.tvStarNameRight = (TextView) rowView.findViewById(R.id.tvStarNameRight);
            holder.llLeft = (LinearLayout)rowView.findViewById(R.id.llLeft);
            holder.llCenter = (LinearLayout)rowView.findViewById(R.id.llCenter);
            holder.llRight = (LinearLayout)rowView.findViewById(R.id.llRight);
            holder.frStarPicBgLeft = (FrameLayout) rowView.findViewById(R.id.frStarPicBgLeft);
            holder.frStarPicBgCenter = (FrameLayout) rowView.findViewById(R.id.frStarPicBgCenter);
            holder.frStarPicBgRight = (FrameLayout) rowView.findViewById(R.id.frStarPicBgRight);
            
            rowView.setTag(holder);
        } else{
            rowView = convertView;
            holder = (ViewHolder) rowView.getTag();
        }
        
        // Sizing runs on every bind, not only on inflation. 40 is taken off the screen width
        // before splitting it into three equal cells; for swidth 1080 each cell is (1080 - 40) / 3
        // = 346 wide and 396 tall, with integer division.
        int spaceDP = 40;
        int width = (BaseActivity.swidth-spaceDP)/3;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,width+50);//width,height(width+50)
        holder.frStarPicBgLeft.setLayoutParams(params);
        holder.frStarPicBgCenter.setLayoutParams(params);
        holder.frStarPicBgRight.setLayoutParams(params);
        // The name labels share the cell width, so a long title wraps inside its own column.
        LinearLayout.LayoutParams tvparams = new LinearLayout.LayoutParams(width,LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.tvStarNameLeft.setLayoutParams(tvparams);
        holder.tvStarNameCenter.setLayoutParams(tvparams);
        holder.tvStarNameRight.setLayoutParams(tvparams);
        imageLoader.displayImage(tempInfo.get(0).image, holder.imgStarPicLeft,options);
        holder.tvStarNameLeft.setText(tempInfo.get(0).title);
        imageLoader.displayImage(tempInfo.get(1).image, holder.imgStarPicCenter,options);
        holder.tvStarNameCenter.setText(tempInfo.get(1).title);
        imageLoader.displayImage(tempInfo.get(2).image, holder.imgStarPicRight,options);
        holder.tvStarNameRight.setText(tempInfo.get(2).title);
        
        // The listener goes on the background image rather than the picture; each bind replaces
        // it, so a recycled row opens the entry it now shows.
        holder.imgStarPicLeftBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDetailActivity(tempInfo.get(0));
            }
        });
        
        holder.imgStarPicCenterBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDetailActivity(tempInfo.get(1));
            }
        });
        
        holder.imgStarPicRightBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDetailActivity(tempInfo.get(2));
            }
        });
        return rowView;
    }
    
    private void startDetailActivity(StarLibraryInfo tempInfo){
        // Extras are the adapter-wide type, the entry id as object_id, and is_guessPage set to
        // true.
        Intent intent = new Intent(context, ResourceDetailsActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("object_id", tempInfo.id);
        intent.putExtra("is_guessPage", true);
        // Launched from the fragment rather than the context, so the result for request code 5 is
        // delivered to that fragment's onActivityResult.
        fragment.startActivityForResult(intent, 5);
    }

    class ViewHolder {
        public FrameLayout frStarPicBgLeft,frStarPicBgCenter,frStarPicBgRight;
        public ImageView imgStarPicLeftBg,imgStarPicCenterBg,imgStarPicRightBg;
        public ImageView imgStarPicLeft,imgStarPicCenter,imgStarPicRight;
        public TextView tvStarNameLeft,tvStarNameCenter,tvStarNameRight;
        public LinearLayout llLeft,llCenter,llRight;
    }
}
