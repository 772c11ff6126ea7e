/*
 * Shows a full-screen, swipeable gallery of news photos passed in through the launching Intent,
 * with a page counter, a caption and a link to the comments. onCreate reads the extras into
 * fields, then processLogic wires the comment and back buttons and, when a photo list is present,
 * updatePhotoList builds one zoomable PhotoView per photo and hands them to a PagerAdapter. The
 * photo type sets tap behaviour: in list mode a tap slides the title and bottom bars out of view
 * or back in; in single-photo mode the bottom bar is hidden and a tap closes the screen.
 */
package com.rallerel.wyl.activity;

import android.content.Intent;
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
import com.rallerel.common.widget.ViewPager;
import com.rallerel.wyl.R;
import com.rallerel.wyl.vo.NewsDetailData;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class PhotoListActivity extends BaseActivity {
	private TextView tvNewsComments, tvPhotoDesc, tvPhotoCurrent, tvPhotoTotal;
	private LinearLayout llNewsComments, llBottomLayout;
	private ViewPager vpPhotoList;
	private ArrayList<NewsDetailData.PhotoInfo> photoList;
	private int commentCount;
	private int position;
	private String photoType;
	private Button btnPhotoBack;
	private RelativeLayout rlTitle;

	/**
	 * TYPE_PHOTO and TYPE_PHOTOLIST are the values compared against the PHOTO_TYPE extra; the
	 * other constants are Intent extra keys, either read in onCreate or forwarded to
	 * CommentsActivity.
	 */
	public final static String TYPE_PHOTO = "photo";
	public final static String TYPE_PHOTOLIST = "photoList";
	public final static String PICLIST = "picList";
	public final static String COMMENT_COUNT = "commentCount";
	public final static String COMMENT_TYPE = "commentType";
	public final static String NEWS_ID = "newsId";
	public final static String POSITION = "position";
	public final static String PHOTO_TYPE = "photoType";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_list);

		// Must run before processLogic, which uses every view field set here.
		findViews();
		commentCount = getIntent().getIntExtra(COMMENT_COUNT, 0);
		position = getIntent().getIntExtra(POSITION, 0);
		photoList = getIntent().getParcelableArrayListExtra(PICLIST);
		photoType = getIntent().getStringExtra(PHOTO_TYPE);
		// Relies on all four fields above already being read from the Intent.
		processLogic();
	}

	private void findViews() {
		rlTitle = (RelativeLayout) findViewById(R.id.rlTitle);
		llBottomLayout = (LinearLayout) findViewById(R.id.llBottomLayout);
		btnPhotoBack = (Button) findViewById(R.id.btnPhotoBack);
		tvNewsComments = (TextView) findViewById(R.id.tvNewsComments);
		llNewsComments = (LinearLayout) findViewById(R.id.llNewsComments);
		vpPhotoList = (ViewPager) findViewById(R.id.vpPhotoList);
		tvPhotoCurrent = (TextView) findViewById(R.id.tvPhotoCurrent);
		tvPhotoTotal = (TextView) findViewById(R.id.tvPhotoTotal);
		tvPhotoDesc = (TextView) findViewById(R.id.tvPhotoDesc);
	}

	private void processLogic() {
		tvNewsComments.setText("(" + commentCount + ")");
		/**
		 * 新闻评论
		 */
		llNewsComments.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhotoListActivity.this, CommentsActivity.class);
				// The comment type and news id are passed through unchanged; a missing news id is
				// sent as 0.
				intent.putExtra("type", getIntent().getStringExtra(COMMENT_TYPE));
				intent.putExtra("news_id", getIntent().getIntExtra(NEWS_ID, 0));
				startActivity(intent);
				// Finishing here means pressing back in CommentsActivity does not return to this
				// gallery.
				finish();
				overridePendingTransition(R.anim.i_slide_in_left, R.anim.i_no_slide);
			}
		});
		/**
		 * 返回
		 */
		btnPhotoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.i_no_slide, R.anim.i_slide_out_right);
			}
		});
		// With 5 photos this shows "/5", so together with tvPhotoCurrent showing "3" the pair
		// reads "3/5"; with no list it shows "/0".
		tvPhotoTotal.setText("/" + (photoList != null ? photoList.size() : 0));
		if (photoList != null) {
			updatePhotoList();
		}
		if (photoType.equals(TYPE_PHOTO)) {
			llBottomLayout.setVisibility(View.GONE);
		}
	}

	private void updatePhotoList() {
		// Every page view is created up front and kept in this list; the adapter only adds and
		// removes these same instances, so each image is loaded once.
		final ArrayList<PhotoView> imageList = new ArrayList<PhotoView>();
		for (NewsDetailData.PhotoInfo photoInfo : photoList) {
			PhotoView imageView = new PhotoView(this);
			// Limits pinch zoom to four times the fitted size.
			imageView.setMaxScale(4);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (photoType.equals(TYPE_PHOTOLIST)) {
						// Visibility changes only in each animationEnd callback, so the bars count
						// as visible until their 300 ms slide finishes; the toggle acts only when
						// both bars are in the same state.
						if (rlTitle.getVisibility() == View.VISIBLE && llBottomLayout.getVisibility() == View.VISIBLE) {
							// Slides the title from its place to minus its own height, moving it
							// fully above its resting position.
							rlTitle.startAnimation(AnimationUtil.getTranslateAnimation(0, 0, 0, -(float) rlTitle.getLayoutParams().height, 300, AnimationUtil.DECELERATE_INTERPOLATOR, false, new AnimationUtil.BaseAnimCallBack() {
								@Override
								public void animationEnd() {
									super.animationEnd();
									rlTitle.setVisibility(View.INVISIBLE);
								}
							}));
							// The bottom bar moves down by its own height, the mirror of the
							// title's upward slide.
							llBottomLayout.startAnimation(AnimationUtil.getTranslateAnimation(0, 0, 0, llBottomLayout.getLayoutParams().height, 300, AnimationUtil.DECELERATE_INTERPOLATOR, false, new AnimationUtil.BaseAnimCallBack() {
								@Override
								public void animationEnd() {
									super.animationEnd();
									llBottomLayout.setVisibility(View.INVISIBLE);

								}
							}));
						} else if (rlTitle.getVisibility() == View.INVISIBLE && llBottomLayout.getVisibility() == View.INVISIBLE) {
							// Reverses the hide: starts one bar-height away and slides back to
							// offset 0.
							rlTitle.startAnimation(AnimationUtil.getTranslateAnimation(0, 0, -(float) rlTitle.getLayoutParams().height, 0, 300, AnimationUtil.DECELERATE_INTERPOLATOR, false, new AnimationUtil.BaseAnimCallBack() {
								@Override
								public void animationEnd() {
									super.animationEnd();
									rlTitle.setVisibility(View.VISIBLE);
								}
							}));
							llBottomLayout.startAnimation(AnimationUtil.getTranslateAnimation(0, 0, llBottomLayout.getLayoutParams().height, 0, 300, AnimationUtil.DECELERATE_INTERPOLATOR, false, new AnimationUtil.BaseAnimCallBack() {
								@Override
								public void animationEnd() {
									super.animationEnd();
									llBottomLayout.setVisibility(View.VISIBLE);
								}
							}));
						}
					} else if (photoType.equals(TYPE_PHOTO)) {
						finish();
						overridePendingTransition(R.anim.i_no_slide, R.anim.i_slide_out_right);
					}
				}
			});
			// Loads the photo's source URL into the view, with default_fullscreen_photo passed to
			// the helper as the default image.
			ImageLoaderHelper.displayImage(R.drawable.default_fullscreen_photo, imageView, photoInfo.getSource());
			imageList.add(imageView);
		}
		vpPhotoList.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Pager positions start at 0, so the first page shows "1".
				tvPhotoCurrent.setText(position + 1 + "");
				tvPhotoDesc.setText(photoList.get(position).getText());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		vpPhotoList.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is the PhotoView itself, as returned by instantiateItem,
				// so an identity check is enough.
				return view == object;
			}

			@Override
			public int getCount() {
				return imageList.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				((ViewPager) container).removeView(imageList.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				((ViewPager) container).addView(imageList.get(position), 0);
				return imageList.get(position);
			}
		});

		// Changing to the starting page may not trigger onPageSelected, notably when position is
		// 0, so the counter and caption are set directly below.
		vpPhotoList.setCurrentItem(position);
		tvPhotoCurrent.setText(position + 1 + "");
		tvPhotoDesc.setText(photoList.get(position).getText());

	}
}
