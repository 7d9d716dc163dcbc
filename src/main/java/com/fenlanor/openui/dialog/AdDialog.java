/*
 * Presents a centered ad popup with an image, a close button and a countdown progress ring, and
 * brings up ADFullActivity around it. showDialog binds the views, sizes the window and starts
 * ADFullActivity. When the dialog is later dismissed, notifyDismissed starts ADFullActivity again
 * with a reorder flag. Tapping the image posts the ad URL through EventBus if one is set, and
 * either button dismisses the dialog and stops the ring.
 */
package com.fenlanor.openui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.R;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.ui.main.ADFullActivity;
import com.fenlanor.openui.utils.DensityUtil;
import com.fenlanor.openui.utils.GlideImageLoader;
import com.fenlanor.openui.views.CountDowmCircleProgressBar;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class AdDialog extends BaseDialog implements View.OnClickListener {
    private CountDowmCircleProgressBar progressBar;
    private ImageView closeImage;
    private Activity activity;
    private ImageView adImage;
    private String logTag = "DialogAd";
    private NativeExpressADView nativeAdView;
    private NativeExpressAD nativeAd;
    private String adUrl;

    public AdDialog(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
        // The layout is set up here, but view lookups and window sizing wait until showDialog runs
        // initViews.
        showWithLayout(R.layout.dialog_ad, 0);
    }

    private void initViews() {
        // 设置 布局参数
        layoutParams.gravity = Gravity.CENTER;
        // Width is the screen width less 60dp, and height keeps an 8:11 ratio plus 50dp. At 1080px
        // and density 3, x = 1080 - 180 = 900, and 900 / 8 truncates to 112, so height = 1232 +
        // 150 = 1382.
        int x = DensityUtil.getScreenSize(activity, false).x - DensityUtil.dp2px(60.0F);
        layoutParams.width = x;
        layoutParams.height = x / 8 * 11 + DensityUtil.dp2px(50.0F);
        layoutParams.dimAmount = 0.5f; // 设置背景透明度
        layoutParams.windowAnimations = 0;//取消动画效果
        closeImage = (ImageView) findView(R.id.img_close);
        adImage = (ImageView) findView(R.id.img_ad);
        progressBar = (CountDowmCircleProgressBar) findView(R.id.progress);
        dialog.setOnDismissListener(this);
        // Neither outside touches nor back presses close the dialog, so the user closes it through
        // the two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        closeImage.setOnClickListener(this);
        adImage.setOnClickListener(this);

    }


    private void loadRoundImage(File file) {
        GlideImageLoader.loadFileTopRoundedCorners(DensityUtil.dp2px(15.0F), file, adImage);
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void notifyDismissed() {
        super.notifyDismissed();
        Intent intent = new Intent(activity, ADFullActivity.class);
        // REORDER_TO_FRONT brings an ADFullActivity instance that already exists in the task to
        // the front instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_ad) {
            // With no URL the image tap does nothing: the dialog stays open and the ring keeps
            // running.
            if (TextUtils.isEmpty(adUrl)) {
                LogUtil.d(logTag, "没有广告 H5 url 为空，不跳转");
                return;
            }
            EventBus.getDefault().post(new EventBusBean<>(0, 10015, adUrl));
            dismissSafely();
            progressBar.stopAnim();
        } else if (id == R.id.img_close) {
            dismissSafely();
            progressBar.stopAnim();
        }
    }

    /**
     * onClick and the dismiss listener depend on the fields that initViews assigns, so this must
     * run before the user can interact.
     */
    public void showDialog() {
        initViews();
        Intent intent = new Intent(activity, ADFullActivity.class);
        activity.startActivity(intent);
    }


}
