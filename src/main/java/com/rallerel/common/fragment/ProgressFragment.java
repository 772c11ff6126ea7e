/*
 * Wraps subclass content in two layers: content_container below, and progress_container on top
 * holding a spinner and a reload hint. The views are looked up in onCreateView, so every public
 * method checks for null and does nothing before then. The overlay has three states: loading
 * (spinner), failed (hint, shown only when a reload listener is set) and hidden after
 * setContentShown(true). A tap on the failed overlay switches it back to loading before the
 * listener is called.
 */
package com.rallerel.common.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rallerel.common.util.AnimationUtil;
import com.rallerel.wyl.R;

/**
 * Base fragment that places subclass content under a loading/tap-to-reload overlay, as
 * BaseActivity does for activities. Subclasses return super.onCreateView(...) and hand their own
 * view to setContentView(View) in onActivityCreated.
 */
public class ProgressFragment extends Fragment {

	private LinearLayout progress_container;
	private FrameLayout content_container;
	/**
	 * Null until setOnTouchReloadListener is called; while it is null, the overlay never shows the
	 * hint and ignores taps.
	 */
	private OnTouchReloadListener onTouchReloadListener;
	private ProgressBar progressBar;
	private TextView tvTouchToReload;

	public ProgressFragment() {
	}

	/**
	 * Returns the base layout (activity_base): an empty content container under the overlay.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View view = inflater.inflate(R.layout.activity_base, container, false);

		progress_container = (LinearLayout) view.findViewById(R.id.progress_container);
		content_container = (FrameLayout) view.findViewById(R.id.content_container);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		tvTouchToReload = (TextView) view.findViewById(R.id.tvTouchToReload);

		progress_container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap only reloads when a listener is set and the spinner is gone, so taps
				// during a load are ignored.
				if (onTouchReloadListener != null) {
					if (progressBar.getVisibility() == View.GONE) {
						tvTouchToReload.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
						onTouchReloadListener.onTouchReload();
					}
				}
			}
		});
		return view;
	}

	/**
	 * true fades the overlay out and hides it when the fade ends; false shows it at once. Calls
	 * made before onCreateView (a request started there can answer early) are ignored.
	 */
	public void setContentShown(boolean shown) {
		if (progress_container == null) {
			return;
		}
		if (shown) {
			// The fade uses AnimationUtil's 300 ms default and keeps no end state, so without the
			// visibility change in the callback the overlay would snap back to full opacity.
			progress_container.startAnimation(AnimationUtil.getAlphaAnimation(
					1f, 0f, new AnimationUtil.BaseAnimCallBack() {
						@Override
						public void animationEnd() {
							super.animationEnd();
							// INVISIBLE rather than GONE, because isContentShow tests for
							// INVISIBLE.
							progress_container.setVisibility(View.INVISIBLE);
						}
					}));
		} else {
			// No animation here, so the overlay covers the content at once, showing whichever of
			// spinner or hint showLoading last chose.
			progress_container.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Switches the overlay between spinner and failure state; passing false is what arms
	 * tap-to-reload, since the click handler only acts once the spinner is GONE.
	 */
	public void showLoading(boolean isLoading) {
		if (progressBar == null) {
			return;
		}
		if (isLoading) {
			tvTouchToReload.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			// The reload hint only appears when a listener exists, since without one a tap does
			// nothing.
			if (onTouchReloadListener != null) {
				tvTouchToReload.setVisibility(View.VISIBLE);
			}
			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds view to the content container; null is ignored.
	 */
	public void setContentView(View view) {
		// Each call adds another child, and earlier views are not removed.
		if (view != null && content_container != null) {
			content_container.addView(view);
		}
	}

	/**
	 * During the 300 ms fade the overlay is still VISIBLE, so this turns true only after the fade
	 * has ended.
	 */
	public boolean isContentShow() {
		return progress_container != null
				&& progress_container.getVisibility() == View.INVISIBLE;
	}

	/**
	 * A null listener is ignored, so a listener once set cannot be cleared here.
	 */
	public void setOnTouchReloadListener(OnTouchReloadListener listener) {
		if (listener != null) {
			this.onTouchReloadListener = listener;
			// The hint text is only set when the view already exists; a listener set before
			// onCreateView leaves the layout's own text in place.
			if (tvTouchToReload != null) {
				tvTouchToReload.setText("点击屏幕重新加载");
			}
		}
	}

	public interface OnTouchReloadListener {
		public void onTouchReload();
	}

	public void showToast(String mes) {
		Toast.makeText(getActivity(), mes, Toast.LENGTH_SHORT).show();
	}
}
