// Stand-in for AndroidPicker's OptionPicker (cn.qqtheme.framework, not on Maven Central): a dialog
// at the bottom of the screen with an optional header view over a NumberPicker wheel of the options.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.List;

public class OptionPicker {
    private final Activity activity;
    private final List<String> items;
    private Dialog dialog;
    private View headerView;
    private boolean canceledOnTouchOutside = true;
    private boolean dividerVisible = true;
    private boolean cycleDisable;
    private int selectedIndex;
    private int textSizeSp;
    private Integer textColor;
    private int topLineColor = Color.LTGRAY;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

    public OptionPicker(Activity activity, List<String> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
    }

    public void setDividerVisible(boolean visible) {
        dividerVisible = visible;
    }

    public void setSelectedIndex(int index) {
        if (index >= 0 && index < items.size()) selectedIndex = index;
    }

    public void setCycleDisable(boolean disable) {
        cycleDisable = disable;
    }

    public void setTextSize(int sp) {
        textSizeSp = sp;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTopLineColor(int color) {
        topLineColor = color;
    }

    /** Height of the whole picker in pixels. */
    public void setHeight(int height) {
        this.height = height;
    }

    public String getSelectedItem() {
        return items.isEmpty() ? null : items.get(selectedIndex);
    }

    public void show() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        // Without a header view, this stub shows no confirm or cancel buttons. AndroidPicker, by
        // contrast, draws a top bar with them by default.
        if (headerView != null) {
            if (headerView.getParent() != null) ((ViewGroup) headerView.getParent()).removeView(headerView);
            root.addView(headerView);
        }
        View topLine = new View(activity);
        topLine.setBackgroundColor(topLineColor);
        root.addView(topLine, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        NumberPicker wheel = new NumberPicker(activity);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setDisplayedValues(items.toArray(new String[0]));
        wheel.setMinValue(0);
        wheel.setMaxValue(Math.max(0, items.size() - 1));
        wheel.setValue(selectedIndex);
        wheel.setWrapSelectorWheel(!cycleDisable);
        wheel.setOnValueChangedListener((picker, oldVal, newVal) -> selectedIndex = newVal);
        // Divider, text size and text colour take effect only on API 29 and above and are ignored
        // below it. AndroidPicker's own wheel view applies them on every version.
        if (Build.VERSION.SDK_INT >= 29) {
            if (!dividerVisible) wheel.setSelectionDividerHeight(0);
            if (textSizeSp > 0) wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    textSizeSp, activity.getResources().getDisplayMetrics()));
            if (textColor != null) wheel.setTextColor(textColor);
        }
        root.addView(wheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}
