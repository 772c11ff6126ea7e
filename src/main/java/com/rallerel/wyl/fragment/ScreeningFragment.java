/*
 * Builds a filter panel of region and category cells from tags fetched for the given type, and
 * turns the chosen pair into a new library list. onCreateView inflates the panel and calls
 * getData; the reply goes to updateUI, which prepends an "all" entry, and getGroupList splits each
 * list by name length and pads it so drawScreenView can lay it out in equal rows. Tapping a cell
 * highlights it and copies its name into tvRegion or tvCategory; the filter button maps those
 * labels back to ids through getScreenId and asks the host BottomSlidingActivity to switch to a
 * star or other library fragment.
 */
package com.rallerel.wyl.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.common.util.MgqDataHandler;
import com.rallerel.common.util.MgqRestClient;
import com.rallerel.common.util.TLog;
import com.rallerel.common.util.UserUtils;
import com.rallerel.wyl.R;
import com.rallerel.wyl.activity.BottomSlidingActivity;
import com.rallerel.wyl.vo.ScreenInfo;
import com.rallerel.wyl.vo.ScreenResult;

import java.util.ArrayList;
import java.util.List;

/**
 *筛选以及分类页面
 *
 */
public class ScreeningFragment extends Fragment implements View.OnClickListener{
	private static final String TAG ="ScreeningFragment";
	/**
	 * 全部
	 */
	public static final String ALL_SCREEN="全部";
	/**
	 * tvRegion and tvCategory hold the current selection: their text is what getScreenId matches
	 * on, so clearing the text clears that filter.
	 */
	private TextView tvRegion, tvSubtitle, tvCategory;//地区，分类
	/**
	 * 存放sliding菜单栏中的所有的地区
	 */
	private List<ScreenInfo> regionScreenInfos;
	/**
	 * 存放sliding菜单栏中的所有的分类 
	 */
	private List<ScreenInfo> categoryScreenInfos;
	
	private View contentView;
	
	/**
	 * Containers that drawScreenView fills with one horizontal row per group of cells; this class
	 * only ever appends rows to them.
	 */
	private LinearLayout llRegionView;
	private LinearLayout llCategoryView;
	/**
	 * The cell last tapped in each panel, kept so its background can be reset when another cell is
	 * picked or the label's cross is tapped.
	 */
	private TextView tvRegionClicked;
	private TextView tvCategoryClicked;
	/**
	 * Read from the arguments when the view is created: onCreateView, updateUI and onClick all
	 * call type.equals.
	 */
	String type;//作为标识，区分是不是明星，是模特艺人（"star"--是明星） 和其它 资源
	
	private ImageView imgRightScreenBtn;//筛选按钮
	
	String region;//地区
	String category;//分类
	
	
	/**
	 * For the system, which restores the type from the arguments; see the note on type.
	 */
	public ScreeningFragment(){
	}
	
	/**
	 * @param type 作为标识，区分是不是明星，是模特艺人（"star"--是明星） 和其它 资源
	 */
	public ScreeningFragment(String type) {
		// Kept in the field as well, although onCreateView overwrites it from the "type" argument.
		this.type=type;
		Bundle args = new Bundle();
		args.putString("type", type);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		type = getArguments().getString("type");
		contentView= inflater.inflate(R.layout.fragment_screening, null);
		tvRegion=(TextView) contentView.findViewById(R.id.tvRegion);
		tvSubtitle=(TextView) contentView.findViewById(R.id.tvSubtitle);
		
		// "star" is the only value this class tests for: it relabels the subtitle by gender with
		// an icon here, drops the category "all" entry in updateUI and opens StarLibraryFragment
		// on filter; any other string goes to OtherLibraryFragement together with the type.
		if(type.equals("star")){
			Drawable leftDrawable = getResources().getDrawable(R.drawable.icon_gender);
			tvSubtitle.setText("按性别");
			// 这一步必须要做,否则不会显示.
			leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
			tvSubtitle.setCompoundDrawables(leftDrawable, null, null, null);
			tvSubtitle.setCompoundDrawablePadding(10);
			
			tvSubtitle.setGravity(Gravity.CENTER_VERTICAL);
			}
		
		// A label is shown only for a real pick; an empty value or the "all" entry leaves it in
		// its layout state.
		if(!TextUtils.isEmpty(region)
				&& !region.equals(ALL_SCREEN)){
			tvRegion.setVisibility(View.VISIBLE);
			tvRegion.setText(region);
		}
		tvRegion.setOnClickListener(this);
		
		tvCategory=(TextView) contentView.findViewById(R.id.tvCategory);
		if(!TextUtils.isEmpty(category)
				&& !category.equals(ALL_SCREEN)){
			tvCategory.setVisibility(View.VISIBLE);
			tvCategory.setText(category);
		}
		tvCategory.setOnClickListener(this);
		imgRightScreenBtn=(ImageView)contentView.findViewById(R.id.imgRightScreenBtn);
		imgRightScreenBtn.setOnClickListener(this);
		
		llRegionView=(LinearLayout)contentView.findViewById(R.id.llRegionView);
		llCategoryView=(LinearLayout)contentView.findViewById(R.id.llCategoryView);
		// Loading starts only after llRegionView and llCategoryView are found, because the reply
		// draws into them.
		getData();
		return contentView;
	}

	/**
	 * 获取筛选列表中的所有地区跟分类
	 */
	private void getData() {
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.example/lib/tags")
		.append("?type="+type)
		.append(UserUtils.getParamsAppended(getActivity(),true));
		@SuppressWarnings("rawtypes")
		MgqDataHandler mgqDataHandler = new MgqDataHandler(getActivity(),false,false) { 
    		
			// Returns true once the body parses, even when data is null and nothing is drawn; only
			// an exception while parsing or drawing gives false.
			public boolean onSuccess(String baseArray) {
				boolean result = false;
				try {
					ScreenResult screenResult =JSON.parseObject(baseArray,ScreenResult.class);
					TLog.d("MgqDataHandler", " result.data="+screenResult.data);
					if(screenResult.data!=null){
						updateUI(screenResult.data);
					}
					result = true;
				} catch (Exception e) {
					TLog.d("MgqDataHandler", "获取数据出错");
					e.printStackTrace();
				}
				return result;
			}

			
		};
		TLog.d(TAG,"筛选请求的url:"+sb.toString());
		String path = sb.toString();
		// Only spaces are escaped here, as %20; other characters in type or the appended
		// parameters go out as they are.
		path = path.replaceAll(" ", "%20");
		MgqRestClient.get(path, null, mgqDataHandler,getActivity());
	}

	/**
	 * 更新UI
	 * @param data
	 */
	protected void updateUI(ScreenResult.Screen data) {
		
		TLog.d(TAG, "data.types="+data.types);
		// Either list may be missing; a null one leaves its panel empty and its ScreenInfo list
		// null, so getScreenId returns 0 for it.
		if(data.types!=null){
			categoryScreenInfos=new ArrayList<ScreenInfo>();
			if(!type.equals("star")){//明星的分类中没有“全部”
			// The "all" entry has id 0, the same id getScreenId returns when nothing matches, so
			// picking "all" and clearing the label filter the same way.
			categoryScreenInfos.add(new ScreenInfo(0, ALL_SCREEN));
			}
			categoryScreenInfos.addAll(data.types);
			//将分类数据按照不同的字数分层显示
			getGroupList(false,categoryScreenInfos,2,3,30);
			getGroupList(false,categoryScreenInfos,3,2,30);
			getGroupList(false,categoryScreenInfos,4,2,15);
		}
		TLog.d(TAG, "data.area="+data.area);
		if(data.area!=null){
			regionScreenInfos=new ArrayList<ScreenInfo>();
			regionScreenInfos.add(new ScreenInfo(0, ALL_SCREEN));
			regionScreenInfos.addAll(data.area);
			//将地区数据按照不同的字数分层显示
			getGroupList(true,regionScreenInfos,2,3,30);
			getGroupList(true,regionScreenInfos,3,2,30);
			getGroupList(true,regionScreenInfos,4,2,15);
			
		}
	}
	
	/**
	 * 将地区或者分类按照不同的字数分层显示
	 * @param infos 全部的地区或者分类
	 * @param size  几个字
	 * @param columns  每行显示的tv个数
	 * @param margins  间隔（DP）
	 */
	private void getGroupList(boolean isRegion,List<ScreenInfo> infos,int size,int columns,int margins){
		List<ScreenInfo> templeInfos=new ArrayList<ScreenInfo>();
		for (ScreenInfo info : infos) {
			// A one-character name joins the two-character group, so short names share rows with
			// two-character ones.
			if(2==size&&info.name.length()==1){
				templeInfos.add(info);
			}
			if(info.name.length()==size){
				templeInfos.add(info);
			}
		}
		//按照每个层的最后一行的个数，在后面填充空数据，以对齐每层数据
		if(templeInfos.size()%(columns+1)!=0){//不能整除
			int remainder = templeInfos.size() % (columns + 1);
			remainder=columns- remainder+1 ;
			for (int i = 0; i < remainder; i++) {
				if(size==2){
					// Blank names are all spaces; the cell click handler trims them and ignores
					// the tap, so a blank can never become a selection.
					templeInfos.add(new ScreenInfo(0, "        "));
				}else if(size==3){
					templeInfos.add(new ScreenInfo(0, "               "));
				}else{
					templeInfos.add(new ScreenInfo(0, "                "));
				}
			}
		}
		TLog.d(TAG, "columns+1="+(columns+1)+"templeInfos.size()"+templeInfos.size());
		if(templeInfos!=null){//分类处理结果之后，将相同字数(size)的分类显示在同一行内
			drawScreenView(isRegion,templeInfos, size,margins, columns);
			}
	}
	
	
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.tvRegion://点击了地区后的叉叉
			// Empties the region label, so getScreenId finds no match and sends region id 0; the
			// old cell loses its highlight but stays referenced in tvRegionClicked.
			tvRegion.setVisibility(View.GONE);
			tvRegion.setText("");
			//去掉上次地区的背景色
			if(tvRegionClicked!=null){
				tvRegionClicked.setBackgroundResource(R.color.clicked_tv_bgcolor);
			}
			break;
		case R.id.tvCategory://点击了分类后的叉叉
			// Same as the region case, except the label becomes INVISIBLE and keeps its space.
			tvCategory.setVisibility(View.INVISIBLE);
			tvCategory.setText("");
			//去掉上次分类的背景色
			if(tvCategoryClicked!=null){
				tvCategoryClicked.setBackgroundResource(R.color.clicked_tv_bgcolor);
			}
			break;
		case R.id.imgRightScreenBtn://点击了结果筛选按钮
			// Labels are mapped back to ids by name; before the tags arrive both lists are null
			// and both ids are 0.
			int areaId=getScreenId(regionScreenInfos,tvRegion);
			int categoryId=getScreenId(categoryScreenInfos,tvCategory);
			final Fragment newcontent;
			if(type.equals("star")){
				newcontent=new StarLibraryFragment(areaId,categoryId);
			}else{
				newcontent=new OtherLibraryFragement(areaId,categoryId,type);
			}
			// The host must be a BottomSlidingActivity; the cast fails for any other activity.
			BottomSlidingActivity slidingFragmentActivity =(BottomSlidingActivity) getActivity();
			slidingFragmentActivity.switchContent(newcontent);
			break;
		}
	}
	
	/**
	 * 根据某个tv的名字获取它的id
	 * @param screenInfos
	 * @param tv
	 */
	private int getScreenId(List<ScreenInfo> screenInfos, TextView tv) {
		// Returns the id of the first entry whose name equals the label text exactly, or 0 if the
		// list is null or nothing matches, as after the label was cleared.
		int id=0;
		if(screenInfos==null){//数据尚未加载
			return id;
		}
		for (ScreenInfo info : screenInfos) {
			if(tv.getText().toString().equals(info.name)){
				id=info.id;
				break;
			}
		}
		return id;
	}


	
	/**
	 * 按照列和行填充TextView，使它成为一个表格
	 * 
	 * @param infos 数据源
	 * @param size 几个字
	 * @param columns 最大填充列数
	 */
	private void drawScreenView(final boolean isRegion,List<ScreenInfo> infos,int size, int margins,int columns) {
		// allTvAddCount indexes infos across all rows; len is the number of cells still to place.
		int allTvAddCount=0;
		int len = infos.size();
		// Each pass builds one horizontal row. Because getGroupList pads infos to a multiple of
		// columns+1, every pass ends in the first branch below after exactly columns+1 cells:
		// eight cells with columns 3 give two rows of four. An empty list runs one pass with no
		// cells, adds no row and stops because 0 equals infos.size().
		do{
			LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,1f);
			LinearLayout llChildView=new LinearLayout(getActivity());
			llChildView.setOrientation(LinearLayout.HORIZONTAL);
			params.setMargins(0, 16, 0, 0);
			llChildView.setLayoutParams(params);
			for (int i = 0; i < len; i++) {
				LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,1f);
				final TextView tvChildView=new TextView(getActivity());
				tvChildView.setLayoutParams(layoutParams);
				tvChildView.setGravity(Gravity.CENTER);
				tvChildView.setPadding(6, 6, 6, 6);
				tvChildView.setText(infos.get(allTvAddCount).name);
				tvChildView.setTextColor(getActivity().getResources().getColor(R.color.white));
				tvChildView.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
				tvChildView.setSingleLine(true);
				
				//点击之后切换TextView的背景
				tvChildView.setOnClickListener(
						new View.OnClickListener(){
							@SuppressWarnings("deprecation")
							@Override
							public void onClick(View v) {
								TLog.d(TAG,"tvChildView.getText().toString()="+tvChildView.getText().toString());
								// Blank padding cells trim to an empty string and do nothing when
								// tapped.
								if(!tvChildView.getText().toString().trim().equals("")){
									TLog.d(TAG, "执行");
									if(isRegion){
										// Only one cell per panel stays highlighted: the previous
										// one is reset before this one is recorded and coloured.
										if(tvRegionClicked!=null)
											tvRegionClicked.setBackgroundResource(R.color.clicked_tv_bgcolor);
										tvRegionClicked=tvChildView;
										tvChildView.setBackgroundResource(R.drawable.round_screen_green_bg);
										// Picking "all" empties and hides the label, so the filter
										// button sends id 0 for this panel.
										if(tvChildView.getText().toString().equals(ALL_SCREEN)){
											tvRegion.setText("");
											tvRegion.setVisibility(View.INVISIBLE);
										}else{
										tvRegion.setVisibility(TextView.VISIBLE);
										tvRegion.setText(tvChildView.getText());
										}
										}
									else{
										if(tvCategoryClicked!=null)
											tvCategoryClicked.setBackgroundResource(R.color.clicked_tv_bgcolor);
										tvCategoryClicked=tvChildView;
										tvChildView.setBackgroundResource(R.drawable.round_screen_juicypeach_bg);
										if(tvChildView.getText().toString().equals(ALL_SCREEN)){
											tvCategory.setText("");
											tvCategory.setVisibility(View.GONE);
										}else{
										tvCategory.setVisibility(TextView.VISIBLE);
										tvCategory.setText(tvChildView.getText());
										}
										}
									}
							}
				});
				allTvAddCount++;
				llChildView.addView(tvChildView);
				// Closes the row once it holds columns+1 cells with more cells left in this pass,
				// and sets len to the cells still unplaced so the next pass starts a fresh row.
				if(i==columns&&len>columns){
					if(isRegion){
						llRegionView.addView(llChildView);
						len = infos.size() - allTvAddCount;
					}else{
						llCategoryView.addView(llChildView);
						len = infos.size() - allTvAddCount;
					}
					break;
				}else if(len == infos.size() % 4&&allTvAddCount==infos.size()){
					if(isRegion){
						llRegionView.addView(llChildView);
					}else{
						llCategoryView.addView(llChildView);
					}
					break;
				}
				
			}
		} while (allTvAddCount != infos.size());
		
	}


	
	
}
