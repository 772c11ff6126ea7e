/*
 * Lets the user replace a background image with one picked from the gallery or taken with the
 * camera. A click on either row starts an external activity with a request code, and
 * onActivityResult turns the returned result into a file path. doRefresh then passes that path
 * through doOOMCase, which decodes a downsampled bitmap, and saveBitmap2Tempfile, which writes it
 * as PNG to TEMP_FILE_PATH. Only then is TEMP_FILE_PATH handed to PersonalMainFragment.setNewBg
 * and the activity closed. In the camera case the same file is both the camera's output and the
 * final downsampled copy.
 */
package com.rallerel.wyl.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rallerel.common.activity.BaseActivity;
import com.rallerel.common.util.TLog;
import com.rallerel.wyl.R;
import com.rallerel.wyl.fragment.PersonalMainFragment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 更换背景图片
 * 
 */
public class ChangeBgActivity extends BaseActivity {
	private TextView tvTitle;
	private Button btLeftToptitle;
	private Button btRightToptitle;
	private ImageView ivBackToptitle;
	
	public static final String TAG = "ChangeBgActivity";
	private LinearLayout llPickOneChangeBg;
	private LinearLayout llTakeOneChangeBg;
	public File mFileUpload;
	/**
	 * Built once when the class loads, from the external storage root; it is both the camera's
	 * target file and the file every saved result is written to.
	 */
	public static final String TEMP_FILE_PATH = new StringBuilder(Environment
			.getExternalStorageDirectory().getAbsolutePath())
			.append("/dingding/").append("temp_bg.png").toString();
	public static final String TEMP_FILE_NAME = "temp_bg.png";
	/**
	 * 5 * 1024 * 1024 = 5,242,880 bytes.
	 */
	public static final int FILE_LIMIT_SIZE = 5 * 1024 * 1024;// 5M

	/**
	 * onActivityResult switches only on ACTIVITY_RETURN_TAKE and ACTIVITY_RETURN_PICK.
	 */
	public static final int ACTIVITY_RETURN_CROP = 2;
	private static final int ACTIVITY_RETURN_PICK = 1;
	private static final int ACTIVITY_RETURN_TAKE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_bg);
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
		
		tvTitle.setText(getString(R.string.title_changebg));
		llPickOneChangeBg = (LinearLayout) findViewById(R.id.llPickOneChangeBg);
		llTakeOneChangeBg = (LinearLayout) findViewById(R.id.llTakeOneChangeBg);
		// swidth is inherited; the height keeps a 640:187 ratio, and multiplying before dividing
		// keeps integer precision, e.g. 1080 wide gives 1080 * 187 / 640 = 315 after truncation.
		int bannerWidth = swidth;
		int bannerHeight = swidth * 187 / 640;
		// One LayoutParams object is shared by both rows, so they always get the same size.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				bannerWidth, bannerHeight);
		llPickOneChangeBg.setLayoutParams(lp);
		llTakeOneChangeBg.setLayoutParams(lp);

		// A single listener serves all three views and dispatches on the view id.
		MyClickListener mlistner = new MyClickListener();
		ivBackToptitle.setOnClickListener(mlistner);
		llPickOneChangeBg.setOnClickListener(mlistner);
		llTakeOneChangeBg.setOnClickListener(mlistner);
	}

	public void getData() {
	}

	class MyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.llPickOneChangeBg:// 点击选择照片
				doPickOne();
				break;
			case R.id.llTakeOneChangeBg:// 点击拍照
				doTakeOne();
				break;
			case R.id.ivBackToptitle:
				ChangeBgActivity.this.finish();
				break;

			default:
				break;
			}

		}

	}

	/**
	 * 选择一张图片
	 */
	private void doPickOne() {
		// The picker returns the chosen image as a content URI in the result intent, which
		// onActivityResult resolves to a file path.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, ChangeBgActivity.ACTIVITY_RETURN_PICK);
	}

	/**
	 * 拍一张照
	 */
	private void doTakeOne() {
		TLog.d(TAG, "into doTakeOne");
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(TEMP_FILE_PATH);
		Uri imageUri = Uri.fromFile(file);
		// With EXTRA_OUTPUT set, the camera writes the full image to TEMP_FILE_PATH, so the TAKE
		// result reads that file instead of the returned intent.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, ACTIVITY_RETURN_TAKE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored and the activity stays open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ACTIVITY_RETURN_TAKE: // 拍照返回
				doRefresh(TEMP_FILE_PATH);
				break;
			case ACTIVITY_RETURN_PICK:// 从相册选取返回
				Cursor cursor = null;
				try {
					// The DATA column of the picked row holds the image's file path; a null
					// intent, null cursor or missing column throws and ends up in the toast
					// branch, and the cursor is closed in every case.
					String[] proj = { MediaStore.Images.Media.DATA };
					ContentResolver cr = this.getContentResolver();
					cursor = cr.query(data.getData(), proj, null, null, null);
					int actual_image_column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String filePath = cursor
							.getString(actual_image_column_index);
					doRefresh(filePath);
				} catch (Exception e) {
					showToast("获取背景图片失败");
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The image must be decoded and saved to TEMP_FILE_PATH before setNewBg gets that path; if
	 * anything here throws, it is only logged and the activity is not finished.
	 */
	private void doRefresh(String filePath) {
		try {
				TLog.d(TAG, "into TEMP_FILE_PATH");
				doOOMCase(filePath);
				PersonalMainFragment.setNewBg(TEMP_FILE_PATH);
				finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void doOOMCase(String filePath) {
		// 获取这个图片的宽和高
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// The first pass reads only outWidth and outHeight without allocating pixels; the flag
		// must be reset before the second decode or no bitmap is returned.
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, newOpts);// 此时返回空
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float maxHeight = 600f;// 这里设置高度为600f
		float maxWidth = 800f;// 这里设置宽度为800f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int sampleSize = 1;// sampleSize=1表示不缩放
		// Only the longer side is checked against its limit. A 3264x2448 photo gives sampleSize = 3264 /
		// 800 = 4 after truncation. Square images are checked by their width.
		if (w >= h && w > maxWidth) {// 如果宽度大的话根据宽度固定大小缩放
			sampleSize = (int) (newOpts.outWidth / maxWidth);
		} else if (w < h && h > maxHeight) {// 如果高度高的话根据高度固定大小缩放
			sampleSize = (int) (newOpts.outHeight / maxHeight);
		}
		// Keeps the sample size at least 1 before it is given to the decoder.
		if (sampleSize <= 0) {
			sampleSize = 1;
		}
		TLog.d(TAG, "inSampleSize=" + sampleSize);
		newOpts.inSampleSize = sampleSize;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		saveBitmap2Tempfile(BitmapFactory.decodeFile(filePath, newOpts));
	}

	/**
	 * Creates the CACHE_FILE_PATH folder (one level only) if absent, then overwrites
	 * TEMP_FILE_PATH with a PNG; any write failure is logged and not rethrown, so doRefresh still
	 * goes on to setNewBg.
	 */
	private void saveBitmap2Tempfile(Bitmap bitmap) {
		TLog.d(TAG, "saveBitmap2Tempfile");
		File fileFolder = new File(CACHE_FILE_PATH);
		if (!fileFolder.exists()) {
			fileFolder.mkdir();
		}

		File file = new File(TEMP_FILE_PATH);

		try {
			file.createNewFile();
			FileOutputStream fOut = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the bitmap to TEMP_FILE_PATH exactly as saveBitmap2Tempfile does, with the folder and
	 * file paths logged as well.
	 */
	private void saveTakePic2Tempfile(Bitmap bitmap) {
		TLog.d(TAG, "saveTakePic2Tempfile");
		TLog.d(TAG, "CACHE_FILE_PATH=" + CACHE_FILE_PATH);
		File fileFolder = new File(CACHE_FILE_PATH);
		if (!fileFolder.exists()) {
			fileFolder.mkdir();
		}

		File file = new File(TEMP_FILE_PATH);
		TLog.d(TAG, "TEMP_FILE_PATH=" + TEMP_FILE_PATH);
		try {
			file.createNewFile();
			FileOutputStream fOut = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
