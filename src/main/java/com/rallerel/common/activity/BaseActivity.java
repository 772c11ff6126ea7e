/*
 * Hosts a shared layout in which subclass content sits in a frame under a progress overlay, and
 * gives subclasses screen metrics, toasts, unit conversion, font scaling and an exit dialog.
 * onCreate must run first: it finds the overlay views, registers the activity with the application
 * object (undone in onDestroy), records screen metrics and makes the cache folder. The overlay is
 * driven by showLoading, setContentShow and an optional reload listener, and a tap on the overlay
 * while the spinner is hidden starts a reload.
 */
package com.rallerel.common.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerel.common.sys.DemoApp;
import com.rallerel.common.sys.SysConst;
import com.rallerel.common.util.AnimationUtil;
import com.rallerel.common.util.DensityUtil;
import com.rallerel.wyl.R;

import java.io.File;

public class BaseActivity extends Activity implements SysConst {

	private static final String TAG = "BaseActivity";
	protected DemoApp app;

	/**
	 * Static, so each getScreen call overwrites the values seen by every activity and by code that
	 * has no instance.
	 */
	public static int swidth, sheight, densityDpi;
	protected float density = 1.0f;
	protected float scaledDensity;
	protected ProgressDialog progressDialog;

	private LinearLayout progress_container;
	private FrameLayout content_container;
	/**
	 * Optional; while null the overlay ignores taps and showLoading(false) leaves the reload text
	 * hidden.
	 */
	private OnTouchReloadListener onTouchReloadListener;
	private ProgressBar progressBar;
	private TextView tvTouchToReload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_base);

		progress_container = (LinearLayout) findViewById(R.id.progress_container);
		content_container = (FrameLayout) findViewById(R.id.content_container);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		tvTouchToReload = (TextView) findViewById(R.id.tvTouchToReload);

		progress_container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onTouchReloadListener != null) {
					// Reacts only once loading has stopped, so taps while the spinner shows do not
					// trigger overlapping reloads.
					if (progressBar.getVisibility() == View.GONE) {
						tvTouchToReload.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
						onTouchReloadListener.onTouchReload();
					}
				}
			}
		});

		// The cast holds only when the application object is a DemoApp; otherwise it throws
		// ClassCastException.
		app = (DemoApp) getApplicationContext();

		app.addActivity(this);

		this.getScreen();
		initCacheFolder();
	}

	private void initCacheFolder() {

		// 检测缓存文件夹是否存在，不存在则重新创建
		File fileFolder = new File(CACHE_FILE_PATH);
		if (!fileFolder.exists()) {
			// mkdir creates only the last path element, so the parent of CACHE_FILE_PATH must
			// already exist.
			fileFolder.mkdir();
		}

	}

	public void setContentShow(boolean isShow) {
		if (isShow && progress_container != null) {
			// Fades the overlay from opaque to transparent and only then hides it; INVISIBLE
			// rather than GONE is the state isContentShow tests for.
			progress_container.startAnimation(AnimationUtil.getAlphaAnimation(
					1f, 0f, new AnimationUtil.BaseAnimCallBack() {
						@Override
						public void animationEnd() {
							super.animationEnd();
							progress_container.setVisibility(View.INVISIBLE);
						}
					}));
		} else {
			progress_container.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Switches the overlay between spinner and reload text; it never hides the overlay itself,
	 * which is left to setContentShow.
	 */
	public void showLoading(boolean isLoading) {
		if (isLoading) {
			tvTouchToReload.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			if (onTouchReloadListener != null) {
				tvTouchToReload.setVisibility(View.VISIBLE);
			}
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds the view into the content frame below the overlay instead of replacing the window
	 * content; a null view, or a call before onCreate has found the frame, is ignored. Only this
	 * View overload is redirected, so setContentView(int) still goes to Activity.
	 */
	public void setContentView(View view) {
		if (view != null && content_container != null) {
			content_container.addView(view);
		}
	}

	public boolean isContentShow() {
		return progress_container.getVisibility() == View.INVISIBLE;
	}

	/**
	 * A null listener is ignored and cannot clear one already set; the first non-null listener
	 * also sets the reload prompt text.
	 */
	public void setOnTouchReloadListener(OnTouchReloadListener listener) {
		if (listener != null) {
			this.onTouchReloadListener = listener;
			tvTouchToReload.setText("点击屏幕重新加载");
		}
	}

	public interface OnTouchReloadListener {
		public void onTouchReload();
	}

	@Override
	protected void onDestroy() {
		app.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Reads the default display's metrics, writing the shared static size and dpi fields plus this
	 * instance's density and the scaledDensity that setFontSize uses.
	 */
	public void getScreen() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric); // 取得窗口属性
		swidth = metric.widthPixels; // asume width
		sheight = metric.heightPixels; // asume height;
		densityDpi = metric.densityDpi;
		density = metric.density; // density is 0,75 for small | .75*160=120dpi,
									// 1 for mdpi|160dpi, 1.5 for hdpi|240dpi,
									// 2 for xhdpi|320dpi, 3 for xxhdpi|480dpi
		scaledDensity = metric.scaledDensity;
	}

	public void showToast(String mes) {
		Toast.makeText(getApplicationContext(), mes, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		Toast.makeText(getApplicationContext(), getResources().getString(resId),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Changes text size by dsize pixels: getTextSize returns pixels, the sum goes through
	 * DensityUtil.px2sp with scaledDensity, and setTextSize takes sp. A ViewGroup recurses into
	 * every child, so a whole layout can be passed; views of any other type are left alone.
	 */
	public void setFontSize(View v, float dsize) {
		if (this.isSubClassOf(android.widget.TextView.class, v.getClass())
				|| this.isSubClassOf(android.view.ViewGroup.class,
						v.getClass())) {
			if (v instanceof android.widget.TextView) {
				((android.widget.TextView) v)
						.setTextSize(DensityUtil.px2sp(
								((android.widget.TextView) v).getTextSize()
										+ dsize, scaledDensity));
			} else if (v instanceof android.widget.EditText) {
				((android.widget.EditText) v)
						.setTextSize(DensityUtil.px2sp(
								((android.widget.EditText) v).getTextSize()
										+ dsize, scaledDensity));
			} else if (v instanceof android.widget.Button) {
				((android.widget.Button) v)
						.setTextSize(DensityUtil.px2sp(
								((android.widget.Button) v).getTextSize()
										+ dsize, scaledDensity));
			} else {
				int vChildCount = ((android.view.ViewGroup) v).getChildCount();
				for (int i = 0; i < vChildCount; i++) {
					setFontSize(((android.view.ViewGroup) v).getChildAt(i), dsize);
				}
			}
		}
	}

	/**
	 * True when subClass is superClass or a subclass of it; asSubclass throws ClassCastException
	 * otherwise.
	 */
	private boolean isSubClassOf(Class superClass, Class subClass) {
		boolean isSub = false;
		try {
			subClass.asSubclass(superClass);
			isSub = true;
		} catch (ClassCastException e) {
		}
		return isSub;
	}

	/**
	 * Rounds to nearest by adding 0.5 before truncating: 11dp at density 1.5 gives 16.5 + 0.5 =
	 * 17.0, so 17.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Same rounding in reverse: 31px at density 2 gives 15.5 + 0.5 = 16.0, so 16.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 退出应用提示对话框
	 */
	public void showExitDialog() {
		// The dialog is created first so the click listeners can capture it and dismiss it.
		// Confirm ends the app through app.exit, and if that throws, System.exit(0) ends the
		// process instead.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		View view = View.inflate(this, R.layout.dialog_confirm, null);
		Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		TextView tvContent = (TextView) view.findViewById(R.id.tvDialogContent);
		tvContent.setText(R.string.dialog_sure_quit);

		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					dialog.dismiss();
					app.exit();
				} catch (Exception e) {
					System.exit(0);
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		builder.setInverseBackgroundForced(true);
		// Zero spacing lets the inflated dialog_confirm layout fill the dialog frame.
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
	}

	@Override
	public void onBackPressed() {
		// overridePendingTransition applies to the finish just called, so the old screen slides
		// out to the right.
		this.finish();
		this.overridePendingTransition(R.anim.i_no_slide,
				R.anim.i_slide_out_right);
		super.onBackPressed();
	}

}
