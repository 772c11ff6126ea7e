/*
 * Supplies a fixed grid of twelve cells, each an image with a caption, and tags every inflated
 * item with a holder that records the position it was made for. Tapping a cell's image calls
 * AreaSignSettingActivity.doRefreshConstellationText with that cell's position, so the values
 * passed out are always 0 to 11.
 */
package com.rallerel.wyl.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallerel.wyl.R;
import com.rallerel.wyl.activity.AreaSignSettingActivity;

public class ConstellationPopupGVAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Sets getCount at 12 and matches switch cases 0 to 11. Raising it without adding cases gives
	 * the extra cells the bare layout, because the default branch sets no image or text.
	 */
	private static final int ITEM_COUNT = 12;

	public ConstellationPopupGVAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return ITEM_COUNT;
	}

	@Override
	public Object getItem(int position) {
		// The item is the position itself, boxed as an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return ITEM_COUNT;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder;
		// A convertView is reused only if its tag is a ViewHolder of this position; anything else
		// gets a freshly inflated item.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)
				|| ((ViewHolder) convertView.getTag()).position != position) {
			// The click listener below captures this position, so a view built here stays bound to
			// it. That is why a recycled view from another position is not rebound but replaced by
			// a new inflation.
			holder = new ViewHolder();
			holder.position = position;
			view = View.inflate(mContext, R.layout.gv_item_constellation_popup, null);
			holder.image = (ImageView) view.findViewById(R.id.ivConstellation);
			holder.text = (TextView) view.findViewById(R.id.tvConstellation);
			holder.image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AreaSignSettingActivity.doRefreshConstellationText(position);
				}
			});
			// Runs from the Capricorn background at 0 to Sagittarius at 11. For example, the cell
			// at position 3 shows the Aries background and its caption, and tapping it passes 3.
			switch (position) {
			case 0:
				holder.image.setBackgroundResource(R.drawable.constellation_capricorn_bg);
				holder.text.setText("摩羯座");
				break;
			case 1:
				holder.image.setBackgroundResource(R.drawable.constellation_aquarius_bg);
				holder.text.setText("水瓶座");
				break;
			case 2:
				holder.image.setBackgroundResource(R.drawable.constellation_pisces_bg);
				holder.text.setText("双鱼座");
				break;
			case 3:
				holder.image.setBackgroundResource(R.drawable.constellation_aries_bg);
				holder.text.setText("白羊座");
				break;
			case 4:
				holder.image.setBackgroundResource(R.drawable.constellation_taurus_bg);
				holder.text.setText("金牛座");
				break;
			case 5:
				holder.image.setBackgroundResource(R.drawable.constellation_gemini_bg);
				holder.text.setText("双子座");
				break;
			case 6:
				holder.image.setBackgroundResource(R.drawable.constellation_cancer_bg);
				holder.text.setText("巨蟹座");
				break;
			case 7:
				holder.image.setBackgroundResource(R.drawable.constellation_leo_bg);
				holder.text.setText("狮子座");
				break;
			case 8:
				holder.image.setBackgroundResource(R.drawable.constellation_virgo_bg);
				holder.text.setText("处女座");
				break;
			case 9:
				holder.image.setBackgroundResource(R.drawable.constellation_libra_bg);
				holder.text.setText("天秤座");
				break;
			case 10:
				holder.image.setBackgroundResource(R.drawable.constellation_scorpio_bg);
				holder.text.setText("天蝎座");
				break;
			case 11:
				holder.image.setBackgroundResource(R.drawable.constellation_sagittarius_bg);
				holder.text.setText("射手座");
				break;
			default:
				break;
			}
			// The reuse check at the top of getView reads this tag on later calls.
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		return view;
	}

	/**
	 * Keeps the views found once in an inflated item, together with the position it was built for.
	 */
	class ViewHolder {

		/**
		 * The cell this view was made for
		 */
		int position;

		/**
		 * 背景图
		 */
		ImageView image;

		/**
		 * 名称
		 */
		TextView text;
	}
}
