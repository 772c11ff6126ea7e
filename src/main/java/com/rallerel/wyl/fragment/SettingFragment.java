/*
 * Shows the user's nickname and turns taps on the settings rows into screens: the personal info,
 * mention setting and feedback activities, or sign-out. onCreateView inflates the layout, init
 * finds the views and gives them one shared MyClickListener, and getData then fills in the
 * nickname, which needs init to have run first.
 */
package com.rallerel.wyl.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerel.common.util.UserUtils;
import com.rallerel.wyl.R;
import com.rallerel.wyl.activity.FeedbackActivity;
import com.rallerel.wyl.activity.LoginActivity;
import com.rallerel.wyl.activity.MentionSettingActivity;
import com.rallerel.wyl.activity.PersonalInfoActivity;

public class SettingFragment extends Fragment {

	private View mView;

	private LinearLayout llPersonalinfoSetting;
	private LinearLayout llMentionSetting;
	private LinearLayout llFeedbackSetting;

	private ImageView ivQuitSetting;

	private TextView mTxtNickname;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_setting, null);
		mView = v;
		init();
		// Must follow init, which sets mTxtNickname.
		getData();
		return v;

	}

	public void init() {
		// 昵称
		mTxtNickname = (TextView) mView.findViewById(R.id.txt_nickname_setting);

		// 退出
		ivQuitSetting = (ImageView) mView.findViewById(R.id.ivQuitSetting);

		llPersonalinfoSetting = (LinearLayout) mView
				.findViewById(R.id.llPersonalinfoSetting);

		llMentionSetting = (LinearLayout) mView.findViewById(R.id.llMentionSetting);
		llFeedbackSetting = (LinearLayout) mView.findViewById(R.id.llFeedbackSetting);

		// One listener serves all four views and tells them apart by view id in onClick.
		MyClickListener l = new MyClickListener();

		ivQuitSetting.setOnClickListener(l);
		llPersonalinfoSetting.setOnClickListener(l);
		llMentionSetting.setOnClickListener(l);
		llFeedbackSetting.setOnClickListener(l);
	}

	public void getData() {
		// Read once per view creation, so a changed nickname shows only after the view is rebuilt.
		mTxtNickname.setText(UserUtils.getNickname(getActivity()));
	}

	class MyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View target) {
			switch (target.getId()) {
			// Each row opens its activity with the same slide-in animation and, unlike sign-out,
			// keeps the host activity.
			case R.id.llPersonalinfoSetting:
				Intent intent = new Intent();
				intent.setClass(getActivity(),PersonalInfoActivity.class);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.i_slide_in_left, R.anim.i_no_slide);
				break;
			case R.id.llMentionSetting:
				Intent mentionSettingIntent = new Intent();
				mentionSettingIntent.setClass(getActivity(),MentionSettingActivity.class);
				getActivity().startActivity(mentionSettingIntent);
				getActivity().overridePendingTransition(
						R.anim.i_slide_in_left, R.anim.i_no_slide);
				break;
			case R.id.llFeedbackSetting:
				Intent feedbackIntent = new Intent();
				feedbackIntent.setClass(getActivity(),FeedbackActivity.class);
				getActivity().startActivity(feedbackIntent);
				getActivity().overridePendingTransition(
						R.anim.i_slide_in_left, R.anim.i_no_slide);
				break;
			case R.id.ivQuitSetting:
				// Sign-out order: stored user data is cleared first, then the tip is shown, the
				// login screen started and the host activity finished so Back does not return to
				// it.
				UserUtils.clean(getActivity());
				 Toast.makeText(getActivity(),
				 getActivity().getResources().getString(
				 R.string.quit_tips_setting), Toast.LENGTH_SHORT)
				 .show();
				 Intent loginIntent = new Intent();
				 loginIntent.setClass(getActivity(), LoginActivity.class);
				 getActivity().startActivity(loginIntent);
				 getActivity().finish();
				break;
			}

		}
	}

}
