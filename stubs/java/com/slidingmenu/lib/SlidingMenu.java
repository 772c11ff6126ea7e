// Stand-in for the SlidingMenu library's com.slidingmenu.lib.SlidingMenu (not served by any registry here).
package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A FrameLayout holding the behind view(s) and, on top, the content. A menu is shown by moving the
 * content aside so the menu shows in all but the behind offset; showing the content moves it back.
 * With TOUCHMODE_FULLSCREEN a horizontal swipe over the content opens or closes a menu, and a tap
 * on the content while a menu shows closes it.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;

	/**
	 * The library also has TOUCHMODE_MARGIN, its default, which opens a menu by a drag from the
	 * screen edge; here every mode but this one, the default 0 included, turns off swiping and
	 * tap-to-close alike.
	 */
	public static final int TOUCHMODE_FULLSCREEN = 1;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private static final int SHOWING_CONTENT = 0;
	private static final int SHOWING_MENU = 1;
	private static final int SHOWING_SECONDARY = 2;

	private final FrameLayout mBehind;
	private final FrameLayout mBehindSecondary;
	private final FrameLayout mContent;
	private int mShowing = SHOWING_CONTENT;
	private int mMode = LEFT;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadow;
	private Drawable mSecondaryShadow;
	private float mFadeDegree;
	private int mTouchModeAbove;
	private OnOpenedListener mOpenedListener;
	private OnClosedListener mClosedListener;

	private final int mTouchSlop;
	private float mDownX, mDownY;
	private boolean mSwiped;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mBehindSecondary = new FrameLayout(context);
		mContent = new FrameLayout(context);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mBehindSecondary, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
		placeBehindViews();
		applyShowing();
	}

	public void setContent(View view) {
		mContent.removeAllViews();
		mContent.addView(view);
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setSecondaryMenu(int res) {
		setSecondaryMenu(inflate(getContext(), res, null));
	}

	public void setSecondaryMenu(View view) {
		mBehindSecondary.removeAllViews();
		mBehindSecondary.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** LEFT: the menu is on the left; RIGHT: on the right; LEFT_RIGHT: menu left, secondary menu right. */
	public void setMode(int mode) {
		mMode = mode;
		placeBehindViews();
		applyShowing();
	}

	/** The width of content left showing beside an open menu. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = (int) getResources().getDimension(resId);
		placeBehindViews();
		applyShowing();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = (int) getResources().getDimension(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadow = getResources().getDrawable(resId);
		invalidate();
	}

	/** The shadow beside the content while the secondary menu shows. */
	public void setSecondaryShadowDrawable(int resId) {
		mSecondaryShadow = getResources().getDrawable(resId);
		invalidate();
	}

	/** The behind view is not shown part-way open here, so the fade degree has nothing to darken. */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		mClosedListener = listener;
	}

	public void showContent() {
		show(SHOWING_CONTENT);
	}

	public void showMenu() {
		show(SHOWING_MENU);
	}

	public void showSecondaryMenu() {
		show(SHOWING_SECONDARY);
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	/** True while either menu shows. */
	public boolean isMenuShowing() {
		return mShowing != SHOWING_CONTENT;
	}

	public boolean isSecondaryMenuShowing() {
		return mShowing == SHOWING_SECONDARY;
	}

	/**
	 * The library scrolls the content aside with an animation and calls the opened or closed
	 * listener when it settles; here the content moves in one step and the listener runs at once,
	 * before this call returns.
	 */
	private void show(int showing) {
		if (mShowing == showing) {
			return;
		}
		mShowing = showing;
		applyShowing();
		if (showing == SHOWING_CONTENT) {
			if (mClosedListener != null) {
				mClosedListener.onClosed();
			}
		} else if (mOpenedListener != null) {
			mOpenedListener.onOpened();
		}
	}

	/** The menu sits on the right only in RIGHT mode; the secondary menu always on the right. */
	private boolean isOnLeft(int showing) {
		return showing == SHOWING_MENU && mMode != RIGHT;
	}

	private void placeBehindViews() {
		place(mBehind, mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT);
		place(mBehindSecondary, Gravity.RIGHT);
	}

	private void place(View behind, int gravity) {
		LayoutParams lp = (LayoutParams) behind.getLayoutParams();
		lp.gravity = gravity;
		lp.leftMargin = gravity == Gravity.RIGHT ? mBehindOffset : 0;
		lp.rightMargin = gravity == Gravity.LEFT ? mBehindOffset : 0;
		behind.setLayoutParams(lp);
	}

	private void applyShowing() {
		mBehind.setVisibility(mShowing == SHOWING_MENU ? VISIBLE : INVISIBLE);
		mBehindSecondary.setVisibility(mShowing == SHOWING_SECONDARY ? VISIBLE : INVISIBLE);
		int menuWidth = Math.max(getWidth() - mBehindOffset, 0);
		if (mShowing == SHOWING_CONTENT) {
			mContent.setTranslationX(0);
		} else {
			mContent.setTranslationX(isOnLeft(mShowing) ? menuWidth : -menuWidth);
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyShowing();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Drawable shadow = mShowing == SHOWING_SECONDARY ? mSecondaryShadow : mShadow;
		if (shadow == null || mShadowWidth <= 0 || mShowing == SHOWING_CONTENT) {
			return;
		}
		int left = (int) (mContent.getLeft() + mContent.getTranslationX());
		if (isOnLeft(mShowing)) {
			shadow.setBounds(left - mShadowWidth, 0, left, getHeight());
		} else {
			int right = left + mContent.getWidth();
			shadow.setBounds(right, 0, right + mShadowWidth, getHeight());
		}
		shadow.draw(canvas);
	}

	/** Whether a point lies on the content as it is placed now. */
	private boolean isOnContent(float x) {
		float left = mContent.getLeft() + mContent.getTranslationX();
		return x >= left && x < left + mContent.getWidth();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mTouchModeAbove != TOUCHMODE_FULLSCREEN) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiped = false;
			// While a menu shows, the content only takes the touch that closes the menu.
			return isMenuShowing() && isOnContent(mDownX);
		case MotionEvent.ACTION_MOVE:
			return isSwipe(ev);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mTouchModeAbove != TOUCHMODE_FULLSCREEN) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiped = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			isSwipe(ev);
			return true;
		case MotionEvent.ACTION_UP:
			if (!mSwiped && isMenuShowing() && isOnContent(ev.getX())) {
				showContent();
			}
			return true;
		default:
			return true;
		}
	}

	/** Acts once per gesture on a mostly horizontal move past the touch slop. */
	private boolean isSwipe(MotionEvent ev) {
		// In the library the content follows the finger and settles by the fling's speed and
		// distance; here passing the slop switches straight to the next state, with nothing in
		// between.
		if (mSwiped) {
			return true;
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		mSwiped = true;
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		boolean toRight = dx > 0;
		if (isMenuShowing()) {
			// Swiping the content back over the menu closes it.
			if (isOnLeft(mShowing) != toRight) {
				showContent();
			}
		} else if (toRight) {
			if (mMode != RIGHT) {
				showMenu();
			}
		} else if (mMode == RIGHT) {
			showMenu();
		} else if (mMode == LEFT_RIGHT) {
			showSecondaryMenu();
		}
		return true;
	}
}
