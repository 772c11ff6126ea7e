/*
 * Lets the user edit two profile fields, the area (province and city) and the constellation, and
 * save them to the server. getData fills both rows from the stored user and attaches each
 * province's city list; tapping a row opens a dropdown popup, either a two-list province/city
 * picker or a constellation grid, and opening one closes the other. Picks land in mProvince, mCity
 * and the static mContellationId, which doCommit posts; on code 200 the same values are written to
 * the stored user and the screen closes. Any touch dispatched to the activity window closes open
 * popups first.
 */
package com.rallerel.wyl.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.common.activity.BaseActivity;
import com.rallerel.common.util.MgqDataHandler;
import com.rallerel.common.util.MgqRestClient;
import com.rallerel.common.util.TLog;
import com.rallerel.common.util.UserUtils;
import com.rallerel.common.vo.Rresult;
import com.rallerel.wyl.R;
import com.rallerel.wyl.adapter.CityAdapter;
import com.rallerel.wyl.adapter.ConstellationPopupGVAdapter;
import com.rallerel.wyl.adapter.ProvinceAdapter;
import com.rallerel.wyl.fragment.PersonalMainFragment;
import com.rallerel.wyl.vo.City;
import com.rallerel.wyl.vo.Province;
import com.rallerel.wyl.vo.UserInfo;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.platformtools.Log;

import java.util.ArrayList;

/**
 * Several fields are static so that the static doRefreshConstellationText can update the label,
 * the id and the popup without an instance; they hold whatever the most recently created instance
 * assigned.
 */
public class AreaSignSettingActivity extends BaseActivity{
	private static final String TAG = "AreaSignSettingActivity";

	ArrayList<Province> mProvinceDataList;
	private ProvinceAdapter mProvinceAdapter;
	ArrayList<City> mCityDataList ;
	private CityAdapter mCityAdapter;
	private UserInfo mUser;
	
	private Button btLeftToptitle, btRightToptitle;
	private ImageView ivBackToptitle;
	private TextView tvTitle;
	private LinearLayout llAreaSetting, llConstellationSetting;
	private TextView tvAreaSetting;
	private static TextView tvConstellationSetting;
	/**
	 *true表示可以弹出对话框，false不可以弹出对话框 
	 */
	private boolean mCanPopArea = true;
	private static PopupWindow mPopArea, mPopContellation;
	/**
	 *true表示可以弹出对话框，false不可以弹出对话框 
	 */
	private static boolean mCanPopContellation = true;
	private ListView lvProvinceAreaPopup, lvCityAreaPopup;
	private TextView txtProvinceAreaPopup, txtCityAreaPopup;
	
	/**
	 * -1 means no province row has been picked yet; otherwise it is the index of the selected row
	 * in mProvinceDataList.
	 */
	private int mPosProvince = -1;
	/**
	 * -1 means no city is selected, -2 tells cleanCitySelection to clear every flag in
	 * mCityDataList, and 0 or more is the index of the selected city.
	 */
	private int mPosCity = -1;
	private City mCity;
	private Province mProvince;
	private String mSelectedStr = "";
	/**
	 * Backend constellation id, from 1 to 12, equal to the grid position plus one; 1 is used when
	 * the stored value is unset.
	 */
	private static int mContellationId = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_areasign_setting);
		init();
		// init must run first, because getData writes into tvAreaSetting and
		// tvConstellationSetting, which init looks up.
		getData();
	}
	
	/**
	 * 初始化视图
	 */
	public void init(){
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btLeftToptitle = (Button) findViewById(R.id.btLeftToptitle);
		ivBackToptitle = (ImageView) findViewById(R.id.ivBackToptitle);
		btRightToptitle = (Button) findViewById(R.id.btRightToptitle);
		
		ivBackToptitle.setVisibility(View.VISIBLE);
		btLeftToptitle.setVisibility(View.GONE);
		btRightToptitle.setVisibility(View.VISIBLE);
		btRightToptitle.setText(getResources().getString(R.string.save_personal));
		tvTitle.setText(getResources().getString(R.string.title_areasign));
		
		llAreaSetting = (LinearLayout) findViewById(R.id.llAreaSetting);
		llConstellationSetting = (LinearLayout) findViewById(R.id.llConstellationSetting);
		tvAreaSetting = (TextView) findViewById(R.id.tvAreaSetting);
		tvConstellationSetting = (TextView) findViewById(R.id.tvConstellationSetting);
		
		MyClickListener listener = new MyClickListener();
		btRightToptitle.setOnClickListener(listener);
		ivBackToptitle.setOnClickListener(listener);
		llAreaSetting.setOnClickListener(listener);
		llConstellationSetting.setOnClickListener(listener);
		
	}
	
	/**
	 * 获取数据
	 */
	public void getData(){
		mUser = UserUtils.getUser(this);
		// A stored 0 or -1 is treated as unset and mapped to 1, so the label lookup gets a valid
		// id and a save sends at least 1.
		mContellationId = mUser.getConstellation();
		if (mContellationId == -1 || mContellationId == 0) {
			mContellationId = 1;
		}
		// The fixed text is for display only; mProvince and mCity stay null, so doCommit still
		// sends the stored empty area.
		if ("".equalsIgnoreCase(mUser.getProvince()) && "".equalsIgnoreCase(mUser.getCity())) {
			tvAreaSetting.setText("湖南省长沙市");
		}else {
			tvAreaSetting.setText(mUser.getProvince()+"/"+mUser.getCity());
		}
		tvConstellationSetting.setText(UserUtils.getConstellation(mContellationId));
		
		// City lists are built once here and reused on every popup open, so the selected flags on
		// Province and City objects outlive a single popup. The popup code reads element 0 of each
		// list, so each list needs at least one city.
		mProvinceDataList = Province.getData();
		int count = mProvinceDataList.size();
		for (int i = 0; i < count; i++) {
			Province province = mProvinceDataList.get(i);
			ArrayList<City> cityList = City.getData(province.getId());
			province.setCityList(cityList);
		}
	}
	
	private void doCommit(){
		UserInfo user = UserUtils.getUser(this);
		TLog.d(TAG, "constellation="+user.getConstellation());
		RequestParams params = new RequestParams();
		params.put("nickname", user.getNickname());
		// mProvince and mCity are set as soon as the popup opens. So saving before it was ever
		// opened resends the stored area unchanged.
		if(mProvince == null || mCity == null){
			params.put("province", user.getProvince());
			params.put("city", user.getCity());
			params.put("province_id", ""+user.getProvince_id());
			params.put("city_id", ""+user.getCity_id());
		}else{
			params.put("province", mProvince.getName());
			params.put("city", mCity.getName());
			params.put("province_id", ""+mProvince.getId());
			params.put("city_id", ""+mCity.getId());
		}
		// Either the stored id, normalised in getData, or the last grid pick set by
		// doRefreshConstellationText.
		params.put("constellation", ""+mContellationId);
		params.put("ticket", UserUtils.getTicket(this));
		params.put("ip", Uri.encode(""));
		params.put("os", Uri.encode("Android"));
		params.put("phone_type", Build.MANUFACTURER);
		String pkName = this.getPackageName();
		String versionName;
		try {
			// The installed package's version name; "2.3" is sent only when the package lookup
			// fails.
			versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
			params.put("version", versionName);
		} catch (PackageManager.NameNotFoundException e) {
			params.put("version", "2.3");
		}
		// onSuccess returns true only for code 200 after the user is saved; a parse failure is
		// caught and gives false.
		MgqDataHandler ahrHandler = new MgqDataHandler(this, true, false) {
			@Override
			public boolean onSuccess(String response) {
				boolean result = false;
				try {
					Rresult res = JSON.parseObject(response,Rresult.class);
					int code = res.getCode();
					if (code == 200) {
						UserInfo user = UserUtils.getUser(AreaSignSettingActivity.this);
						// The same null check as the request, so the stored user gets exactly the
						// area that was sent.
						if(mProvince != null && mCity != null){
							user.setCity(mCity.getName());
							user.setCity_id(mCity.getId());
							user.setProvince(mProvince.getName());
							user.setProvince_id(mProvince.getId());
						}
						user.setConstellation(mContellationId);
						UserUtils.saveUser(user, AreaSignSettingActivity.this);
						PersonalMainFragment.needRefresh();
						
						showToast("修改成功");
						finish();
						result = true;
					} else {
						showToast(res.getError_msg()+"");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
		};
		// The server reply goes to ahrHandler above; nothing is stored locally before it answers.
		MgqRestClient.post("https://api.example/account/editprofile", params, ahrHandler);
		
	}
	
	/**
	 * 地区设置弹窗
	 * @param v
	 */
	 private void areaPopWindow(View v) {
	        // A new view and PopupWindow are built on every open, and mPopArea is replaced by the
	        // new window.
	        View areaPopView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.area_popup, null);
	        mPopArea = new PopupWindow(areaPopView,
	                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	        
	        txtProvinceAreaPopup = (TextView) areaPopView.findViewById(R.id.txtProvinceAreaPopup);
	        txtCityAreaPopup = (TextView) areaPopView.findViewById(R.id.txtCityAreaPopup);
	        lvProvinceAreaPopup = (ListView) areaPopView.findViewById(R.id.lvProvinceAreaPopup);
	        lvCityAreaPopup = (ListView) areaPopView.findViewById(R.id.lvCityAreaPopup);
	        lvProvinceAreaPopup.setDividerHeight(0);
	        lvCityAreaPopup.setDividerHeight(0);

	        //显示数据
	        initAreaList();
	        
	        areaPopView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					areaDismiss();
				}
			});
	        
	        // Routing every close through areaDismiss keeps the flag and the province selection in
	        // step with the window, however it closes.
	        mPopArea.setOnDismissListener(new PopupWindow.OnDismissListener(){
				@Override
				public void onDismiss() {
					areaDismiss();
				}
	        });
	        
			// 使其聚集
	        mPopArea.setTouchable(true);
	        mPopArea.setFocusable(true);
	        // 设置允许在外点击消失
	        mPopArea.setOutsideTouchable(true);
	        // Shown below the tapped row, 20 pixels higher; the background is set after showing,
	        // and update() applies it to the open window.
	        mPopArea.showAsDropDown(v, 0, -20);
	        // 刷新状态
	        mPopArea.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	        mPopArea.update();

	    }
	 
	 /**
	  * Clears the flag on the previously selected province. With no recorded index it clears row
	  * 0, which initAreaList marks by default.
	  */
	 private void cleanProvinceSelection(){
		 if(mPosProvince != -1){
			 mProvinceDataList.get(mPosProvince).setSelected(false);
			 mProvinceAdapter.notifyDataSetChanged();
		 }else
			 mProvinceDataList.get(0).setSelected(false);
	 }
	 
	 /**
	  * With mPosCity at -1 nothing is cleared; callers must store the new index only after calling
	  * this, as it reads the old one.
	  */
	 private void cleanCitySelection(){
		 //清除上一次选中
		 if(mPosCity >=0){
			 mCityDataList.get(mPosCity).setSelected(false);
			 mCityAdapter.notifyDataSetChanged();
		 }else if(mPosCity == -2){//所有选中的都清除
			 int count = mCityDataList.size();
			 for (int i = 0; i < count; i++) {
				mCityDataList.get(i).setSelected(false);
			}
		 }
	 }
	 /**
	  * Resets the popup to the first province and its first city each time it opens, and makes
	  * that pair the choice shown on the area row.
	  */
	 private void initAreaList() {
			//省
			mProvinceAdapter = new ProvinceAdapter(mProvinceDataList, this);
			lvProvinceAreaPopup.setAdapter(mProvinceAdapter);
			Log.d(TAG, "initAreaList");
			//添加监听事件
			lvProvinceAreaPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					// Runs before mPosProvince changes, because it reads the old index to know
					// which row to clear.
					cleanProvinceSelection();
					mProvinceDataList.get(pos).setSelected(true);
					mPosProvince = pos;
					mProvinceAdapter.notifyDataSetChanged();
					Province pData = mProvinceDataList.get(pos);
					mProvince = pData;
					//省名称
					txtProvinceAreaPopup.setText(pData.getName());
					// The first city is the choice until a city row is tapped.
					mCity = pData.getCityList().get(0);
					txtCityAreaPopup.setText(pData.getCityList().get(0).getName());
					mSelectedStr = mProvince.getName() + "/" + mProvince.getCityList().get(0).getName();
					tvAreaSetting.setText(mSelectedStr);
					
					//添加市
					mCityDataList = pData.getCityList();
					// The new province's list may still hold a city flag from an earlier visit, as
					// areaDismiss clears only the province flag. Setting -2 makes
					// cleanCitySelection clear the whole list, and then city 0 is marked and
					// recorded as 0.
					mPosCity = -2;
					cleanCitySelection();
					mCityDataList.get(0).setSelected(true);
					mPosCity = 0;
					// A new adapter is needed because mCityDataList now points to a different
					// province's list.
					mCityAdapter = new CityAdapter(mCityDataList, AreaSignSettingActivity.this);
					lvCityAreaPopup.setAdapter(mCityAdapter);
				}
	        });
			
			lvCityAreaPopup.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					// Clears the previously selected city using the old mPosCity before the new
					// position is stored.
					cleanCitySelection();
					mCityDataList.get(pos).setSelected(true);
					mPosCity = pos;
					mCityAdapter.notifyDataSetChanged();
					
					mCity = mCityDataList.get(pos);
					txtCityAreaPopup.setText(mCity.getName());
					// mProvince is set here, as initAreaList assigns it before the popup is shown.
					mSelectedStr = mProvince.getName()+"/"+mCity.getName();
					tvAreaSetting.setText(mSelectedStr);
				}
			});
			
			//默认被选中
			mProvinceDataList.get(0).setSelected(true);
			// Defaults: province 0 and its city 0 are marked, with indexes 0 and 0, so the first
			// tap on either list clears these flags.
			mProvince = mProvinceDataList.get(0);//默认
			txtProvinceAreaPopup.setText(mProvinceDataList.get(0).getName());
			mPosProvince = 0;
			mProvinceDataList.get(0).getCityList().get(0).setSelected(true);
			mPosCity = 0;
			mCityDataList = mProvinceDataList.get(0).getCityList();
			mCity = mCityDataList.get(0);
			mSelectedStr = mProvince.getName() + "/" + mCity.getName();
			tvAreaSetting.setText(mSelectedStr);
			mCityAdapter = new CityAdapter(mCityDataList, this);
			lvCityAreaPopup.setAdapter(mCityAdapter);
			txtCityAreaPopup.setText(mCityDataList.get(0).getName());
			// Scrolls the province list back to the top for every fresh popup.
			lvProvinceAreaPopup.setSelection(0);
			
	    }

	 
	 /**
	  * 星座设置详情
	  * @param v
	  */
	private void constellationPopWindow(View v){
		// Unlike the area popup, this window is not made focusable or outside-touchable; it closes
		// through its own click listener, a grid pick or dispatchTouchEvent.
		View constellationPopView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.constellation_popup, null);
		mPopContellation = new PopupWindow(constellationPopView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		GridView gvConstellationPopup = (GridView) constellationPopView.findViewById(R.id.gvConstellationPopup);
		
		ConstellationPopupGVAdapter adapter = new ConstellationPopupGVAdapter(this);
		gvConstellationPopup.setAdapter(adapter);
		
		constellationPopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				contellationDismiss();
			}
		});
		
		mPopContellation.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				contellationDismiss();
			}
        });
        
		// 设置菜单内容
        mPopContellation.showAsDropDown(v, 0, -20);
		// 刷新状态
        mPopContellation.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopContellation.update();
	}
	
	/**
	 * 更新星座内容
	 * @param pos 编号，从0开始
	 */
	public static void doRefreshConstellationText(int pos){
		// Maps grid positions 0 to 11 onto backend ids 1 to 12; for example, pos 3 gives id 4 and
		// the fourth label below. A position outside 0 to 11 still sets the id but leaves the
		// label unchanged.
		mContellationId = pos + 1;//后台从1开始计数
		switch (pos) {
		case 0:
			tvConstellationSetting.setText("摩羯座");
			break;
		case 1:
			tvConstellationSetting.setText("水瓶座");
			break;
		case 2:
			tvConstellationSetting.setText("双鱼座");
			break;
		case 3:
			tvConstellationSetting.setText("白羊座");
			break;
		case 4:
			tvConstellationSetting.setText("金牛座");
			break;
		case 5:
			tvConstellationSetting.setText("双子座");
			break;
		case 6:
			tvConstellationSetting.setText("巨蟹座");
			break;
		case 7:
			tvConstellationSetting.setText("狮子座");
			break;
		case 8:
			tvConstellationSetting.setText("处女座");
			break;
		case 9:
			tvConstellationSetting.setText("天秤座");
			break;
		case 10:
			tvConstellationSetting.setText("天蝎座");
			break;
		case 11:
			tvConstellationSetting.setText("射手座");
			break;
		default:
			break;
		}
		// A pick always closes the grid popup, which also re-enables opening it.
		contellationDismiss();
	}
	
	private void areaDismiss(){
		// 弹出框消失
		if (mPopArea != null && mPopArea.isShowing()) {
			//清除上一次选中
			if (mPosProvince >= 0)
				mProvinceDataList.get(mPosProvince).setSelected(false);
			mPopArea.dismiss();
		}
		// Resetting the flag and the reference lets the next tap on the row open a fresh
		// popup, also when the popup has closed itself on back or an outside touch.
		mCanPopArea = true;
		mPopArea = null;
	}
	
	/**
	 * The reopen flag and reference are reset only when the popup was still showing at this call.
	 */
	private static void contellationDismiss(){
		// 弹出框消失
		if (mPopContellation != null && mPopContellation.isShowing()) {
			mPopContellation.dismiss();
			mCanPopContellation = true;
			mPopContellation = null;
		}
	}
	
	//点击某处，其他地方消失
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Closes both popups before the touch is handled normally, so a tap elsewhere on the
		// screen dismisses them and then acts on its target.
		if (null != mPopArea || null != mPopContellation) {
			areaDismiss();
			contellationDismiss();
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * One listener serves the four tappable views and switches on the view id.
	 */
	class MyClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View target) {
			switch (target.getId()) {
			case R.id.llAreaSetting://地区设置
				// The flag stops a second popup from stacking while one is open; the other popup
				// is closed first, so at most one is shown.
				if (mCanPopArea) {
					contellationDismiss();
					//弹出详情
					areaPopWindow(target);
					mCanPopArea = false;
				}
				break;
				
			case R.id.llConstellationSetting://星座设置
				if (mCanPopContellation) {
					areaDismiss();
					//弹出对话框
					constellationPopWindow(target);
					mCanPopContellation = false;
				}
				break;
				
			case R.id.ivBackToptitle://返回
				finish();
				break;
				
			case R.id.btRightToptitle://保存
				// Saving does not check whether anything changed; it always posts the current
				// values.
				doCommit();
				break;

			default:
				break;
			}
		}
	}
	
}
