/*
 * Runs the profile-completion screen: the user must upload a cropped avatar and enter a nickname,
 * can pick a province and city, and then submits everything to a signup endpoint. Avatar flow:
 * tapping the top image opens a bottom menu, the pick or camera result goes to a square crop, and
 * the crop is saved to a file. That file is uploaded, and the returned Avatar is stored in mAvatar
 * and posted again to an edit-avatar endpoint. Area flow: a drop-down popup holds a province list
 * and a city list that share selection indexes, and picking in them rewrites the area text. The
 * two popups are held in static fields, and the mCanPop flags stop either popup from opening
 * twice.
 */
package com.rallerel.wyl.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.common.activity.BaseActivity;
import com.rallerel.common.util.ImageLoaderHelper;
import com.rallerel.common.util.ImageTools;
import com.rallerel.common.util.MgqDataHandler;
import com.rallerel.common.util.MgqRestClient;
import com.rallerel.common.util.TLog;
import com.rallerel.common.util.UserUtils;
import com.rallerel.common.vo.Rresult;
import com.rallerel.pushmessage.PushService;
import com.rallerel.wyl.R;
import com.rallerel.wyl.adapter.CityAdapter;
import com.rallerel.wyl.adapter.ProvinceAdapter;
import com.rallerel.wyl.vo.Avatar;
import com.rallerel.wyl.vo.City;
import com.rallerel.wyl.vo.Province;
import com.rallerel.wyl.vo.UserInfo;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tencent.mm.sdk.platformtools.Log;

import java.io.File;
import java.util.ArrayList;

public class FillInfoActivity extends BaseActivity {

	private static final String TAG = "FillInfoActivity";

	private TextView tvTitle;

	private Button btRightToptitle;
	private Button btLeftToptitle;
	private ImageView ivBackToptitle;

	private TextView txtProvinceAreaPopup;
	private TextView txtCityAreaPopup;

	private ListView lvProvinceAreaPopup;
	private ListView lvCityAreaPopup;

	private ImageView ivTopFillinfo;
	private LinearLayout llAreaFillinfo;
	private EditText etNicknameContentFillinfo;
	private TextView tvAreaContentFillinfo;

	private TextView tvDoneFillinfo;

	/**
	 * The province list is filled once in getData, and each province carries its own city list;
	 * mCityDataList always points at the city list of the currently chosen province, not at a
	 * copy.
	 */
	ArrayList<Province> mProvinceDataList;
	ArrayList<City> mCityDataList;

	private ProvinceAdapter mProvinceAdapter;
	private CityAdapter mCityAdapter;

	private Avatar mAvatar;

	/**
	 * Static, so the popup reference outlives this activity instance; onKeyDown nulls it after a
	 * back-key dismiss.
	 */
	private static PopupWindow mPopArea;
	/**
	 * False while the area popup is showing, so a second tap on the area row does not stack
	 * another popup; areaDismiss sets it back to true.
	 */
	private boolean mCanPopArea = true;

	private static PopupWindow mPopMenu;
	/**
	 * Becomes true only after an avatar upload succeeds; checkFill refuses to submit until then,
	 * which also guarantees mAvatar is set when doCommit reads it.
	 */
	private boolean hasHeadIcon = false;

	private boolean mCanPopMenu = true;

	private LinearLayout llPickOneHeadIconChange;
	private LinearLayout llTakeOneHeadIconChange;
	private LinearLayout llCancelHeadIconChange;

	/**
	 * Request codes for onActivityResult: camera capture (0) and gallery pick (1) both lead into
	 * the crop request (2).
	 */
	public static final int ACTIVITY_RETURN_CROP = 2;

	private static final int ACTIVITY_RETURN_TAKE = 0;
	private static final int ACTIVITY_RETURN_PICK = 1;

	/**
	 * Directory on external storage that holds the camera's temporary capture and the saved crop
	 * files.
	 */
	public static final String FILE_PATH = Environment.getExternalStorageDirectory() + "/dingding/cache";

	/**
	 * The saved crop file; set in the crop result, then uploaded by doUploadFile and shown in the
	 * avatar view.
	 */
	public File mFileUpload;

	/**
	 * Text shown in the area row, built as "province/city"; for example, province "A" with city
	 * "B" gives "A/B".
	 */
	private String mSelectedStr = "";

	/**
	 * Selected row indexes in the two lists: -1 means nothing selected yet, and the city index
	 * also uses -2 so cleanCitySelection clears the whole list.
	 */
	private int mPosProvince = -1;
	private int mPosCity = -1;

	/**
	 * Set only by the area popup; while either mProvince or mCity is null, doCommit sends the
	 * stored user's area instead.
	 */
	private Province mProvince;

	private City mCity;

	/**
	 * Trimmed nickname, set by checkNickname and read later by doCommit and by its success
	 * handler.
	 */
	private String mNicknameStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fillinfo);

		// Binds views before loading data; getData touches no views, so this order only matters
		// for the click listeners that open the popups.
		init();

		getData();
	}

	public void init() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btLeftToptitle = (Button) findViewById(R.id.btLeftToptitle);

		btRightToptitle = (Button) findViewById(R.id.btRightToptitle);

		ivBackToptitle = (ImageView) findViewById(R.id.ivBackToptitle);
		ivBackToptitle.setVisibility(View.VISIBLE);

		btLeftToptitle.setVisibility(View.GONE);
		btRightToptitle.setVisibility(View.GONE);
		tvTitle.setText(getResources().getString(R.string.title_fillinfo));

		llAreaFillinfo = (LinearLayout) findViewById(R.id.llAreaFillinfo);
		tvAreaContentFillinfo = (TextView) findViewById(R.id.tvAreaContentFillinfo);

		tvDoneFillinfo = (TextView) findViewById(R.id.tvDoneFillinfo);

		ivTopFillinfo = (ImageView) findViewById(R.id.ivTopFillinfo);

		etNicknameContentFillinfo = (EditText) findViewById(R.id.etNicknameContentFillinfo);

		MyClickListener l = new MyClickListener();
		ivBackToptitle.setOnClickListener(l);
		llAreaFillinfo.setOnClickListener(l);
		ivTopFillinfo.setOnClickListener(l);
		tvDoneFillinfo.setOnClickListener(l);

		mFileUpload = null;

	}

	/**
	 * Loads every province and gives each one the cities found by its id, so the area popup never
	 * has to look up cities later.
	 */
	public void getData() {
		mProvinceDataList = Province.getData();

		int count = mProvinceDataList.size();
		for (int i = 0; i < count; i++) {
			Province province = mProvinceDataList.get(i);
			ArrayList<City> cityList = City.getData(province.getId());
			province.setCityList(cityList);
		}
	}

	/**
	 * Asks the system crop activity for a 1:1 square scaled to 240x240; because return-data is
	 * true, the bitmap comes back in the result extras under "data", which the
	 * ACTIVITY_RETURN_CROP case reads.
	 */
	public void doPhotoCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 240);
		intent.putExtra("outputY", 240);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, ACTIVITY_RETURN_CROP);
	}

	private void doPickOne() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, ACTIVITY_RETURN_PICK);
	}

	/**
	 * The camera writes its full-size image to a fixed file in FILE_PATH; mkdirs runs first so the
	 * camera can create that file, and onActivityResult reads the same path back to crop it.
	 */
	private void doTakeOne() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		new File(FILE_PATH).mkdirs();
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FILE_PATH, "temp_head_icon.jpg")));
		startActivityForResult(openCameraIntent, ACTIVITY_RETURN_TAKE);
	}

	/**
	 * One handler serves both the main screen views and the rows of the avatar menu popup,
	 * choosing the action by view id.
	 */
	class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View target) {
			switch (target.getId()) {
			// 头像；
			case R.id.ivTopFillinfo:
				// Closes the area popup first, so only one of the two popups is ever open from
				// these taps.
				if (mCanPopMenu) {
					areaDismiss();

					menuPopWindow(target);
					mCanPopMenu = false;
				}

				break;
			// 地区；
			case R.id.llAreaFillinfo:
				if (mCanPopArea) {
					menuDismiss();

					areaPopWindow(target);
					mCanPopArea = false;
				}
				break;
			// 完成；
			case R.id.tvDoneFillinfo:
				checkFill();
				break;

			case R.id.llPickOneHeadIconChange:
				menuDismiss();

				doPickOne();
				break;

			case R.id.llTakeOneHeadIconChange:
				menuDismiss();

				doTakeOne();
				break;

			// 取消；
			case R.id.llCancelHeadIconChange:
				menuDismiss();

				break;

			// Closes any open popup before finishing the activity.
			case R.id.ivBackToptitle:
				areaDismiss();
				menuDismiss();

				finish();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Checks the avatar before the nickname, so a missing avatar is reported even when the
	 * nickname is also empty.
	 */
	public void checkFill() {
		if (hasHeadIcon) {
			if (checkNickname()) {
				doCommit();
			}

		} else {
			showToast("请上传用户头像!");
		}
	}

	/**
	 * Stores the trimmed nickname in mNicknameStr as a side effect; a name of only spaces trims to
	 * empty, shows a toast and returns false.
	 */
	public boolean checkNickname() {
		boolean ret = true;

		mNicknameStr = etNicknameContentFillinfo.getText().toString().trim();

		if (mNicknameStr == null || "".equalsIgnoreCase(mNicknameStr)) {
			ret = false;
			showToast("请输入用户昵称!");
		}

		return ret;
	}

	public void doCommit() {

		// The stored user supplies the area fallback below.
		UserInfo user = UserUtils.getUser(this);
		
		TLog.d(TAG, "constellation=" + user.getConstellation());
		
		RequestParams params = new RequestParams();

		params.put("nickname", mNicknameStr);

		params.put("avatar_f", mAvatar.getData().getAvatar_f());
		params.put("avatar_u", mAvatar.getData().getAvatar_u());
		params.put("avatar_t", mAvatar.getData().getAvatar_t());

		// mProvince and mCity are set only once the area popup has been opened, because
		// initAreaList picks a default; otherwise the stored user's area values are sent
		// unchanged.
		if (mProvince != null && mCity != null) {
			params.put("province", mProvince.getName());
			params.put("city", mCity.getName());
			params.put("province_id", "" + mProvince.getId());
			params.put("city_id", "" + mCity.getId());
		} else {
			params.put("province", user.getProvince());
			params.put("city", user.getCity());
			params.put("province_id", "" + user.getProvince_id());
			params.put("city_id", "" + user.getCity_id());
		}

		params.put("ticket", UserUtils.getTicket(this));

		params.put("ip", Uri.encode(""));
		params.put("os", Uri.encode("Android"));
		params.put("os_type", "android");
		params.put("device_id", PushService.getDeviceId(this));
		params.put("phone_type", Build.MANUFACTURER);

		// If the package info lookup fails, a fixed default version string is sent instead.
		String pkName = getPackageName();
		try {
			String versionName = getPackageManager().getPackageInfo(pkName, 0).versionName;
			params.put("version", versionName);
		} catch (PackageManager.NameNotFoundException e) {
			params.put("version", "2.3");
		}

		MgqDataHandler ahrHandler = new MgqDataHandler(FillInfoActivity.this,
				true, false) {

			// This handler parses the response itself instead of calling super.onSuccess: code 200
			// counts as success, and any other code shows the server's error message.
			@Override
			public boolean onSuccess(String content) {
				boolean ret = false;
				try {
					Rresult res = JSON.parseObject(content, Rresult.class);

					if (res.getCode() == 200) {
						UserInfo user = UserUtils.getUser(FillInfoActivity.this);
						user.setNickname(mNicknameStr);
						// All three stored avatar sizes are set to the same avatar_f value.
						user.setAvatar_h(mAvatar.getData().getAvatar_f());
						user.setAvatar_m(mAvatar.getData().getAvatar_f());
						user.setAvatar_s(mAvatar.getData().getAvatar_f());
						
						// The stored user is saved before leaving, so the next screen reads the
						// new nickname and avatar.
						UserUtils.saveUser(user, FillInfoActivity.this);

						showToast("提交成功");
						doCommitSuccess();

						ret = true;
					} else {
						TLog.d("MgqDataHandler", "res.getError_msg()" + res.getError_msg());
						showToast("" + res.getError_msg());
					}

				} catch (Exception e) {
					showToast("提交失败");
					e.printStackTrace();
				}
				return ret;
			}
		};
		MgqRestClient.post("http://accounts.example/account/signup", params,
				ahrHandler);
	}

	/**
	 * Finishing here removes this screen from the back stack, so Back from the next screen does
	 * not return to it.
	 */
	public void doCommitSuccess() {
		Intent intent = new Intent();
		intent.setClass(this, RecommendActivity.class);
		startActivity(intent);
		finish();

	}

	// ********************************************AREA****************************************************

	private void initAreaList() {
		mProvinceAdapter = new ProvinceAdapter(mProvinceDataList, this);
		lvProvinceAreaPopup.setAdapter(mProvinceAdapter);

		Log.d(TAG, "initAreaList");

		lvProvinceAreaPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Clears the previous province flag before setting the new one, so only one row
				// stays highlighted.
				cleanProvinceSelection();

				mProvinceDataList.get(position).setSelected(true);
				mPosProvince = position;
				mProvinceAdapter.notifyDataSetChanged();

				Province pData = mProvinceDataList.get(position);
				mProvince = pData;

				txtProvinceAreaPopup.setText(pData.getName());
				// Choosing a province always selects its first city; this code assumes every
				// province has at least one city, or get(0) throws.
				txtCityAreaPopup.setText(pData.getCityList().get(0).getName());

				mSelectedStr = "" + mProvince.getName() + "/"
						+ mProvince.getCityList().get(0).getName();
				tvAreaContentFillinfo.setText(mSelectedStr);

				mCityDataList = pData.getCityList();
				mCity = mCityDataList.get(0);
				// -2 clears the selection of every city in the new list
				mPosCity = -2;
				cleanCitySelection();
				mCityDataList.get(0).setSelected(true);
				// After the whole list is cleared, the first city becomes the tracked selection,
				// and a new adapter replaces the old one because the list object itself has
				// changed.
				mPosCity = 0;
				mCityAdapter = new CityAdapter(mCityDataList, FillInfoActivity.this);
				lvCityAreaPopup.setAdapter(mCityAdapter);

			}
		});

		// Picking a city changes only the city part of the area text; the province part comes from
		// mProvince.
		lvCityAreaPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				cleanCitySelection();

				mCityDataList.get(position).setSelected(true);
				mPosCity = position;
				mCityAdapter.notifyDataSetChanged();

				mCity = mCityDataList.get(position);
				txtCityAreaPopup.setText(mCity.getName());
				mSelectedStr = "" + mProvince.getName() + "/" + mCity.getName();
				tvAreaContentFillinfo.setText(mSelectedStr);
			}
		});

		// Sets the default before any click, so mPosProvince and mPosCity are valid indexes when
		// the first cleanProvinceSelection or cleanCitySelection runs.
		mProvinceDataList.get(0).setSelected(true);
		mProvince = mProvinceDataList.get(0);
		txtProvinceAreaPopup.setText(mProvinceDataList.get(0).getName());
		mPosProvince = 0;

		mProvinceDataList.get(0).getCityList().get(0)
				.setSelected(true);
		mPosCity = 0;
		mCityDataList = mProvinceDataList.get(0)
				.getCityList();
		mCity = mCityDataList.get(0);
		mSelectedStr = "" + mProvince.getName() + "/" + mCity.getName();
		tvAreaContentFillinfo.setText(mSelectedStr);
		mCityAdapter = new CityAdapter(mCityDataList, FillInfoActivity.this);
		lvCityAreaPopup.setAdapter(mCityAdapter);
		txtCityAreaPopup.setText(mCityDataList.get(0).getName());

		lvProvinceAreaPopup.setSelection(0);
	}

	/**
	 * With no recorded selection (-1), only row 0 is cleared, and no adapter refresh is needed
	 * because the clicked-row handler refreshes right after.
	 */
	private void cleanProvinceSelection() {

		if (mPosProvince != -1) {
			mProvinceDataList.get(mPosProvince).setSelected(false);
			mProvinceAdapter.notifyDataSetChanged();
		} else {
			mProvinceDataList.get(0).setSelected(false);
		}

	}

	/**
	 * Three cases: an index of 0 or more clears one row and refreshes the adapter; -2 clears every
	 * city without a refresh, since a new adapter follows; -1 does nothing.
	 */
	private void cleanCitySelection() {
		if (mPosCity >= 0) {
			mCityDataList.get(mPosCity).setSelected(false);
			mCityAdapter.notifyDataSetChanged();
		} else if (mPosCity == -2) {
			int count = mCityDataList.size();
			for (int i = 0; i < count; i++) {
				mCityDataList.get(i).setSelected(false);
			}
		}
	}

	/**
	 * Builds a new popup each time, so the lists and selection are set up again on every opening.
	 */
	private void areaPopWindow(View v) {
		View areaPopView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.area_popup, null);

		mPopArea = new PopupWindow(areaPopView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		txtProvinceAreaPopup = (TextView) areaPopView
				.findViewById(R.id.txtProvinceAreaPopup);

		txtCityAreaPopup = (TextView) areaPopView
				.findViewById(R.id.txtCityAreaPopup);

		lvProvinceAreaPopup = (ListView) areaPopView
				.findViewById(R.id.lvProvinceAreaPopup);
		lvCityAreaPopup = (ListView) areaPopView
				.findViewById(R.id.lvCityAreaPopup);

		lvProvinceAreaPopup.setDividerHeight(0);
		lvCityAreaPopup.setDividerHeight(0);

		// The list views must be found before initAreaList runs, because it sets their adapters
		// and listeners.
		initAreaList();

		areaPopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				areaDismiss();
			}
		});

		// Resets mCanPopArea when the popup closes by an outside touch, not just by a tap inside
		// it.
		mPopArea.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				areaDismiss();
			}
		});

		mPopArea.setTouchable(true);
		mPopArea.setFocusable(true);
		mPopArea.setOutsideTouchable(true);

		// Shown 20 pixels above the row's bottom edge; the background drawable is set after
		// showing, and update() applies it to the popup already on screen.
		mPopArea.showAsDropDown(v, 0, -20);
		mPopArea.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mPopArea.update();
	}

	/**
	 * Resets the open flag even when nothing is showing, so it is also safe to call before opening
	 * the avatar menu.
	 */
	private void areaDismiss() {
		if (mPopArea != null && mPopArea.isShowing()) {
			// 取消掉悬浮框
			mPopArea.dismiss();
		}
		mCanPopArea = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back with no repeat closes the area popup first, then the avatar menu, and only when
		// neither is showing does it get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mPopArea != null && mPopArea.isShowing()) {
				// 取消掉悬浮框
				mPopArea.dismiss();
				mPopArea = null;
				mCanPopArea = true;
			} else if (mPopMenu != null && mPopMenu.isShowing()) {
				mPopMenu.dismiss();
				mPopMenu = null;
				mCanPopMenu = true;
			} else {
				ret = super.onKeyDown(keyCode, event);
			}

		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	// *****************************头像更改*******************************************************

	private void menuPopWindow(View v) {

		// Full-width popup anchored to the bottom of the window's root view, so it does not depend
		// on where the avatar image sits.
		View menuPopView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popup_headicon_change, null);

		mPopMenu = new PopupWindow(menuPopView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		llPickOneHeadIconChange = (LinearLayout) menuPopView
				.findViewById(R.id.llPickOneHeadIconChange);

		llTakeOneHeadIconChange = (LinearLayout) menuPopView
				.findViewById(R.id.llTakeOneHeadIconChange);
		llCancelHeadIconChange = (LinearLayout) menuPopView
				.findViewById(R.id.llCancelHeadIconChange);

		menuPopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuDismiss();
			}
		});

		MyClickListener l = new MyClickListener();
		llPickOneHeadIconChange.setOnClickListener(l);

		llTakeOneHeadIconChange.setOnClickListener(l);
		llCancelHeadIconChange.setOnClickListener(l);

		mPopMenu.showAtLocation(v.getRootView(), Gravity.BOTTOM, 0, 0);
		mPopMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		mPopMenu.update();
	}

	/**
	 * Resets mCanPopMenu only when a showing menu is actually dismissed.
	 */
	private void menuDismiss() {
		if (mPopMenu != null && mPopMenu.isShowing()) {
			// 取消掉悬浮框
			mPopMenu.dismiss();
			mCanPopMenu = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or failed results are ignored, so backing out of the camera, gallery or crop
		// leaves the current avatar unchanged.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			// Crops the file the camera wrote at the fixed path set in doTakeOne; no data intent
			// is needed here.
			case ACTIVITY_RETURN_TAKE:
				doPhotoCrop(Uri
						.fromFile(new File(FILE_PATH + "/temp_head_icon.jpg")));

				break;

			// The gallery returns the chosen image's URI in the result intent, and that URI goes
			// straight to the crop.
			case ACTIVITY_RETURN_PICK:
				Uri uri = data.getData();

				doPhotoCrop(uri);

				break;

			case ACTIVITY_RETURN_CROP:
				try {
					Bundle bundle = data.getExtras();
					Bitmap head = (Bitmap) bundle.getParcelable("data");
					// The current time in milliseconds names the crop file, so each crop gets a
					// new file.
					String filename = System.currentTimeMillis() + "";
					mFileUpload = ImageTools.savePhotoToSDCard(head, FILE_PATH, filename);

					// Upload starts only if the save produced a file on disk.
					if (mFileUpload != null && mFileUpload.exists()) {
						doUploadFile();
					} else {
						showToast("裁剪出错");
					}

					if (head != null) {
						// A radius of half the view height makes the image round; for example, a
						// height of 160 gives a radius of 80.
						int radius = ivTopFillinfo.getLayoutParams().height/2;
						
						DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showStubImage(0)
						.showImageForEmptyUri(0)
						.showImageOnFail(0)				
						.cacheInMemory()
						.displayer(new RoundedBitmapDisplayer(radius))
						.cacheOnDisc()
						.bitmapConfig(Bitmap.Config.RGB_565)
						.build();
						
						// Shows the saved file instead of the bitmap itself, so the view displays
						// exactly what was uploaded.
						ImageLoaderHelper.imageLoader.displayImage(Uri.fromFile(mFileUpload).toString(), ivTopFillinfo, options, ImageLoaderHelper.animateFirstListener);

					}

				} catch (Exception e) {
					showToast("裁剪出错");
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Uploads mFileUpload as multipart field "Filedata"; when it succeeds, the returned Avatar
	 * sets hasHeadIcon, is sent on to doChangeIcon and is kept in mAvatar for doCommit.
	 */
	private void doUploadFile() {
		try {
			RequestParams params = new RequestParams();

			
			TLog.d(TAG, "uploading avatar");
			
			params.put("ticket", UserUtils.getTicket(FillInfoActivity.this));

			params.put("Filedata", mFileUpload);

			params.put("os", "Android");
			params.put("phone_type", Build.MANUFACTURER);

			String pkName = getPackageName();

			// If the package info lookup fails, this default version string is sent.
			String versionName = "2.3.1";
			try {
				versionName = getPackageManager().getPackageInfo(pkName, 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				// keeps the default version
			}

			params.put("version", versionName);

			MgqDataHandler ahrHandler = new MgqDataHandler(
					FillInfoActivity.this, true, false) {

				@Override
				public boolean onSuccess(String content) {
					boolean ret = false;

					// The base handler decides if the response counts as success, and only then is
					// the body parsed as an Avatar.
					if (super.onSuccess(content)) {
						try {
							Avatar avatar = JSON.parseObject(content,
									Avatar.class);

							// Set before the edit-avatar call so that Done works even while that
							// second request is still running.
							hasHeadIcon = true;
							doChangeIcon(avatar);
							mAvatar = avatar;

							ret = true;

						} catch (Exception e) {
							showToast("上传失败");
							e.printStackTrace();
						}
					}

					return ret;
				}
			};
			MgqRestClient.post("http://uploads.example/avatar/mobile",
					params, ahrHandler);
		} catch (Exception e) {
			showToast("上传失败");
			e.printStackTrace();
		}

	}

	/**
	 * Posts the three avatar URLs returned by the upload to the account's edit-avatar endpoint,
	 * with the same ticket and device fields as the upload; it only shows a toast on success and
	 * changes no state here.
	 */
	private void doChangeIcon(Avatar avatar) {
		RequestParams params = new RequestParams();
		params.put("ticket", UserUtils.getTicket(this));
		params.put("os", "Android");
		params.put("phone_type", Build.MANUFACTURER);

		String pkName = getPackageName();

		String versionName = "2.3.1";
		try {
			versionName = getPackageManager().getPackageInfo(pkName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// keeps the default version
		}

		params.put("version", versionName);

		params.put("avatar_f", avatar.getData().getAvatar_f());
		params.put("avatar_u", avatar.getData().getAvatar_u());
		params.put("avatar_t", avatar.getData().getAvatar_t());

		MgqDataHandler ahrHandler = new MgqDataHandler(
				FillInfoActivity.this, true, false) {

			@Override
			public boolean onSuccess(String content) {

				boolean ret = false;

				if (super.onSuccess(content)) {
					showToast("上传成功");
					ret = true;
				}

				return ret;
			}
		};

		MgqRestClient.post("http://accounts.example/account/editavatar",
				params, ahrHandler);

	}
}
