/*
 * Builds the "guess you like" screen. onCreateView inflates the layout, finds two row containers
 * and two change-group buttons, then processLogic fills each container. getFamousVideoData and
 * getFamousPersonData each add a fixed three item views to their container. The text and image
 * views in each item are looked up but not set, and the click handlers attached take no action.
 */
package com.rallerel.wyl.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.wyl.R;

/**
 * 
 * 描述 : 猜你感兴趣fragment
 */
public class GuessInterestedFragment extends Fragment {

	private LinearLayout llGuessYouLikeContainer;
	private LinearLayout llGuessYouLikeToWatchContainer;
	// 换一组
	private LinearLayout llChangeAGroup1;
	private LinearLayout llChangeAGroup2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The fragment's layout is inflated without a parent and returned as the fragment's view.
		View view = inflater.inflate(R.layout.fragment_guess_interested, null);
		llGuessYouLikeContainer = (LinearLayout) view
				.findViewById(R.id.llGuessYouLikeContainer);
		llGuessYouLikeToWatchContainer = (LinearLayout) view
				.findViewById(R.id.llGuessYouLikeToWatchContainer);
		// 换一组 
		llChangeAGroup1 = (LinearLayout) view.findViewById(R.id.llChangeAGroup1);
		llChangeAGroup2 = (LinearLayout) view.findViewById(R.id.llChangeAGroup2);
		// Runs after all four views are found, since the fill methods and listeners use them.
		processLogic();
		return view;
	}

	private void processLogic() {
		getFamousVideoData();
		getFamousPersonData();
		//设置点击事件
		llChangeAGroup1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		llChangeAGroup2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}

	/**
	 * 猜你喜欢看的视频
	 */
	private void getFamousVideoData() {
		// Clears earlier rows first, so calling this again replaces the rows instead of stacking
		// them.
		llGuessYouLikeToWatchContainer.removeAllViews();
		// The row count is fixed at three and depends on no data.
		int dataSize=3;
		for (int i = 0; i < dataSize; i++) {
			final View view = View.inflate(getActivity(),
					R.layout.item_guess_you_like_to_watch, null);
			TextView tvGuessYouLikeVideoName = (TextView) view
					.findViewById(R.id.tvGuessYouLikeVideoName);
			ImageView ivGuessYouLikeVideoPic = (ImageView) view
					.findViewById(R.id.ivGuessYouLikeVideoPic);
			LinearLayout llGuessYouLikeVideoPicClick = (LinearLayout) view
					.findViewById(R.id.llGuessYouLikeVideoPicClick);
			//设置点击事件
			llGuessYouLikeVideoPicClick.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			llGuessYouLikeToWatchContainer.addView(view);
		}
		
	}

	/**
	 * 猜你喜欢的名人
	 * 
	 */
	private void getFamousPersonData() {
		// The same clear-then-add pattern as the video rows, with three person items.
		llGuessYouLikeContainer.removeAllViews();
		int dataSize = 3;
		for (int i = 0; i < dataSize; i++) {
			View view = View.inflate(getActivity(), R.layout.item_guess_you_like,null );
			TextView tvGuessYouLikePersonName = (TextView) view
					.findViewById(R.id.tvGuessYouLikePersonName);
			ImageView ivGuessYouLikePersonPic = (ImageView) view
					.findViewById(R.id.ivGuessYouLikePersonPic);
			LinearLayout llGuessYouLikePersonPicClick = (LinearLayout) view
					.findViewById(R.id.llGuessYouLikePersonPicClick);
			//设置点击事件
			llGuessYouLikePersonPicClick .setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});
			llGuessYouLikeContainer.addView(view);
		}
		
	}

}
