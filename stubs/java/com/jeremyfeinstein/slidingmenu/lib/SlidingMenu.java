/*
 * Replacement for the SlidingMenu library's SlidingMenu (no drag gestures): a menu view behind
 * and the content view above it. showMenu() moves the content aside (to the right, leaving a
 * strip of it in sight) to reveal the menu; showContent() brings it back and hides the menu.
 * A tap on the visible strip of content while the menu shows closes the menu.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** Part of the width the content keeps in sight while the menu shows. */
	private static final float CONTENT_STRIP = 0.2f;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private boolean mMenuShowing;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		applyState();
	}

	public void setMenu(View menu) {
		setChild(mBehind, menu);
	}

	public View getMenu() {
		return mBehind.getChildCount() > 0 ? mBehind.getChildAt(0) : null;
	}

	public void setContent(View content) {
		setChild(mAbove, content);
	}

	public View getContent() {
		return mAbove.getChildCount() > 0 ? mAbove.getChildAt(0) : null;
	}

	private static void setChild(FrameLayout frame, View child) {
		if (child.getParent() instanceof ViewGroup) {
			((ViewGroup) child.getParent()).removeView(child);
		}
		frame.removeAllViews();
		ViewGroup.LayoutParams lp = child.getLayoutParams();
		frame.addView(child, lp != null ? lp : new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Moves at once with no slide animation, unlike the library's showMenu, which scrolls the
	 * content aside.
	 */
	public void showMenu() {
		mMenuShowing = true;
		applyState();
	}

	public void showContent() {
		mMenuShowing = false;
		applyState();
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	private void applyState() {
		mBehind.setVisibility(mMenuShowing ? VISIBLE : INVISIBLE);
		mAbove.setTranslationX(mMenuShowing ? getWidth() * (1 - CONTENT_STRIP) : 0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyState();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mMenuShowing && ev.getX() >= mAbove.getTranslationX() || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMenuShowing && ev.getX() >= mAbove.getTranslationX()) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				showContent();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
