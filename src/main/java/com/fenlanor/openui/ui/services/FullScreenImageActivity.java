/*
 * Shows one image file full screen, read from the path passed in the launching intent under
 * IMAGE_PATH_KEY, and closes when either the close button or the image itself is tapped.
 */
package com.fenlanor.openui.ui.services;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.fenlanor.openui.R;

import java.io.File;

public class FullScreenImageActivity extends AppCompatActivity {

    /**
     * Intent extra that callers fill with the file path of the image to show.
     */
    public static final String IMAGE_PATH_KEY = "image_path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_iamge);

        String imagePath = getIntent().getStringExtra(IMAGE_PATH_KEY);

        ImageView fullscreenImageView = findViewById(R.id.fullscreen_image);
        ImageView closeButton = findViewById(R.id.btn_close);

        // With no path, an empty path or a missing file, nothing is loaded, so the screen stays
        // blank but still closes on tap.
        if (imagePath != null && !imagePath.isEmpty()) {
            File imgFile = new File(imagePath);
            if (imgFile.exists()) {
                Glide.with(this)
                        .load(imgFile)
                        .into(fullscreenImageView);
            }
        }

        // 点击关闭按钮
        closeButton.setOnClickListener(v -> finish());

        // 点击图片也可以关闭
        fullscreenImageView.setOnClickListener(v -> finish());
    }
}
