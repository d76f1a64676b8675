/*
 * ViewPager whose swiping can be switched off. Scrolling is off by default, and then both touch
 * methods return false. The pager neither takes nor intercepts touches, so only setCurrentItem
 * changes pages, while child views still get their touches.
 */
package com.ralvavo.common.mainui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不能手势滑动的ViewPager：setScanScroll(false)时不接受滑动，只能用setCurrentItem切换页面
 *
 */
public class NoSlideViewPager extends ViewPager {

    // 是否可以滑动
    private boolean isCanScroll = false;

    public NoSlideViewPager(Context context) {
        super(context);
    }

    public NoSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passing true hands touches back to ViewPager's normal handling.
     */
    public void setScanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isCanScroll) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isCanScroll) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
