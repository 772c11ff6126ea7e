/*
 * Drives the side menu: each string in menuitems is one row whose label picks its icon, and the
 * row equal to selected gets a colored strip and a highlighted background. Tapping a row makes it
 * the selection, updates the host SMBaseActivity's title bar, redraws this list and clears the
 * selection in the linked ChildMenuAdapter. For the three known labels it also swaps in a new
 * fragment through MainFragmentActivity.switchContent. setChildMenuAdapter must be called before
 * any row is tapped, since the click handler uses cmAdapter without a null check.
 */
package com.rallerel.wyl.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerel.common.activity.SMBaseActivity;
import com.rallerel.common.util.ImageLoaderHelper;
import com.rallerel.common.util.UserUtils;
import com.rallerel.wyl.R;
import com.rallerel.wyl.activity.MainFragmentActivity;
import com.rallerel.wyl.fragment.HeadlineNewsFragment;
import com.rallerel.wyl.fragment.PersonalMainFragment;
import com.rallerel.wyl.fragment.SettingFragment;

public class MenuAdapter extends BaseAdapter {
	private static final String TAG = "MenuAdapter";
	private ChildMenuAdapter cmAdapter;
	private String[] menuitems;
	private Context context;
	/**
	 * Static, so each new MenuAdapter replaces the inflater that all instances share.
	 */
	private static LayoutInflater inflater = null;
	/**
	 * Compared by string equality with each label; null or an unknown value leaves every row
	 * unhighlighted.
	 */
	private String selected;
	private Drawable dToday,dHome,dSetting;
	private Fragment mf;

	public void setSelected(String selected) {
		this.selected = selected;
	}

	public void setChildMenuAdapter(ChildMenuAdapter cmAdapter) {
		this.cmAdapter = cmAdapter;
	}

	public MenuAdapter(Context ctx, Fragment myfragement, String[] menus) {
		this.context = ctx;
		this.mf = myfragement;
		this.menuitems = menus;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return menuitems.length;
	}

	@Override
	public Object getItem(int position) {
		return menuitems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final String menuitem = menuitems[position];
		// Any non-null recycled view is assumed to carry a ViewHolder from this layout.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_menu_item, null);
			holder = new ViewHolder();
            holder.rlContainer = (RelativeLayout) convertView.findViewById(R.id.rlContainer);
			holder.ivTitleDrawable = (ImageView) convertView.findViewById(R.id.ivTitleDrawable);
			holder.tvColor = (TextView) convertView.findViewById(R.id.tvColor);
			holder.ivArrow = (ImageView) convertView.findViewById(R.id.ivArrow);
			holder.tvMenuText = (TextView) convertView.findViewById(R.id.tvMenuText);
			convertView.setTag(holder);
		}else{
		    holder = (ViewHolder) convertView.getTag();
		}
		
		// Two leading spaces set the text apart from the icon.
		holder.tvMenuText.setText("  " + menuitem);

		// Labels other than these three keep whatever icon the recycled row last had.
		if (menuitem.equals("今日推荐")){
		    holder.ivTitleDrawable.setImageResource(R.drawable.ic_today_top);
		} else if (menuitem.equals("我的首页")){
		    // The home row shows the current user's avatar, with the ic_home drawable passed as
		    // well.
		    ImageLoaderHelper.displayRoundImage(R.drawable.ic_home, holder.ivTitleDrawable , UserUtils.getUser(context).getAvatar_m());
		} else if (menuitem.equals("设置")){
		    holder.ivTitleDrawable.setImageResource(R.drawable.ic_setting);
		}

		// Reset first because rows are recycled; only the selected row then gets its label's
		// color.
		holder.tvColor.setBackgroundResource(R.color.transparent);
		if (menuitem.equals(selected)) {
			if (menuitem.equals("今日推荐")){
	    		holder.tvColor.setBackgroundResource(R.color.c_toutiao);
	    	} else if (menuitem.equals("我的首页")){
	    		holder.tvColor.setBackgroundResource(R.color.c_home);
	    	} else if (menuitem.equals("设置")){
	    		holder.tvColor.setBackgroundResource(R.color.c_setting);
	    	}
			// The selected row also gets a fixed background color, and every other row is cleared
			// to transparent.
			holder.rlContainer.setBackgroundColor(Color.parseColor("#181918"));
		} else {
		    holder.rlContainer.setBackgroundColor(Color.TRANSPARENT);
		}

		holder.rlContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Fragment newContent = null;
                // Set before the redraw so the tapped row is highlighted and the old one cleared.
                MenuAdapter.this.selected = menuitem;
                if (menuitem.equals("今日推荐")) {
                    newContent = new HeadlineNewsFragment();
                } else if (menuitem.equals("我的首页")) {
                    newContent = new PersonalMainFragment();
                } else if (menuitem.equals("设置")) {
                    newContent = new SettingFragment();
                }
                
                // The host activity must be an SMBaseActivity; the title is set even for a label
                // that has no fragment.
                SMBaseActivity activity = (SMBaseActivity) mf.getActivity();
                activity.setActivityTitle(menuitem);
                activity.setRightBtnVisibility(false);
                activity.setActivitySubTitleVisable(false);

				MenuAdapter.this.notifyDataSetChanged();
				// Emptying the child menu's selection leaves only this row highlighted across both
				// menus.
				cmAdapter.setSelected("");
				cmAdapter.notifyDataSetChanged();

				if (newContent != null) {
					switchFragment(newContent);
				}
			}
		});
		return convertView;
	}

	private void switchFragment(Fragment fragment) {
		// A fragment that is no longer attached has no activity, so nothing is switched; a host
		// other than MainFragmentActivity is ignored as well.
		if (mf.getActivity() == null)
			return;
		if (mf.getActivity() instanceof MainFragmentActivity) {
			((MainFragmentActivity) mf.getActivity()).switchContent(fragment);
		}
	}

	public static class ViewHolder {
        public RelativeLayout rlContainer;
		public ImageView ivTitleDrawable;
		public TextView tvColor;
		public ImageView ivArrow;
		public TextView tvMenuText;
	}
}
