/*
 * Gives activities a shared title bar. onCreate installs a frame holding a back button, left text,
 * title and right text, and every setContentView call is redirected into its content container, so
 * a subclass's setRootView places its layout below the bar. Because hasR() returns false,
 * BaseActivity skips its own setRootView, initView and initData, and this class calls them once
 * the bar's views are found. The setters show and fill the left and right slots; back, by button
 * or key, finishes the activity.
 */
package com.fenlanor.openui.base;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlanor.openui.R;

public abstract class BaseTitleActivity extends BaseActivity {

    private FrameLayout contentContainer;
    private ImageView backButton;
    private TextView leftTextView;
    private TextView titleTextView;
    private TextView rightTextView;
    public RelativeLayout rootLayout;

    @Override
    public boolean hasR() {
        return false;
    }

    public void hideBackButton() {
        backButton.setVisibility(View.GONE);
    }

    public void setLeftText(String text, View.OnClickListener listener) {
        // INVISIBLE keeps the back button's space in the bar, whereas hideBackButton uses GONE and
        // frees it.
        backButton.setVisibility(View.INVISIBLE);
        leftTextView.setVisibility(View.VISIBLE);
        leftTextView.setText(text);
        leftTextView.setOnClickListener(listener);
    }

    public void setRightBackground(int imageRes) {
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setBackgroundResource(imageRes);
    }

    public void setRightText(String text) {
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(text);
    }

    public void setRightTextColor(String text, int colorRes) {
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(text);
        // The colour is read through BaseActivity's getResources override; setRightText leaves
        // whatever colour was set earlier.
        rightTextView.setTextColor(getResources().getColor(colorRes));
    }

    public void setRightTextColorAndClick(String text, int colorRes, View.OnClickListener listener) {
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(text);
        rightTextView.setTextColor(getResources().getColor(colorRes));
        rightTextView.setOnClickListener(listener);
    }

    public void setRightTextAndClick(String text, View.OnClickListener listener) {
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(text);
        rightTextView.setOnClickListener(listener);
    }

    public void setRightIcon(String text, int iconRes) {
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(text);
        // The icon goes before the text here, while setRightIconAndClick puts it after the text
        // with a 14 pixel gap.
        rightTextView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
    }

    public void setRightIconAndClick(String text, int iconRes, View.OnClickListener listener) {
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setText(text);
        rightTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0);
        rightTextView.setCompoundDrawablePadding(14);
        rightTextView.setOnClickListener(listener);
    }

    public void setTitleText(String title) {
        titleTextView.setText(title);
    }

    public void showBackButton() {
        backButton.setVisibility(View.VISIBLE);
        leftTextView.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super is needed because the overrides below write into contentContainer, which is still
        // null at this point.
        super.setContentView(R.layout.activity_title);
        rootLayout = findViewById(R.id.root_r_layout);
        backButton = findViewById(R.id.img_back);
        leftTextView = findViewById(R.id.text_left);
        titleTextView = findViewById(R.id.text_title);
        rightTextView = findViewById(R.id.text_bar_right);
        contentContainer = findViewById(R.id.layout_content);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // These run only after the views above are found, because a setContentView call inside
        // setRootView needs contentContainer.
        setRootView();
        initView();
        initData();
    }

    @Override
    public void setContentView(int layoutResId) {
        // Earlier content is removed, so each call replaces the page body while the title bar
        // stays; onContentChanged then notifies the activity as the platform's setContentView
        // would.
        contentContainer.removeAllViews();
        View.inflate(this, layoutResId, contentContainer);
        onContentChanged();
    }

    @Override
    public void setTitle(int id) {
        titleTextView.setText(getResources().getString(id));
    }

    @Override
    public void setContentView(View view) {
        contentContainer.removeAllViews();
        contentContainer.addView(view);
        onContentChanged();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        contentContainer.removeAllViews();
        contentContainer.addView(view, params);
        onContentChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is tracked, so its release calls onBackPressed. Other key presses are
        // reported as unhandled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            event.startTracking();
            return true;
        }
        return false;
    }
}
