/*
 * Builds its views only in showBanner: a ViewPager whose pages are ImageViews made from the
 * drawable ids added through addItemData, and a dot row whose highlighted dot follows the selected
 * page. closed and outSideListener are read at tap time, so they can be set before or after
 * showBanner.
 */
package com.fenlanor.community;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Guide pages: full-screen images to swipe through, with a row of dots at the bottom. A tap on the
 * last page goes to the "outside" listener (leave the guide), unless the banner was closed.
 */
public class SimpleGuideBanner extends FrameLayout {
    private final List<Integer> items = new ArrayList<>();
    private ViewPager pager;
    private LinearLayout indicator;
    private int indicatorHeight = LayoutParams.WRAP_CONTENT;
    private boolean closed;
    private View.OnClickListener outSideListener;

    public SimpleGuideBanner(Context context) {
        super(context);
    }

    public SimpleGuideBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * All items should be added before showBanner, since the dot row is built from the count at
     * that moment.
     */
    public void addItemData(int drawableRes) {
        items.add(drawableRes);
    }

    public void showBanner() {
        // Clearing first lets showBanner be called again to rebuild the pager and dots without
        // duplicates.
        removeAllViews();
        pager = new ViewPager(getContext());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the ImageView itself as the page key, so a plain
                // identity check is enough.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, final int position) {
                ImageView image = new ImageView(getContext());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setImageResource(items.get(position));
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the last page reacts: with three images, only a tap at position 2
                        // reaches the listener, and only while the banner is not closed.
                        if (position == items.size() - 1 && !closed && outSideListener != null) {
                            outSideListener.onClick(v);
                        }
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removes the ImageView that instantiateItem added, since the key object is that
                // view.
                container.removeView((View) object);
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(getContext());
        indicator.setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < items.size(); i++) {
            View dot = new View(getContext());
            // Dots are 8 dp with 4 dp on each side, turned into pixels by density. At density 2 a
            // dot is 16 px with 8 px margins, so one dot starts 32 px after the previous one.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (8 * density), (int) (8 * density));
            params.setMargins((int) (4 * density), 0, (int) (4 * density), 0);
            indicator.addView(dot, params);
        }
        // indicatorHeight is read here, so a value given to setIndicatorHeight earlier takes
        // effect now.
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, indicatorHeight, Gravity.BOTTOM));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
        // onPageSelected does not fire for the first page, so the first dot is marked by hand.
        selectDot(0);
    }

    private void selectDot(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            // Each dot gets a new oval drawable on every page change: the dot at position gets one
            // fill colour and all the others another.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == position ? 0xFFFFFFFF : 0x80FFFFFF);
            indicator.getChildAt(i).setBackground(shape);
        }
    }

    /** Height of the dot strip at the bottom, in pixels. */
    public void setIndicatorHeight(float height) {
        // The float is cut to a whole pixel count, so 12.7 becomes 12; after showBanner the live
        // dot row is resized too.
        indicatorHeight = (int) height;
        if (indicator != null) {
            indicator.getLayoutParams().height = indicatorHeight;
            indicator.requestLayout();
        }
    }

    /** A closed banner no longer hands taps on. */
    public void setCloseBanner(boolean close) {
        closed = close;
    }

    public void setOutSideOnClickListener(View.OnClickListener listener) {
        outSideListener = listener;
    }
}
