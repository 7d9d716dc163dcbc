/*
 * Collects feedback text and up to three picked images and submits them through the client's
 * feedBack call. Empty text is refused, and with no images the text is sent at once. With images,
 * each one is compressed, the list is batch uploaded, and the text goes out with the uploaded file
 * names once uploads reach the image count. The counters completedCount, uploadedCount and
 * totalCount, plus uploadTokens, tie those callbacks together and are reset on each submit. Image
 * picking asks for the media images permission from Android 13 (TIRAMISU) up, and for storage
 * permissions below it.
 */
package com.fenlanor.openui.ui.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.beans.QiNiuToken;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.ImageUploader;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.utils.CallUtil;
import com.fenlanor.openui.utils.DensityUtil;
import com.fenlanor.openui.utils.PermissionManager;
import com.fenlanor.openui.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见反馈
 */

public class FeedbackActivity extends BaseTitleActivity implements FeedbackImageAdapter.OnImageActionListener {

    private EditText feedbackEditText;
    private GridView imageGridView;
    private Button commitButton;
    private TextView serverLineText;
    private TextView permissionText;

    /**
     * Compresses imagePaths[index] and replaces that entry with the compressed path. When
     * completedCount reaches totalCount, the whole list is uploaded as one batch. A failed
     * compression does not count toward completedCount; it closes the dialog as a failed commit.
     */
    public void uploadImage(int index) {
        ImageUploader.getInstance().compressImage(FeedbackActivity.this, imagePaths.get(index), new ImageUploader.CompressCallback() {
            @Override
            public void onResult(boolean success, String path, Throwable throwable) {
                if (success) {

                    // Writing back at the same index means the batch uploads the compressed files.
                    // With 2 images, the second success makes completedCount 2, which equals
                    // totalCount and starts the batch.
                    imagePaths.set(index, path);
                    completedCount++;
                    if (completedCount >= totalCount) {
                        // 所有图片都已压缩完成，进行批量上传
                        ImageUploader.getInstance().uploadBatch(imagePaths, new ImageUploader.TokenListCallback() {
                            @Override
                            public void onTokens(List<QiNiuToken> result) {
                                // The tokens are kept so sendFeedback can read each uploaded file
                                // name.
                                uploadTokens = result;
                            }

                            @Override
                            public void onTokensFailed(int error, String errorMsg) {
                                // A token failure closes the dialog and shows the same commit
                                // failure toast as onCommitFailed.
                                LoadingDialog.dismissInstance();
                                showToast(getStringByID(R.string.commit_fail));
                            }

                            @Override
                            public void onUploadFailed(String message) {
                                onCommitFailed();
                            }

                            @Override
                            public void onUploaded(String key) {
                                // Each finished upload adds one. submitIfAllUploaded sends only
                                // when the count has reached totalCount.
                                uploadedCount++;
                                submitIfAllUploaded();
                            }
                        });
                    }
                    return;
                }
                onCommitFailed();
            }
        });
    }

    private FeedbackImageAdapter imageAdapter;
    /**
     * The same list object is handed to the adapter in initData, so any change here needs
     * notifyDataSetChanged to show.
     */
    private List<String> imagePaths;

    private static final int REQUEST_PICK_IMAGE = 101;

    private int uploadedCount;
    /**
     * Tokens from the latest batch upload. sendFeedback(true) reads file names from them.
     */
    private List<QiNiuToken> uploadTokens;

    private void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Lets the picker return several URIs in ClipData instead of a single one in getData.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true); // 允许选择多张图片
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * Successful compressions in the current submit. It is compared with totalCount to start the
     * batch upload.
     */
    private int completedCount;
    /**
     * Number of images in the current submit, fixed when the submit starts.
     */
    private int totalCount;

    private void onCommitFailed() {
        LoadingDialog.dismissInstance();
        showToast(getStringByID(R.string.commit_fail));
    }

    private void submitIfAllUploaded() {
        // For 3 images, the third onUploaded makes uploadedCount 3 and the feedback is sent with
        // the image names.
        if (uploadedCount >= totalCount) {
            sendFeedback(true);
        }
    }

    /**
     * Empty text is rejected before anything is shown. With images, the loading dialog stays up
     * until sendFeedback, a failed compression or an upload error closes it.
     */
    private void submitFeedback() {
        String input = feedbackEditText.getText().toString();
        if (TextUtils.isEmpty(input)) {
            showToast(getStringByID(R.string.please_input_your_suggestion));
            return;
        }

        // The dialog stays open for the whole submit, and each success or failure path closes it.
        LoadingDialog.showWithMessage(FeedbackActivity.this, "");

        if (!imagePaths.isEmpty()) {
            // The counters are reset before any compression starts, so this submit's callbacks
            // compare against fresh totals.
            totalCount = imagePaths.size();
            completedCount = 0;
            uploadedCount = 0;
            for (int i = 0; i < imagePaths.size(); i++) {
                uploadImage(i);
            }
        } else {
            sendFeedback(false);
        }
    }

    private void sendFeedback(boolean hasImages) {
        final List<String> filenames = new ArrayList<>();
        if (hasImages) {
            // File names are taken in token order. Without images an empty list is sent.
            for (int i = 0; i < uploadTokens.size(); i++) {
                filenames.add(uploadTokens.get(i).getFileName());
            }
        }

        // The text is read again from the field here, so edits made while images were uploading
        // are what gets sent.
        ZghlMClient.getInstance().feedBack(feedbackEditText.getText().toString(), filenames, new ZghlStateListener() {
            @Override
            public void onSuccess(int code, String errorMsg) {
                LoadingDialog.dismissInstance();
                showToast(getStringByID(R.string.commit_success));
                finish();
            }

            @Override
            public void onError(int code, String errorMsg) {
                LoadingDialog.dismissInstance();
                // Concatenating with an empty string turns a null message into the text "null"
                // instead of passing null.
                showToast(errorMsg + "");
            }
        });

    }

    @Override
    public void onDeleteClick(int position) {
        // position indexes imagePaths directly, and the adapter is refreshed right after.
        imagePaths.remove(position);
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAddClick() {
        // At three images the add is refused before any permission prompt is shown.
        if (imagePaths.size() >= 3) {
            showToast(getStringByID(R.string.only_3_photos));
            return;
        }
        // The explanation text is made visible before the system permission request appears.
        permissionText.setVisibility(View.VISIBLE);
        ToastUtil.show(getStringByID(R.string.permission_dialog_title_storage), 1);
        LogUtil.d("BaseActivity", "addImg SDK_INT=" + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionManager.getInstance().requestMediaImagesPermission(FeedbackActivity.this, new PermissionManager.PermissionCallback() {
                @Override
                public void onGranted() {
                    openImagePicker();
                }

                @Override
                public void onDenied() {
                    ToastUtil.show(getStringByID(R.string.system_noifi_state_close), 1);
                }
            });
        } else {
            PermissionManager.getInstance().requestStoragePermissions(FeedbackActivity.this, new PermissionManager.PermissionCallback() {
                @Override
                public void onGranted() {
                    openImagePicker();
                }

                @Override
                public void onDenied() {
                    ToastUtil.show(getStringByID(R.string.system_noifi_state_close), 1);
                }
            });
        }
    }

    @Override
    public void initData() {
        // The list exists only from here on, and onAddClick and submitFeedback rely on it.
        imagePaths = new ArrayList<>();
        imageAdapter = new FeedbackImageAdapter(imagePaths, mContext);
        imageAdapter.setListener(this);
        imageGridView.setAdapter(imageAdapter);
    }

    @Override
    public void initView() {
        feedbackEditText = (EditText) findViewById(R.id.feedback_edittext);
        imageGridView = (GridView) findViewById(R.id.feedback_gridview);
        commitButton = (Button) findViewById(R.id.feedback_commit);
        serverLineText = (TextView) findViewById(R.id.text_server_line);
        permissionText = (TextView) findViewById(R.id.text_permisson);
        // An empty hotline string hides the hotline text. Otherwise tapping it passes that number
        // to CallUtil.callPhone.
        final String serverLine = getString(R.string.mine_server_line_phone);
        if (TextUtils.isEmpty(serverLine)) {
            serverLineText.setVisibility(View.GONE);
        } else {
            serverLineText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallUtil.callPhone(serverLine);
                }
            });
        }

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("BaseActivity", "addImg onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
        // Only a successful pick that returns data is handled. A cancelled pick leaves the current
        // list untouched.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri imageUri = null;
            // The list is cleared first, so each new pick replaces earlier images rather than
            // adding to them.
            imagePaths.clear();
            LogUtil.d("BaseActivity", "addImg list=" + imagePaths.size());
            if (data.getClipData() != null) {
                // 多选图片
                int clipItemCount = data.getClipData().getItemCount();
                for (int i = 0; i < clipItemCount; i++) {
                    imageUri = data.getClipData().getItemAt(i).getUri();
                    LogUtil.d("BaseActivity", "addImg uri=" + imageUri.toString() + " " + i);
                    // When no file path can be resolved for a URI, the URI string itself is stored
                    // and later passed to compression as it is.
                    String path = DensityUtil.getRealPathFromUri(FeedbackActivity.this, imageUri);
                    if (path != null) {
                        imagePaths.add(path);
                    } else {
                        imagePaths.add(imageUri.toString());
                    }
                }
            } else if (data.getData() != null) {
                // 单选图片
                imageUri = data.getData();
                LogUtil.d("BaseActivity", "addImg uri=" + imageUri.toString());
                String path = DensityUtil.getRealPathFromUri(FeedbackActivity.this, imageUri);
                if (path != null) {
                    imagePaths.add(path);
                } else {
                    imagePaths.add(imageUri.toString());
                }

            } else {
                LogUtil.d("BaseActivity", "No image data found");
            }
            // A single refresh after the loop shows the whole new list in the grid.
            imageAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return false;
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_feedback);
        setTitleText(getString(R.string.feedback));
    }
}
