package com.fenlanor.openui.views;

/**
 * Page-change callbacks. onPageSelected takes position before isNext, the opposite order to
 * onPageRelease.
 */
public interface OnViewPagerListener {

    /**
     * 释放
     * @param isNext
     * @param position
     */
    void onPageRelease(boolean isNext, int position);


    /**
     * 选中
     * @param position
     */
    void onPageSelected(int position, boolean isNext);

    void onInitComplete();
}
