/*
 * Drives the personal home list: position 0 is a header built from the user info in MainData
 * (avatar, background, nickname, area), and each later position shows one feed-list entry, offset
 * by one for the header. When the feed list is null or empty, a single header is shown with its
 * no-feed panel visible and clickable. The host calls setNewBg or clearNewBg to switch the header
 * background between a local file, decoded by doOOMCase, and the remote image URL. Clicks open
 * other activities through intents built from the row's NewInfo or through the shared
 * MyClickListener.
 */
package com.rallerel.wyl.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerel.common.sys.SysConst;
import com.rallerel.common.util.DensityUtil;
import com.rallerel.common.util.ImageLoaderHelper;
import com.rallerel.common.util.TLog;
import com.rallerel.wyl.R;
import com.rallerel.wyl.activity.ChangeBgActivity;
import com.rallerel.wyl.activity.ImageListActivity;
import com.rallerel.wyl.activity.MainFragmentActivity;
import com.rallerel.wyl.activity.NewsDetailActivity;
import com.rallerel.wyl.activity.PersonalInfoActivity;
import com.rallerel.wyl.activity.ResourceDetailsActivity;
import com.rallerel.wyl.activity.TVVideoListActivity;
import com.rallerel.wyl.fragment.PersonalMainFragment;
import com.rallerel.wyl.vo.MainData;
import com.rallerel.wyl.vo.NewInfo;
import com.rallerel.wyl.widget.MyGridView;

public class PersonalMainAdatapter extends BaseAdapter implements SysConst{
  
  private static final String TAG = "PersonalMainAdatapter";
  /**
   * Starts at 640 and is replaced in the constructor by the display width in pixels.
   */
  private int mWidth = 640;
  private MainData mData;
  private Context mContext;
  private PersonalMainFragment mPage;
  private MainFragmentActivity mMain;
  /**
   * mFilePath and mHasLocal move together: setNewBg sets both, clearNewBg resets both, and getView
   * reads the path only while the flag is true.
   */
  private String mFilePath = "";
  private boolean mHasLocal = false;
  /**
   * Holds the no-more panel of the most recently inflated footer; it stays null until a footer
   * view is built, which setLoadMoreNoMoreText checks.
   */
  private LinearLayout llLoadMoreNoMore;
  /**
   * The fragment must already be attached to a MainFragmentActivity, because its activity is cast
   * and queried for the display size here; mData.getUserinfo() is dereferenced at once for
   * logging, so it must be non-null.
   */
  public PersonalMainAdatapter(MainData data, PersonalMainFragment page,Context context){
    this.mPage = page;
    this.mMain = (MainFragmentActivity)page.getActivity();
    mContext = context;
    mData = data;
    TLog.d(TAG, mData.getUserinfo().toString());
    DisplayMetrics metric = new DisplayMetrics();
    page.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
    mWidth = metric.widthPixels;
  }
  
  /**
   * Only records the path; the header picks it up the next time getView builds it in the non-empty
   * feed branch.
   */
  public void setNewBg(String filePath){
    mHasLocal = true;
    mFilePath = filePath;
  }
  
  public void clearNewBg(){
    mHasLocal = false;
    mFilePath = "";
  }

  @Override
  public int getCount() {
    // One extra slot holds the header at position 0: three feeds give a count of 4, and no feeds
    // give a count of 1, the header alone.
    if (null != mData.getFeed_list() && mData.getFeed_list().size() > 0){
      return mData.getFeed_list().size() + 1;
    }else{
      return 1;
    }
  }

  @Override
  public Object getItem(int position) {
    if (null != mData.getFeed_list() && mData.getFeed_list().size() > 0){
      // Feed entries sit one position after the header, so position 3 maps to list index 2.
      return mData.getFeed_list().get(position-1);
    }else{
      return null;
    }
  }

  @Override
  public long getItemId(int position) {
    if (null != mData.getFeed_list() && mData.getFeed_list().size() > 0){
      return mData.getFeed_list().size() + 1;
    }else{
      return 0;
    }
  }

  /**
   * Each call inflates a new layout rather than reusing convertView. It picks footer, header or
   * feed row from the position and from whether the feed list has entries.
   */
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View vHead;
    View vItem;
    View vFooter;
    ViewHolderItem item;
    ViewHolderHead head;
    if (null != mData.getFeed_list() && mData.getFeed_list().size() > 0){
      // Footer: a spinning loading indicator whose no-more panel is kept in llLoadMoreNoMore for
      // setLoadMoreNoMoreText.
      if(position == mData.getFeed_list().size() + 1){
        vFooter = View.inflate(mContext, R.layout.item_load_more, null);
        ImageView ivLoadMoreImage = (ImageView) vFooter.findViewById(R.id.ivLoadMoreImage);
        TextView tvLoad = (TextView) vFooter.findViewById(R.id.tvLoad);
        tvLoad.setText(R.string.loading);
        ivLoadMoreImage.setVisibility(View.VISIBLE);
      
        // Rotates a full turn around the image centre (0.5 of its own width and height) once per
        // second, repeating without end at constant speed.
        RotateAnimation anim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,  RotateAnimation.RELATIVE_TO_SELF,  0.5f);
        anim.setInterpolator(new LinearInterpolator()); // 设置插值器
        anim.setDuration(1000);
        anim.setRepeatCount(Animation.INFINITE);
        ivLoadMoreImage.startAnimation(anim);
        llLoadMoreNoMore = (LinearLayout) vFooter.findViewById(R.id.llLoadMoreNoMore);
        return vFooter;
      }else{
        if (position == 0){//head
          head = new ViewHolderHead();
          vHead = View.inflate(mContext, R.layout.fragment_personal_main_head, null);
          head.tvNicknameChangeBgPersonalMain = (TextView) vHead.findViewById(R.id.tvNicknameChangeBgPersonalMain);
          head.tvAreaChangeBgPersonalMain = (TextView) vHead.findViewById(R.id.tvAreaChangeBgPersonalMain);
          head.llSettingPersonalMain = (LinearLayout) vHead.findViewById(R.id.llSettingPersonalMain);
          head.rlChangeBgPersonalMain = (RelativeLayout) vHead.findViewById(R.id.rlChangeBgPersonalMain);
          head.ivHeadChangeBgPersonalMain = (ImageView) vHead.findViewById(R.id.ivHeadChangeBgPersonalMain);
          head.llInfoPersonalMain = (LinearLayout) vHead.findViewById(R.id.llInfoPersonalMain);
          head.ivBgPersonalMain = (ImageView) vHead.findViewById(R.id.ivBgPersonalMain);
          head.llMainNoFeed = (LinearLayout) vHead.findViewById(R.id.llMainNoFeed);
          // The no-feed panel stays hidden while feeds exist; only the empty branch shows it and
          // wires it to the click listener.
          head.llMainNoFeed.setVisibility(View.GONE);
          
          // One listener instance serves both header targets and tells them apart by view id.
          MyClickListener l = new MyClickListener();
          head.llInfoPersonalMain.setOnClickListener(l);
          head.rlChangeBgPersonalMain.setOnClickListener(l);
          ImageLoaderHelper.displayRoundImage(0, head.ivHeadChangeBgPersonalMain, mData.getUserinfo().getAvatar_h());
          DisplayMetrics metric = new DisplayMetrics();
          mPage.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
          // Background height keeps a 325:420 ratio to the screen width: with a 1080 px width,
          // 1080*325/420 = 835 after integer division. Multiplying before dividing keeps the
          // fraction from being lost early.
          head.ivBgPersonalMain.getLayoutParams().height = metric.widthPixels*325/420;
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)head.llInfoPersonalMain.getLayoutParams();
          // The top margin is 295/420 of the width minus 75 dp in pixels: for 1080 px,
          // 1080*295/420 = 758, then the converted 75 dp is subtracted.
          params.topMargin = metric.widthPixels*295/420 - DensityUtil.dip2px(mContext, 75);
          head.llInfoPersonalMain.setLayoutParams(params);
          
          // A local file set through setNewBg takes precedence over the remote background URL.
          if(mHasLocal){
            doOOMCase(head.ivBgPersonalMain, mFilePath);
          }else{
            ImageLoaderHelper.displayImage(0, head.ivBgPersonalMain, mData.getUserinfo().getPhone_bg_image());
          }
          
          head.tvNicknameChangeBgPersonalMain.setText(mData.getUserinfo().getNickname());
          // equalsIgnoreCase against the empty literal is true only for empty strings, so a null
          // province or city falls through to the concatenation; the fixed default area appears
          // only when both are empty.
          if("".equalsIgnoreCase(mData.getUserinfo().getProvince()) && "".equalsIgnoreCase(mData.getUserinfo().getCity())){
            head.tvAreaChangeBgPersonalMain.setText("湖南省长沙市");
          }else{
            // Province and city are joined with no separator.
            head.tvAreaChangeBgPersonalMain.setText(mData.getUserinfo().getProvince()+mData.getUserinfo().getCity());
          }
          
          vHead.setTag(head);
          return vHead;
        }else{
          item = new ViewHolderItem();
          
          vItem = View.inflate(mContext, R.layout.lv_item_personalmain_feed, null);
          item.llItemFeedMain = (LinearLayout) vItem.findViewById(R.id.llItemFeedMain);
          item.tvTimeItemFeedMain = (TextView) vItem.findViewById(R.id.tvTimeItemFeedMain);
          item.tvComeFromItemFeedMain = (TextView) vItem.findViewById(R.id.tvComeFromItemFeedMain);
          item.tvNameItemFeedMain = (TextView) vItem.findViewById(R.id.tvNameItemFeedMain);
          item.tvVerticalLineItemFeedMain = (TextView) vItem.findViewById(R.id.tvVerticalLineItemFeedMain);
          item.tvContentItemFeedMain = (TextView) vItem.findViewById(R.id.tvContentItemFeedMain);
          item.ivUserIconItemFeedMain = (ImageView) vItem.findViewById(R.id.ivUserIconItemFeedMain);
          item.ivTypeIconItemFeedMain = (ImageView)vItem.findViewById(R.id.ivTypeIconItemFeedMain);
          item.gvThumbnailFeed = (MyGridView) vItem.findViewById(R.id.gvThumbnailFeed);
          item.ivThumbNailItemFeedMain = (ImageView) vItem.findViewById(R.id.ivThumbNailItemFeedMain);
          // Declared final so the click listeners below capture this row's feed; the index is
          // position - 1 because of the header.
          final NewInfo feed = mData.getFeed_list().get(position - 1);
          item.tvTimeItemFeedMain.setText(feed.create_time);
          item.tvComeFromItemFeedMain.setText(feed.source_name);
          item.tvNameItemFeedMain.setText(feed.name);
          item.tvContentItemFeedMain.setText(feed.summary);
          // feed_type 1 gets the gallery icon; every other value, including 0, gets the info icon.
          if(feed.feed_type == 1){
            item.ivTypeIconItemFeedMain.setBackgroundResource(R.drawable.main_feedtype_gallery);
          }else{
            item.ivTypeIconItemFeedMain.setBackgroundResource(R.drawable.main_feedtype_info);
          }
          
          item.ivUserIconItemFeedMain.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
              Intent intent = new Intent();
              intent.setClass(mContext, ResourceDetailsActivity.class);
              // The avatar opens the resource page keyed by lib_id, sent under the extra name
              // object_id.
              intent.putExtra("object_id", feed.lib_id);
              intent.putExtra("type", feed.type);
              mContext.startActivity(intent);
            }
          });
          
          // Three cases: no images hides both the single thumbnail and the grid, exactly one image
          // uses the single thumbnail, and two or more use the grid.
          if (null != feed.images && feed.images.size() > 0){
            if(feed.images.size() == 1){
              // A blank single URL hides the thumbnail but leaves the grid at its layout's default
              // visibility.
              if(!feed.images.get(0).trim().equals("")){
                item.ivThumbNailItemFeedMain.setVisibility(View.VISIBLE);
                item.gvThumbnailFeed.setVisibility(View.GONE);
                ImageLoaderHelper.displayImage(0, item.ivThumbNailItemFeedMain, feed.images.get(0));
                item.ivThumbNailItemFeedMain.setOnClickListener(new View.OnClickListener(){
                  @Override
                  public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ImageListActivity.class);
                    // The single-image launch sends position 1 and type 98, while the grid sends
                    // the tapped index and type 99; both pass the whole image list.
                    intent.putExtra("EXTRAPOSITION", 1);
                    intent.putExtra("EXTRATYPE", 98);
                    intent.putStringArrayListExtra("EXTRAIMAGELIST", feed.images);
                    mContext.startActivity(intent);
                  }
                });
              } else {
                item.ivThumbNailItemFeedMain.setVisibility(View.GONE);
              }
            } else {
              item.gvThumbnailFeed.setVisibility(View.VISIBLE);
              item.ivThumbNailItemFeedMain.setVisibility(View.GONE);
              DynamicGridAdapter adapter = new DynamicGridAdapter(mContext, feed.images);
              item.gvThumbnailFeed.setAdapter(adapter);
              item.gvThumbnailFeed.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                    int pos, long id) {
                  // Blank grid entries are still laid out but ignore taps.
                  if(!feed.images.get(pos).trim().equals("")){
                    Intent intent = new Intent();
                    intent.setClass(mContext, ImageListActivity.class);
                    intent.putExtra("EXTRAPOSITION", pos);
                    intent.putExtra("EXTRATYPE", 99);
                    intent.putStringArrayListExtra("EXTRAIMAGELIST", feed.images);
                    mContext.startActivity(intent);
                  }
                }

              });
            }
          } else {
            item.gvThumbnailFeed.setVisibility(View.GONE);
            item.ivThumbNailItemFeedMain.setVisibility(View.GONE);
          }
          ImageLoaderHelper.displayImage(0, item.ivUserIconItemFeedMain, feed.avatar);
          
          item.llItemFeedMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Only a feed with news_id 0 and type tv opens the video list by object_id; every
              // other feed, including a tv feed with a non-zero news_id, opens the news detail
              // page. type must be non-null here, since equals is called on it.
              if(feed.news_id == 0 && feed.type.equals("tv")){
                  Intent intent = new Intent(mContext,
                          TVVideoListActivity.class);
                  intent.putExtra("object_id", feed.object_id);
                  intent.putExtra("title", feed.name);
                  mContext.startActivity(intent);
                  ((MainFragmentActivity) mPage.getActivity())
                          .overridePendingTransition(R.anim.i_slide_in_left,
                                  R.anim.i_no_slide);
              } else {
                  Intent newsIntent = new Intent(mContext,
                          NewsDetailActivity.class);
                  newsIntent.putExtra("news_id", feed.news_id);
                  newsIntent.putExtra("type", feed.type);
                  newsIntent.putExtra("cmttype", feed.commentType);
                  newsIntent.putExtra("isfeed", true);
                  mContext.startActivity(newsIntent);
                  ((MainFragmentActivity) mPage.getActivity()).overridePendingTransition(
                          R.anim.i_slide_in_left,R.anim.i_no_slide);
              }
            }
          });
          
          vItem.setTag(item);
          return vItem;
        }
      }
    }else{
      // Empty feed list: the header alone, with the no-feed panel visible. Unlike the feed branch,
      // this path always loads the remote background and does not read the file set through
      // setNewBg.
      head = new ViewHolderHead();
      vHead = View.inflate(mContext, R.layout.fragment_personal_main_head, null);
      head.tvNicknameChangeBgPersonalMain = (TextView) vHead.findViewById(R.id.tvNicknameChangeBgPersonalMain);
      head.tvAreaChangeBgPersonalMain = (TextView) vHead.findViewById(R.id.tvAreaChangeBgPersonalMain);
      head.llSettingPersonalMain = (LinearLayout) vHead.findViewById(R.id.llSettingPersonalMain);
      head.rlChangeBgPersonalMain = (RelativeLayout) vHead.findViewById(R.id.rlChangeBgPersonalMain);
      head.ivHeadChangeBgPersonalMain = (ImageView) vHead.findViewById(R.id.ivHeadChangeBgPersonalMain);
      head.llInfoPersonalMain = (LinearLayout) vHead.findViewById(R.id.llInfoPersonalMain);
      head.ivBgPersonalMain = (ImageView) vHead.findViewById(R.id.ivBgPersonalMain);
      head.llMainNoFeed = (LinearLayout) vHead.findViewById(R.id.llMainNoFeed);
      head.llMainNoFeed.setVisibility(View.VISIBLE);
      
      MyClickListener l = new MyClickListener();
      head.llInfoPersonalMain.setOnClickListener(l);
      head.rlChangeBgPersonalMain.setOnClickListener(l);
      // Registered only here, so the llMainNoFeed case in MyClickListener is reached only when
      // there are no feeds.
      head.llMainNoFeed.setOnClickListener(l);
      ImageLoaderHelper.displayRoundImage(0, head.ivHeadChangeBgPersonalMain, mData.getUserinfo().getAvatar_h());
      DisplayMetrics metric = new DisplayMetrics();
      mPage.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
      head.ivBgPersonalMain.getLayoutParams().height = metric.widthPixels*325/420;
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)head.llInfoPersonalMain.getLayoutParams();
      params.topMargin = metric.widthPixels*295/420 - DensityUtil.dip2px(mContext, 75);
      head.llInfoPersonalMain.setLayoutParams(params);
      ImageLoaderHelper.displayImage(0, head.ivBgPersonalMain, mData.getUserinfo().getPhone_bg_image());
      
      head.tvNicknameChangeBgPersonalMain.setText(mData.getUserinfo().getNickname());
      
      if("".equalsIgnoreCase(mData.getUserinfo().getProvince()) && "".equalsIgnoreCase(mData.getUserinfo().getCity())){
        head.tvAreaChangeBgPersonalMain.setText("湖南省长沙市");
      }else{
        head.tvAreaChangeBgPersonalMain.setText(mData.getUserinfo().getProvince()+mData.getUserinfo().getCity());
      }

      vHead.setTag(head);
      return vHead;
    }
  }
  
  /**
   * Does nothing until a footer has been inflated; after that it reveals the no-more panel of the
   * latest footer only.
   */
  public void setLoadMoreNoMoreText(){
    if (llLoadMoreNoMore != null){
      llLoadMoreNoMore.setVisibility(View.VISIBLE);
    }
  }
  
  // Decodes the image downsampled to avoid running out of memory
  private void doOOMCase(ImageView view, String filePath){
    BitmapFactory.Options newOpts = new BitmapFactory.Options();
    // First pass reads only the size: with inJustDecodeBounds set, decodeFile fills outWidth and
    // outHeight without allocating pixels.
    newOpts.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(filePath, newOpts);
    newOpts.inJustDecodeBounds = false;
    int w = newOpts.outWidth;
    int h = newOpts.outHeight;
    float maxHeight = 600f;
    float maxWidth = 800f;
    int sampleSize = 1;
    // A landscape image wider than 800 or a portrait image taller than 600 is scaled by the
    // truncated ratio: 3264x2448 gives 3264/800 = 4.08, so 4, and 2448x3264 gives 3264/600 = 5.44,
    // so 5. Square images keep 1 at any size, since both tests need w and h to differ.
    if (w > h && w > maxWidth) {
        sampleSize = (int) (newOpts.outWidth / maxWidth);
    } else if (w < h && h > maxHeight) {
        sampleSize = (int) (newOpts.outHeight / maxHeight);
    }
    // The floor keeps inSampleSize at least 1. BitmapFactory rounds the value down to a power of
    // two, so 5 decodes as 4.
    if (sampleSize <= 0)
        sampleSize = 1;
    newOpts.inSampleSize = sampleSize;
    // Second pass decodes the pixels at the chosen sample size.
    view.setImageBitmap(BitmapFactory.decodeFile(filePath, newOpts));
  }
  
  /**
   * References to one feed row's views, gathered after each inflate and stored as the row's tag.
   */
  class ViewHolderItem {
    ImageView ivUserIconItemFeedMain;
    TextView tvTimeItemFeedMain;
    TextView tvComeFromItemFeedMain;
    TextView tvNameItemFeedMain;
    TextView tvVerticalLineItemFeedMain;
    TextView tvContentItemFeedMain;
    ImageView ivThumbNailItemFeedMain;
    LinearLayout llItemFeedMain;
    ImageView ivTypeIconItemFeedMain;
    MyGridView gvThumbnailFeed;
  }
  
  /**
   * References to the header's views, gathered after each inflate and stored as the header's tag.
   */
  class ViewHolderHead {
    TextView tvNicknameChangeBgPersonalMain;
    TextView tvAreaChangeBgPersonalMain;
    LinearLayout llSettingPersonalMain;
    RelativeLayout rlChangeBgPersonalMain;
    ImageView ivHeadChangeBgPersonalMain;
    LinearLayout llInfoPersonalMain;
    ImageView ivBgPersonalMain;
    LinearLayout llMainNoFeed;
  }
  
  /**
   * Shared handler for header clicks, dispatched on view id; ids without a case are ignored.
   */
  class MyClickListener implements View.OnClickListener{

    @Override
    public void onClick(View target) {
      switch(target.getId()){
      case R.id.rlChangeBgPersonalMain:
        Intent intent = new Intent();
        intent.setClass(mContext, ChangeBgActivity.class);
        mContext.startActivity(intent);
        break;
      case R.id.llInfoPersonalMain:
        Intent infoIntent = new Intent();
        infoIntent.setClass(mContext, PersonalInfoActivity.class);
        mContext.startActivity(infoIntent);
        break;
      case R.id.llMainNoFeed:
        // Toggles the sliding menu of the host activity: closes the secondary menu if shown,
        // otherwise opens it.
        if (mMain.getSlidingMenu().isSecondaryMenuShowing()) {
          mMain.getSlidingMenu().showContent();
        } else {
          mMain.getSlidingMenu().showSecondaryMenu();
        }
        break;
      }
    }
    
  }
}
