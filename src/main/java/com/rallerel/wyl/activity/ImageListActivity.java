/*
 * Shows a list of image URLs from the launching intent as swipeable, zoomable full-screen pages,
 * starting at a given index. onCreate calls init to find the views, then getData to read the
 * extras. getData picks the display type and calls refreshUI only when the list has entries.
 * refreshUI builds one PhotoView per URL, keeps them in a list, and serves them through a
 * PagerAdapter. A tap on an image either toggles the title and bottom bars or closes the screen.
 * The counter reads "current/total" across tvPhotoCurrent and tvPhotoTotal.
 */
package com.rallerel.wyl.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerel.common.activity.BaseActivity;
import com.rallerel.common.util.AnimationUtil;
import com.rallerel.common.util.ImageLoaderHelper;
import com.rallerel.common.util.TLog;
import com.rallerel.common.widget.ViewPager;
import com.rallerel.wyl.R;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class ImageListActivity extends BaseActivity{
	private static final String TAG = "ImageListActivity";
	private TextView tvPhotoCurrent;
	private TextView tvPhotoTotal;
	
	private RelativeLayout rlTitle;
	
	private LinearLayout llBottomLayout;
	
	private Button btnPhotoBack;
	
	private ViewPager vpImageList;
	//传进来的图片链接列表
	private ArrayList<String> mImageList;
	/*展示的类型 98 底部功能条不展示，点击图片关闭  99 标题和底部功能条可切换*/
	private int mShowType = 98;
	/**
	 * Zero-based index of the first image to show, read from the intent extra and defaulting to 0.
	 */
	private int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_list);
		// init must run before getData, because getData sets visibility on llBottomLayout and
		// writes to the text views that init looks up.
		init();
		getData();
	}
	
	public void init(){
		rlTitle = (RelativeLayout)findViewById(R.id.rlTitle);
		llBottomLayout = (LinearLayout)findViewById(R.id.llBottomLayout);
		btnPhotoBack = (Button)findViewById(R.id.btnPhotoBack);
		vpImageList = (ViewPager)findViewById(R.id.vpImageList);
		tvPhotoCurrent = (TextView)findViewById(R.id.tvPhotoCurrent);
		tvPhotoTotal = (TextView)findViewById(R.id.tvPhotoTotal);
				
		MyClickListener l = new MyClickListener();
		btnPhotoBack.setOnClickListener(l);
	}
	
	public void getData(){
		position = getIntent().getIntExtra("EXTRAPOSITION",0);
		mImageList = getIntent().getStringArrayListExtra("EXTRAIMAGELIST");
		TLog.d(TAG, "mImageList.toString()="+String.valueOf(mImageList));
		mShowType = getIntent().getIntExtra("EXTRATYPE", 98);
		// Any type other than 98 shows the bottom bar, including unknown values, but image taps
		// only react to 98 or 99.
		if(mShowType == 98){
			llBottomLayout.setVisibility(View.GONE);
		}else{
			llBottomLayout.setVisibility(View.VISIBLE);
		}
		// For a null or empty list refreshUI is skipped, so the pager gets no adapter and the
		// counter reads "/0". Five URLs give "/5".
		if(mImageList != null && mImageList.size() > 0){
			refreshUI();
			tvPhotoTotal.setText("/"+mImageList.size());
		}else{
			tvPhotoTotal.setText("/0");
		}
	}
	
	public void refreshUI(){
		// All pages are built up front and held here for the adapter's lifetime, so N URLs keep N
		// views alive even while they are off screen.
		final ArrayList<PhotoView> imageList = new ArrayList<PhotoView>();
		for(String imageUrl :mImageList ){
			final PhotoView imageView = new PhotoView(this);		
			imageView.setMaxScale(4f);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Type 99 toggles both bars together, type 98 closes the viewer, and any other
					// type ignores the tap.
					if(mShowType == 99){
						// Acts only when both bars share a state. Visibility changes only when an
						// animation ends, so a tap during an animation still sees the old state.
						if(rlTitle.getVisibility() == View.VISIBLE && llBottomLayout.getVisibility() == View.VISIBLE ){
							// The title slides up by its own layout height and the bottom bar
							// slides down by its own height, both with duration argument 300. Each
							// ends INVISIBLE rather than GONE, so the layout keeps their space and
							// the show branch below can match INVISIBLE.
							rlTitle.startAnimation(AnimationUtil.getTranslateAnimation(
									0, 0, 0, - 
									rlTitle.getLayoutParams().height, 300, 
									AnimationUtil.DECELERATE_INTERPOLATOR, false, new AnimationUtil.BaseAnimCallBack(){
										@Override
										public void animationEnd() {
											super.animationEnd();
											rlTitle.setVisibility(View.INVISIBLE);
										}
							}));
							
							llBottomLayout.startAnimation( AnimationUtil.getTranslateAnimation(
									0, 0,0, llBottomLayout.getLayoutParams().height, 300, 
									AnimationUtil.DECELERATE_INTERPOLATOR, false, new AnimationUtil.BaseAnimCallBack(){
										@Override
										public void animationEnd() {
											super.animationEnd();
											llBottomLayout.setVisibility(View.INVISIBLE);
										}
							}));
						}
						else if(rlTitle.getVisibility() == View.INVISIBLE && llBottomLayout.getVisibility() == View.INVISIBLE){
							// Reverse slide from the off-screen offsets back to 0. Each bar
							// becomes VISIBLE again only when its own animation ends.
							rlTitle.startAnimation(AnimationUtil.getTranslateAnimation
									(0, 0, -rlTitle.getLayoutParams().height, 0,
											300, AnimationUtil.DECELERATE_INTERPOLATOR, false, new AnimationUtil.BaseAnimCallBack(){
												@Override
												public void animationEnd() {
													super.animationEnd();
													rlTitle.setVisibility(View.VISIBLE);
												}
									}));
							llBottomLayout.startAnimation( AnimationUtil.getTranslateAnimation
									(0, 0, llBottomLayout.getLayoutParams().height,0, 300, AnimationUtil.DECELERATE_INTERPOLATOR, false, new AnimationUtil.BaseAnimCallBack(){
										@Override
										public void animationEnd() {
											super.animationEnd();
											llBottomLayout.setVisibility(View.VISIBLE);
										}
							}));
						}
					}else if(mShowType == 98){
						ImageListActivity.this.finish();
						overridePendingTransition(R.anim.i_no_slide, R.anim.i_slide_out_right);
					}
				}
			});
			
			// Hands the URL, the target view and a default full-screen drawable to the shared
			// image loader helper.
			ImageLoaderHelper.displayImage(R.drawable.default_fullscreen_photo, imageView, imageUrl);
			imageList.add(imageView);
		}
		vpImageList.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// The counter is 1-based, so page index 0 displays "1".
				tvPhotoCurrent.setText(position+1+"");
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		vpImageList.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is the PhotoView itself, so identity comparison matches a
				// view to its page.
				return view == object;
			}

			@Override
			public int getCount() {
				return imageList.size();
			}

			// Views are never recreated: a removed page is just detached from the pager, and
			// instantiateItem re-adds the same cached view at child index 0 and returns it as the
			// key.
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				((ViewPager) container).removeView(imageList.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				((ViewPager) container).addView(imageList.get(position),0);
				return imageList.get(position);				
			}
		});
		// The counter is also set directly, so it shows the starting page without waiting for a
		// page-change callback. For example, position 2 of five images shows "3" beside "/5".
		vpImageList.setCurrentItem(position);
		tvPhotoCurrent.setText(position+1+"");
	}
	
	
	/**
	 * Handles only the back button, finishing with the same exit animation that tap-to-close uses
	 * in type 98.
	 */
	class MyClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnPhotoBack:
				ImageListActivity.this.finish();
				overridePendingTransition(R.anim.i_no_slide, R.anim.i_slide_out_right);
				break;

			default:
				break;
			}
		}
		
	}
}
