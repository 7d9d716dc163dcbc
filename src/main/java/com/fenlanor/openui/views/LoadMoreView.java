/*
 * Inflates its layout into this frame and switches between two states. showLoading shows the
 * spinner with a loading tip, and showError hides the spinner and asks the user to retry.
 */
package com.fenlanor.openui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenlanor.openui.R;

public class LoadMoreView extends FrameLayout {

    private ProgressBar mProgressBar;
    private TextView mTextView;

    public LoadMoreView(@NonNull Context context) {
        this(context, null);
    }

    public LoadMoreView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // attachToRoot is true, so the layout's views become children of this frame and the
        // findViewById calls below can locate them.
        LayoutInflater.from(context).inflate(R.layout.load_more_view, this, true);
        mProgressBar = findViewById(R.id.load_more_progress);
        mTextView = findViewById(R.id.load_more_tip);
    }

    public void showLoading() {
        mTextView.setText("加载中...");
        mProgressBar.setVisibility(VISIBLE);
    }

    public void showError() {
        mTextView.setText("加载失败，请重试");
        // GONE rather than INVISIBLE frees the spinner's space in the layout.
        mProgressBar.setVisibility(GONE);
    }
}
