/*
 * Every factory builds a view animation, sets its timing, and attaches a listener from getListener
 * that forwards only the end event to the optional callback. The alpha factory always uses the 300
 * ms default. The translate factory has a short form with default timing and a full form, and the
 * scale factory takes every setting.
 */
package com.rallerel.common.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Builds view animations that report their end to a BaseAnimCallBack (which may be null).
 */
public class AnimationUtil {

	/**
	 * Interpolators hold no per-animation state, so one shared instance serves every animation.
	 */
	public static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
	public static final Interpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator();

	/** Duration of the animations whose callers give none. */
	private static final long DEFAULT_DURATION = 300;

	public static Animation getAlphaAnimation(float fromAlpha, float toAlpha,
			BaseAnimCallBack callBack) {
		Animation animation = new AlphaAnimation(fromAlpha, toAlpha);
		animation.setDuration(DEFAULT_DURATION);
		animation.setAnimationListener(getListener(callBack));
		return animation;
	}

	/**
	 * Defaults are 300 ms, decelerating, and no fillAfter, so the view is drawn back at its
	 * laid-out place when the animation ends.
	 */
	public static Animation getTranslateAnimation(float fromXDelta, float toXDelta,
			float fromYDelta, float toYDelta, BaseAnimCallBack callBack) {
		return getTranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta,
				DEFAULT_DURATION, DECELERATE_INTERPOLATOR, false, callBack);
	}

	public static Animation getTranslateAnimation(float fromXDelta, float toXDelta,
			float fromYDelta, float toYDelta, long duration, Interpolator interpolator,
			boolean fillAfter, BaseAnimCallBack callBack) {
		Animation animation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		animation.setDuration(duration);
		animation.setInterpolator(interpolator);
		// fillAfter only keeps the final transform drawn; the view's layout bounds and touch area
		// stay where they were.
		animation.setFillAfter(fillAfter);
		animation.setAnimationListener(getListener(callBack));
		return animation;
	}

	public static Animation getScaleAnimation(float fromX, float toX, float fromY, float toY,
			int pivotXType, float pivotXValue, int pivotYType, float pivotYValue,
			long duration, Interpolator interpolator, boolean fillAfter,
			BaseAnimCallBack callBack) {
		// Pivot types are Animation constants; for example, RELATIVE_TO_SELF with pivot values 0.5
		// and 0.5 scales around the view's centre.
		Animation animation = new ScaleAnimation(fromX, toX, fromY, toY, pivotXType,
				pivotXValue, pivotYType, pivotYValue);
		animation.setDuration(duration);
		animation.setInterpolator(interpolator);
		animation.setFillAfter(fillAfter);
		animation.setAnimationListener(getListener(callBack));
		return animation;
	}

	private static Animation.AnimationListener getListener(final BaseAnimCallBack callBack) {
		return new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (callBack != null) {
					callBack.animationEnd();
				}
			}
		};
	}

	/**
	 * Told when an animation ends. Subclasses override animationEnd and may call super.
	 */
	public static class BaseAnimCallBack {

		/**
		 * Empty by default, so a subclass that calls super.animationEnd() gets no extra effect.
		 */
		public void animationEnd() {
		}
	}
}
