/*
 * Feeds a menu list of category labels, each row with a colour strip, an icon and the label text.
 * The row whose label equals selected gets a red strip and the selected variant of its icon.
 * Tapping a row stores it as selected and builds the matching fragment: AttentStarsListFragment
 * for "明星", or OtherAttentionFragment with "show", "tv" or "movie". It then sets the host
 * activity's title and buttons, clears the selection of the MenuAdapter given through
 * setMenuAdapter, refreshes both adapters and switches the content of MainFragmentActivity.
 * setMenuAdapter must be called before any row can be tapped.
 */
package com.rallerel.wyl.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallerel.common.activity.SMBaseActivity;
import com.rallerel.wyl.R;
import com.rallerel.wyl.activity.MainFragmentActivity;
import com.rallerel.wyl.fragment.AttentStarsListFragment;
import com.rallerel.wyl.fragment.OtherAttentionFragment;

public class ChildMenuAdapter extends BaseAdapter {

	public static class ViewHolder {
		public RelativeLayout rlContainer;
		public TextView tvColor;
		public ImageView ivChildMenuCross;
		public TextView tvMenuText;
	}

	private static final String TAG = "MenuAdapter";
	/**
	 * The inflater is static, so all instances share the one built by the latest constructor call,
	 * tied to that call's context.
	 */
	private static LayoutInflater inflater = null;
	private Context context;
	private Fragment mf;
	/**
	 * Label of the highlighted row. Labels are compared with equals, so null or "" highlights no
	 * row.
	 */
	private String selected;
	private String[] menuitems = null;
	private MenuAdapter mAdapter;

	/**
	 * Only stores the label. The caller must call notifyDataSetChanged before rows repaint.
	 */
	public void setSelected(String selected) {
		this.selected = selected;
	}

	public void setMenuAdapter(MenuAdapter adapter) {
		mAdapter = adapter;
	}

	public ChildMenuAdapter(Context ctx, Fragment myfragement, String[] menus) {
		this.context = ctx;
		mf = myfragement;
		// The array is kept by reference. A label gets an icon and a target fragment only when it
		// equals one of the four literal labels exactly.
		this.menuitems = menus;
		inflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return menuitems.length;
	}

	public Object getItem(int position) {
		return menuitems[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View vi = convertView;
		final String menuitem = menuitems[position];
		// Any non-null convertView is reused without checking its tag, so it must have been built
		// by this adapter.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.fragment_childmenu_item, null);
			holder = new ViewHolder();
			holder.rlContainer = (RelativeLayout) vi
					.findViewById(R.id.rlContainer);
			holder.tvColor = (TextView) vi.findViewById(R.id.tvColor);
			holder.ivChildMenuCross = (ImageView) vi
					.findViewById(R.id.ivChildMenuCross);
			holder.tvMenuText = (TextView) vi.findViewById(R.id.tvMenuText);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		// A final copy is needed so that the anonymous listener can reach this row's holder.
		final ViewHolder viewHolder = holder;
		holder.tvMenuText.setText("  " + menuitem);
		// Both strip colours are set on every bind so that a recycled row does not keep another
		// row's highlight.
		holder.tvColor.setBackgroundResource(menuitem.equals(selected) ? R.color.red : R.color.transparent);

		// A label outside the four known ones falls through every branch, so its icon is left as
		// the recycled view had it.
		if (menuitem.equals(selected)) {
			if (menuitem.equals("明星")) {
				holder.ivChildMenuCross.setImageResource(R.drawable.star_selected);
			} else if (menuitem.equals("综艺")) {
				holder.ivChildMenuCross.setImageResource(R.drawable.entertainment_selected);
			} else if (menuitem.equals("电视剧")) {
				holder.ivChildMenuCross.setImageResource(R.drawable.tv_show_selected);
			} else if (menuitem.equals("电影")) {
				holder.ivChildMenuCross.setImageResource(R.drawable.movie_selected);
			}
		} else {
			if (menuitem.equals("明星")) {
				holder.ivChildMenuCross.setImageResource(R.drawable.star);
			} else if (menuitem.equals("综艺")) {
				holder.ivChildMenuCross.setImageResource(R.drawable.entertainment);
			} else if (menuitem.equals("电视剧")) {
				holder.ivChildMenuCross.setImageResource(R.drawable.tv_show);
			} else if (menuitem.equals("电影")) {
				holder.ivChildMenuCross.setImageResource(R.drawable.movie);
			}
		}

		holder.rlContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The host activity is cast to SMBaseActivity, so this menu must live in one.
				SMBaseActivity smActivity = ((SMBaseActivity) mf.getActivity());
				Fragment newContent = null;
				selected = menuitem;

				// The strip turns red at once, before the redraw below repaints every row from
				// selected.
				viewHolder.tvColor.setBackgroundColor(context.getResources().getColor(R.color.red));
				if (menuitem.equals("明星")) {
					newContent = new AttentStarsListFragment();
					smActivity.setActivityTitle("我关注的明星");
				} else if (menuitem.equals("综艺")) {
					newContent = new OtherAttentionFragment("show");
					smActivity.setActivityTitle("我关注的综艺");
				} else if (menuitem.equals("电视剧")) {
					newContent = new OtherAttentionFragment("tv");
					smActivity.setActivityTitle("我关注的电视");
				} else if (menuitem.equals("电影")) {
					newContent = new OtherAttentionFragment("movie");
					smActivity.setActivityTitle("我关注的电影");
				}

				// Whatever label was tapped, the right button is shown and the subtitle hidden.
				// Clearing the other adapter's selection with "" and then refreshing both keeps a
				// single highlight across the two menus.
				smActivity.setRightBtnVisibility(true);
				smActivity.setActivitySubTitleVisable(false);
				mAdapter.setSelected("");
				mAdapter.notifyDataSetChanged();
				notifyDataSetChanged();

				// An unknown label leaves newContent null, so the lists refresh but the content is
				// not switched.
				if (newContent != null)
					switchFragment(newContent);
			}
		});
		return vi;
	}

	/**
	 * Nothing happens when the fragment has no activity or the host is not a MainFragmentActivity.
	 * instanceof is already false for null.
	 */
	private void switchFragment(Fragment fragment){
		if (mf.getActivity() != null && mf.getActivity() instanceof MainFragmentActivity){
			((MainFragmentActivity) mf.getActivity()).switchContent(fragment);
		}
	}
}
