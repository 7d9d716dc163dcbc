/*
 * Shows one image full screen in a PhotoView, taken from the imgUrl intent extra or, when that is
 * empty, from the local file path in imgPath. Tapping the image or the close icon finishes the
 * activity.
 */
package com.fenlanor.openui.ui.main;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.bm.library.PhotoView;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseActivity;
import com.fenlanor.openui.utils.DensityUtil;
import com.fenlanor.openui.utils.GlideImageLoader;

public class PhotoActivity extends BaseActivity {
    private PhotoView photoView;
    private ImageView closeButton;
    private String imgUrl;
    private String imgPath;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity; false is returned for every key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_photo);
        // The extras are read here and used later by initData.
        imgUrl = getIntent().getStringExtra("imgUrl");
        imgPath = getIntent().getStringExtra("imgPath");
        LogUtil.e("imgurl", imgUrl);
    }

    @Override
    public void initView() {
        closeButton = findViewById(R.id.iv_close);
        photoView = findViewById(R.id.photo_view);
        photoView.enable();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        // A non-empty URL takes precedence over the path; when both are empty, nothing is loaded
        // into the view.
        if(!TextUtils.isEmpty(imgUrl)){
            GlideImageLoader.loadUrlCrossFade(imgUrl,photoView);
        }else if(!TextUtils.isEmpty(imgPath)){
            GlideImageLoader.loadUriCrossFade(DensityUtil.getUriFromPath(this,imgPath),photoView);
        }
    }
}
