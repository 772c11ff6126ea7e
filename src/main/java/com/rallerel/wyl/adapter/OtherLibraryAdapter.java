/*
 * Shows a grid-like list in which each row displays up to three StarLibraryInfo entries side by
 * side, taken from one inner list per row. getView reuses row views through a ViewHolder stored in
 * the view tag, sizes each cell from BaseActivity.swidth, and fills the left, center and right
 * slots according to how many entries the row holds. Tapping a cell's background image calls
 * startDetailActivity, which opens ResourceDetailsActivity through the owning fragment so that the
 * fragment receives the result.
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
import com.rallerel.wyl.fragment.OtherLibraryFragement;
import com.rallerel.wyl.vo.StarLibraryInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class OtherLibraryAdapter extends BaseAdapter {
    protected static final String TAG = "OtherLibraryAdapter";

    private LayoutInflater inflater;
    /**
     * Each inner list is one row; only indexes 0, 1 and 2 are read, so any further entries in a
     * row are never displayed.
     */
    private List<List<StarLibraryInfo>> libraryInfos;
    private Context context;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Images are cached in memory and on disk, drawn by RoundedBitmapDisplayer with a radius of 0,
     * and the placeholder avatar drawable is shown when the URI is empty or loading fails.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory().cacheOnDisc().displayer(new RoundedBitmapDisplayer(0))
            .showImageForEmptyUri(R.drawable.resorce_list_avator).showImageOnFail(R.drawable.resorce_list_avator).build();
    /**
     * Passed unchanged to the detail screen as the "type" extra.
     */
    private String type;
    /**
     * Used to start the detail activity so that the result is delivered to this fragment's
     * onActivityResult rather than to the hosting activity.
     */
    private OtherLibraryFragement fragment;

    public OtherLibraryAdapter(List<List<StarLibraryInfo>> libraryInfos, Context context, String type, OtherLibraryFragement fragment) {
        this.context = context;
        this.libraryInfos = libraryInfos;
        this.type = type;
        this.fragment = fragment;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Counts rows, not individual entries; three entries in one inner list still count as one.
        return libraryInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the whole inner list for the row, not a single StarLibraryInfo.
        return libraryInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;
        // Declared final so the click listeners below can capture this row's list.
        final List<StarLibraryInfo> tempInfo = libraryInfos.get(position);

        // A recycled view is reused only if its tag is a ViewHolder; any other view is ignored and
        // a fresh row is inflated.
        if (convertView != null
                && convertView.getTag() instanceof ViewHolder) {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        } else {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_otherlibrary_list, null);

            holder.imgStarPicLeftBg = (ImageView) view.findViewById(R.id.imgStarPicLeftBg);
            holder.imgStarPicCenterBg = (ImageView) view.findViewById(R.id.imgStarPicCenterBg);
            holder.imgStarPicRightBg = (ImageView) view.findViewById(R.id.imgStarPicRightBg);

            holder.imgStarPicLeft = (ImageView) view.findViewById(R.id.imgStarPicLeft);
            holder.imgStarPicCenter = (ImageView) view.findViewById(R.id.imgStarPicCenter);
            holder.imgStarPicRight = (ImageView) view.findViewById(R.id.imgStarPicRight);

            holder.tvStarNameLeft = (TextView) view.findViewById(R.id.tvStarNameLeft);
            holder.tvStarNameCenter = (TextView) view.findViewById(R.id.tvStarNameCenter);
            holder.tvStarNameRight = (TextView) view.findViewById(R.id.tvStarNameRight);

            holder.llLeft = (LinearLayout) view.findViewById(R.id.llLeft);
            holder.llCenter = (LinearLayout) view.findViewById(R.id.llCenter);
            holder.llRight = (LinearLayout) view.findViewById(R.id.llRight);

            holder.frStarPicBgLeft = (FrameLayout) view.findViewById(R.id.frStarPicBgLeft);
            holder.frStarPicBgCenter = (FrameLayout) view.findViewById(R.id.frStarPicBgCenter);
            holder.frStarPicBgRight = (FrameLayout) view.findViewById(R.id.frStarPicBgRight);

            // Storing the holder in the tag lets later calls skip the findViewById lookups.
            view.setTag(holder);
        }

        // The screen width minus 40 is split into three equal cells using integer division; with
        // swidth 1080, width is 1040 / 3 = 346.
        int width = (BaseActivity.swidth - 40) / 3;
        // Each cell frame is 50 pixels taller than it is wide, so in the 1080 example it is 346 by
        // 396; the same params object is shared by all three frames.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width + 50);
        holder.frStarPicBgLeft.setLayoutParams(params);
        holder.frStarPicBgCenter.setLayoutParams(params);
        holder.frStarPicBgRight.setLayoutParams(params);

        LinearLayout.LayoutParams tvparams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.tvStarNameLeft.setLayoutParams(tvparams);
        holder.tvStarNameCenter.setLayoutParams(tvparams);
        holder.tvStarNameRight.setLayoutParams(tvparams);

        // The checks cascade so each slot ends up visible only when its entry exists: with two
        // entries, the first block shows left, the second shows center and leaves right invisible,
        // and the third block is skipped.
        if (tempInfo.size() > 0) {
            holder.llLeft.setVisibility(View.VISIBLE);
            holder.llCenter.setVisibility(View.INVISIBLE);
            holder.llRight.setVisibility(View.INVISIBLE);
            imageLoader.displayImage(tempInfo.get(0).image, holder.imgStarPicLeft, options);
            holder.tvStarNameLeft.setText(tempInfo.get(0).title);
        }

        if (tempInfo.size() > 1) {
            holder.llCenter.setVisibility(View.VISIBLE);
            holder.llRight.setVisibility(View.INVISIBLE);
            imageLoader.displayImage(tempInfo.get(1).image, holder.imgStarPicCenter, options);
            holder.tvStarNameCenter.setText(tempInfo.get(1).title);
        }

        if (tempInfo.size() > 2) {
            holder.llRight.setVisibility(View.VISIBLE);
            imageLoader.displayImage(tempInfo.get(2).image, holder.imgStarPicRight, options);
            holder.tvStarNameRight.setText(tempInfo.get(2).title);
        }

        // Listeners are set again on every bind, so a recycled row always opens the entries of its
        // current position rather than the one it showed before.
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

        return view;
    }

    private void startDetailActivity(StarLibraryInfo tempInfo) {
        // The detail screen receives the row's type and the tapped entry's object_id as extras.
        Intent intent = new Intent(context, ResourceDetailsActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("object_id", tempInfo.object_id);
        // Request code 5 identifies this launch when the result comes back to the fragment.
        fragment.startActivityForResult(intent, 5);
    }

    /**
     * Caches the lookups for the three slots; each slot has a background image that receives taps,
     * a picture, a frame sized in getView, a container whose visibility is toggled, and a title.
     */
    class ViewHolder {
        public ImageView imgStarPicLeftBg;
        public ImageView imgStarPicCenterBg;
        public ImageView imgStarPicRightBg;

        public ImageView imgStarPicLeft, imgStarPicCenter, imgStarPicRight;
        public FrameLayout frStarPicBgLeft, frStarPicBgCenter, frStarPicBgRight;
        public LinearLayout llLeft, llCenter, llRight;
        public TextView tvStarNameLeft, tvStarNameCenter, tvStarNameRight;
    }
}
