/*
 * Shows a four-page image walkthrough in a ViewPager, with four dot indicators and a button that
 * appears only on the last page and opens LoginActivity. getData builds one full-size ImageView
 * per drawable in imgResId, and the adapter hands those same views to the pager, adding and
 * removing them as pages come and go. Each page change recolours the dots through doDotSelected.
 * The back key opens an exit dialog instead of leaving the screen.
 */
package com.rallerel.wyl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rallerel.common.activity.BaseActivity;
import com.rallerel.wyl.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

	private ViewPager vpGuidePager;
	private ImageView ivAGuide, ivBGuide, ivCGuide, ivDGuide;
	private RelativeLayout rlRegisterGuide;

	/**
	 * Array order sets page order. doDotSelected handles exactly four positions, so the image
	 * count and the dot views must stay in step.
	 */
	private int[] imgResId;

	private List<ImageView> imageList;

	{
		imgResId = new int[] { R.drawable.guide_1, R.drawable.guide_2,
				R.drawable.guide_3, R.drawable.guide_4 };
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		init();
		getData();
	}

	public void init() {
		vpGuidePager = (ViewPager) this.findViewById(R.id.vpGuidePager);
		ivAGuide = (ImageView) this.findViewById(R.id.ivAGuide);
		ivBGuide = (ImageView) this.findViewById(R.id.ivBGuide);
		ivCGuide = (ImageView) this.findViewById(R.id.ivCGuide);
		ivDGuide = (ImageView) this.findViewById(R.id.ivDGuide);
		rlRegisterGuide = (RelativeLayout) this
				.findViewById(R.id.rlRegisterGuide);

		MyClickListener l = new MyClickListener();
		rlRegisterGuide.setOnClickListener(l);

	}

	public void getData() {
		imageList = new ArrayList<ImageView>();
		// Each image fills the page, and FIT_XY stretches the picture to the view without keeping
		// its aspect ratio.
		for (int i = 0; i < imgResId.length; i++) {
			ImageView image = new ImageView(this);

			image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(imgResId[i]);
			imageList.add(image);
		}

		vpGuidePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				doDotSelected(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		vpGuidePager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return imageList.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Matching by identity works because instantiateItem returns the page view itself
				// as the key.
				return view == object;
			}

			// Removes the same cached view that was added, so it can be added again when the page
			// comes back.
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				((ViewPager) container).removeView(imageList.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The view is added at index 0, and any exception from adding is ignored, so the
				// cached view is still returned as the page key.
				try {
					((ViewPager) container).addView(imageList.get(position), 0);
				} catch (Exception e) {
				}
				return imageList.get(position);
			}
		});

		vpGuidePager.setCurrentItem(0);
		// Sets the first page's dot and hides the button directly, without waiting for a
		// page-change callback.
		doDotSelected(0);

	}

	// Highlights the dot for the current page; the register button shows only on the last page
	private void doDotSelected(int pos) {
		// All dots are reset first so only one stays selected. A position outside 0 to 3 leaves
		// every dot unselected and the button hidden.
		ivAGuide.setBackgroundResource(R.drawable.dot_guide);
		ivBGuide.setBackgroundResource(R.drawable.dot_guide);
		ivCGuide.setBackgroundResource(R.drawable.dot_guide);
		ivDGuide.setBackgroundResource(R.drawable.dot_guide);
		rlRegisterGuide.setVisibility(View.INVISIBLE);
		switch (pos) {
		case 0:
			ivAGuide.setBackgroundResource(R.drawable.dot_guide_selected);
			rlRegisterGuide.setVisibility(View.INVISIBLE);
			break;
		case 1:
			ivBGuide.setBackgroundResource(R.drawable.dot_guide_selected);
			rlRegisterGuide.setVisibility(View.INVISIBLE);
			break;
		case 2:
			ivCGuide.setBackgroundResource(R.drawable.dot_guide_selected);
			rlRegisterGuide.setVisibility(View.INVISIBLE);
			break;
		case 3:
			ivDGuide.setBackgroundResource(R.drawable.dot_guide_selected);
			rlRegisterGuide.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * finish() removes the guide from the back stack, so going back from login does not return
	 * here.
	 */
	private void doRedirect() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		this.startActivity(intent);
		finish();
	}

	class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rlRegisterGuide:
				doRedirect();
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Checking for a repeat count of 0 means holding the key opens the dialog only once; other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showExitDialog();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
