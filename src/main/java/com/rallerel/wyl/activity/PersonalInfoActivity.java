/*
 * Shows the stored user's nickname, area, constellation and a round avatar, and opens other
 * screens to edit the text fields. Changing the avatar runs as a chain: a bottom popup offers
 * gallery or camera, either result goes to the system crop at 240x240, the returned bitmap is
 * saved to external storage and uploaded, the upload's URLs are posted to the edit-avatar
 * endpoint, and the new avatar sizes are saved into the stored user and redisplayed. onResume
 * reloads everything, so edits made on other screens appear on return. mCanPopMenu lets only one
 * popup open at a time.
 */
package com.rallerel.wyl.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rallerel.common.activity.BaseActivity;
import com.rallerel.common.util.ImageLoaderHelper;
import com.rallerel.common.util.ImageTools;
import com.rallerel.common.util.MgqDataHandler;
import com.rallerel.common.util.MgqRestClient;
import com.rallerel.common.util.UserUtils;
import com.rallerel.wyl.R;
import com.rallerel.wyl.fragment.PersonalMainFragment;
import com.rallerel.wyl.vo.Avatar;
import com.rallerel.wyl.vo.UserData;
import com.rallerel.wyl.vo.UserInfo;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

public class PersonalInfoActivity extends BaseActivity {

	private static final String TAG = "PersonalInfoActivity";
	/**
	 * Request codes that tell onActivityResult which started activity has returned, and so which
	 * step of the avatar chain comes next.
	 */
	private static final int ACTIVITY_RETURN_TAKE = 0;
	private static final int ACTIVITY_RETURN_PICK = 1;
	public static final int ACTIVITY_RETURN_CROP = 2;
	
	private TextView tvTitle;
	private Button btLeftToptitle;
	private Button btRightToptitle;
	private ImageView ivBackToptitle;
	
	private ImageView ivTopPersonalinfo; 
	
	private LinearLayout llNicknamePersonalinfo;
	private LinearLayout llAreaPersonalinfo;
	private LinearLayout llConstellationPersonalinfo;
	
	private TextView tvNicknameContentPersonalinfo;
	private TextView tvAreaContentPersonalinfo;
	private TextView tvConstellationContentPersonalinfo;
	
	private LinearLayout llPickOneHeadIconChange;
	private LinearLayout llTakeOneHeadIconChange;
	private LinearLayout llCancelHeadIconChange;
	
	/**
	 * The popup currently in use; mCanPopMenu is false while it is open and is set back to true
	 * whenever menuDismiss or the back key closes it.
	 */
	private static PopupWindow mPopMenu;
	private boolean mCanPopMenu = true;
	
	/**
	 * Loaded by getData; doUpdateUserInfo changes its avatar fields and saves it back.
	 */
	private UserInfo mUser;
	
	/**
	 * The saved crop result that doUploadFile sends.
	 */
	public File mFileUpload;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		init();
		// onResume also calls getData, so on first start the data is loaded twice.
		getData();
	}
	
	private void init() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btLeftToptitle = (Button) findViewById(R.id.btLeftToptitle);
		btRightToptitle = (Button) findViewById(R.id.btRightToptitle);
		ivBackToptitle = (ImageView) findViewById(R.id.ivBackToptitle);
		ivBackToptitle.setVisibility(View.VISIBLE);
		btLeftToptitle.setVisibility(View.GONE);
		btRightToptitle.setVisibility(View.GONE);
		tvTitle.setText(getResources().getString(R.string.title_personalinfo));
		
		llNicknamePersonalinfo = (LinearLayout) findViewById(R.id.llNicknamePersonalinfo);
		llAreaPersonalinfo = (LinearLayout) findViewById(R.id.llAreaPersonalinfo);
		llConstellationPersonalinfo = (LinearLayout) findViewById(R.id.llConstellationPersonalinfo);
		
		ivTopPersonalinfo = (ImageView) findViewById(R.id.ivTopPersonalinfo);
		
		tvNicknameContentPersonalinfo = (TextView) findViewById(R.id.tvNicknameContentPersonalinfo);
		tvAreaContentPersonalinfo = (TextView) findViewById(R.id.tvAreaContentPersonalinfo);
		tvConstellationContentPersonalinfo = (TextView) findViewById(R.id.tvConstellationContentPersonalinfo);
		
		MyClickListener l = new MyClickListener();
		ivBackToptitle.setOnClickListener(l);
		llNicknamePersonalinfo.setOnClickListener(l);
		llAreaPersonalinfo.setOnClickListener(l);
		llConstellationPersonalinfo.setOnClickListener(l);
		ivTopPersonalinfo.setOnClickListener(l);
	}
	
	private void getData() {
		mUser = UserUtils.getUser(this);
		
		tvNicknameContentPersonalinfo.setText(mUser.getNickname());
		
		// When both province and city are empty, a fixed area text is shown instead of the
		// "province/city" form.
		if ("".equalsIgnoreCase(mUser.getProvince()) && "".equalsIgnoreCase(mUser.getCity())) {
			tvAreaContentPersonalinfo.setText("湖南省长沙市");
		} else {
			tvAreaContentPersonalinfo.setText(mUser.getProvince() + "/" + mUser.getCity());
		}
		tvConstellationContentPersonalinfo.setText(UserUtils.getConstellation(mUser.getConstellation()));
		
		DisplayImageOptions options;
		ImageLoader imageLoader = ImageLoaderHelper.imageLoader;
		
		// Half the view's layout height turns a square avatar into a circle; for example, a height
		// of 120 px gives a corner radius of 60.
		int radius = ivTopPersonalinfo.getLayoutParams().height / 2;
		
		options = new DisplayImageOptions.Builder()
					.showStubImage(0)
					.showImageForEmptyUri(0)
					.showImageOnFail(0)
					.cacheInMemory()
					.displayer(new RoundedBitmapDisplayer(radius))
					.cacheOnDisc()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		
		imageLoader.displayImage(mUser.getAvatar_h(), ivTopPersonalinfo, options, ImageLoaderHelper.animateFirstListener);
	}
	
	private void menuPopWindow(View v) {
		View menuPopView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_headicon_change, null);
    	// The popup spans the full width and is only as tall as its content, and it is anchored to
    	// the bottom of the window.
    	mPopMenu = new PopupWindow(menuPopView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    	
    	llPickOneHeadIconChange = (LinearLayout) menuPopView.findViewById(R.id.llPickOneHeadIconChange);
    	llTakeOneHeadIconChange = (LinearLayout) menuPopView.findViewById(R.id.llTakeOneHeadIconChange);
    	llCancelHeadIconChange = (LinearLayout) menuPopView.findViewById(R.id.llCancelHeadIconChange);
    	
    	// A tap on the popup's root view outside the three rows closes it.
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
    	// The background is set after showAtLocation, so update() is needed to apply it to the
    	// window already on screen.
    	mPopMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    	mPopMenu.update();
    }
	
    @Override
    protected void onResume() {
    	super.onResume();
    	getData();
    }

    /**
     * Asks for a square 1:1 crop scaled to 240x240. "return-data" makes the result Intent carry
     * the bitmap under "data", which is the key the ACTIVITY_RETURN_CROP branch reads.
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
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, ACTIVITY_RETURN_PICK);
	}

	private void doTakeOne() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to a fixed cache file, and onActivityResult rebuilds
		// the same path instead of reading the returned Intent.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CACHE_FILE_PATH, "temp_head_icon.jpg")));
		startActivityForResult(openCameraIntent, ACTIVITY_RETURN_TAKE);
	}
	
	private void menuDismiss() {
		// mCanPopMenu is reset only when a popup was actually showing.
		if (mPopMenu != null && mPopMenu.isShowing()) {
			mPopMenu.dismiss();
			mCanPopMenu = true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		
		// With the popup open, the first back press only closes it and is consumed, because
		// handled stays true. Repeats and other keys get the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			if (mPopMenu != null && mPopMenu.isShowing()) {
				mPopMenu.dismiss();
				mPopMenu = null;
				mCanPopMenu = true;
			}else{
				handled = super.onKeyDown(keyCode, event);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled results are ignored, so backing out of the camera, picker or crop leaves the
		// avatar unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			
			case ACTIVITY_RETURN_TAKE:
				doPhotoCrop(Uri.fromFile(new File(CACHE_FILE_PATH + "/temp_head_icon.jpg")));
				break;
	
			case ACTIVITY_RETURN_PICK:
				doPhotoCrop(data.getData());
				break;
	
			case ACTIVITY_RETURN_CROP:
				try {
					// The cropped bitmap is shown at once, before the upload confirms it.
					Bitmap head = (Bitmap)data.getExtras().getParcelable("data");
					if (head != null) {
						ivTopPersonalinfo.setImageBitmap(head);
					}
					// A millisecond timestamp gives each crop a new file name in the external
					// storage root.
					String filename = String.valueOf(System.currentTimeMillis());
					String filepath = Environment.getExternalStorageDirectory().getAbsolutePath();
					mFileUpload = ImageTools.savePhotoToSDCard(head, filepath, filename);
					// The upload runs only if the saved file exists. Any exception in this branch,
					// such as missing extras, shows the same crop error toast.
					if (mFileUpload != null && mFileUpload.exists()) {
						doUploadFile();
					} else {
						showToast("裁剪出错");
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

    private void doUploadFile() {
		try {
			RequestParams params = new RequestParams();
			// The image goes out as a multipart file under the form field "Filedata".
			params.put("Filedata", mFileUpload);
			
	    	MgqDataHandler ahrHandler = new MgqDataHandler(PersonalInfoActivity.this, true, false) {
				@Override
				public boolean onSuccess(String body) {
					boolean result = false;
					
					// The reply is parsed as an Avatar and its three URLs go to doChangeIcon. A
					// parse failure shows the upload failure toast and returns false.
					if (super.onSuccess(body)) {
						try {
							Avatar avatar = JSON.parseObject(body, Avatar.class);
			                doChangeIcon(avatar);
							
			                result = true;
						} catch (Exception e) {
							PersonalInfoActivity.this.showToast("上传失败");
							e.printStackTrace();
						}
					}
					
					return result;
				}
	    	};
	    	MgqRestClient.post("https://upload.userhub.example/avatar/mobile", params, ahrHandler, this);
		} catch (Exception e) {
			showToast("上传失败");
			e.printStackTrace();
		}
	}
    
    private void doChangeIcon(Avatar avatar) {
    	RequestParams params = new RequestParams();
		// The three URLs from the upload reply are passed on unchanged to the second request.
		params.put("avatar_f", avatar.getData().getAvatar_f());
		params.put("avatar_u", avatar.getData().getAvatar_u());
		params.put("avatar_t", avatar.getData().getAvatar_t());
		
    	MgqDataHandler ahrHandler = new MgqDataHandler(PersonalInfoActivity.this, true, false) {
    		@Override
			public boolean onSuccess(String body) {
				boolean result = false;
				
				if (super.onSuccess(body)) {
					try {
						// The reply's inner user supplies the new avatar sizes. getData then
						// reloads from storage and redraws the avatar from the new avatar_h.
						UserData user = JSON.parseObject(body, UserData.class);
		        		doUpdateUserInfo(user.getData());
		        		PersonalInfoActivity.this.showToast("上传成功");
		        		
		        		PersonalInfoActivity.this.getData();
		        		PersonalMainFragment.needRefresh();
		        		
						result = true;
					} catch (Exception e) {
						PersonalInfoActivity.this.showToast("上传失败");
						e.printStackTrace();
					}
				}
				
				return result;
			}
		};
		MgqRestClient.post("https://api.userhub.example/account/editavatar", params, ahrHandler, this);
    }
    
    /**
     * Only the three avatar fields are copied into mUser, so the other cached fields keep their
     * values before it is saved.
     */
    private void doUpdateUserInfo(UserInfo user) {
    	mUser.setAvatar_h(user.getAvatar_h());
    	mUser.setAvatar_m(user.getAvatar_m());
    	mUser.setAvatar_s(user.getAvatar_s());
    	UserUtils.saveUser(mUser, this);
    }
	
	class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			
			case R.id.ivBackToptitle:
				finish();
				break;
				
			// Any change made there shows here through onResume calling getData.
			case R.id.llNicknamePersonalinfo:
			{
				Intent intent = new Intent();
				intent.setClass(PersonalInfoActivity.this, NicknameSettingActivity.class);
				startActivity(intent);
				break;
			}
				
			case R.id.llAreaPersonalinfo:
			{
				Intent intent = new Intent();
				intent.setClass(PersonalInfoActivity.this, AreaSignSettingActivity.class);
				startActivity(intent);
				break;
			}
			
			// This row starts the same activity as the area row.
			case R.id.llConstellationPersonalinfo:
			{
				Intent intent = new Intent();
				intent.setClass(PersonalInfoActivity.this, AreaSignSettingActivity.class);
				startActivity(intent);
				break;
			}
			
			case R.id.ivTopPersonalinfo:
				// Repeated taps while the popup is open do nothing.
				if (mCanPopMenu) {
					menuPopWindow(v);
					mCanPopMenu = false;
				}
				break;
				
			case R.id.llPickOneHeadIconChange:
				// The popup is closed before the picker or camera starts, so it is not still
				// showing when the user returns.
				menuDismiss();
				doPickOne();
				break;
				
			case R.id.llTakeOneHeadIconChange:
				menuDismiss();
				doTakeOne();
				break;
				
			case R.id.llCancelHeadIconChange:
				menuDismiss();
				break;
				
			default:
				break;
			}
		}
		
	}
	
}
