/*
 * Collects the applicant's name, ID number, remarks, relationship to the unit and up to three
 * photos, then submits a key application for the community, building and room carried in the
 * SelectedInfo extra. Photos come from the gallery or the camera and go into photoPaths, which
 * backs the RecyclerView and ends with an empty placeholder entry while fewer than three photos
 * are chosen. On submit, the non-empty paths are copied into uploadPaths, and each one is
 * compressed. When every compression has reported, the whole batch is uploaded, and the returned
 * file names are passed to applyKeys only after every upload has reported. The submit button is
 * enabled only when the name is non-empty and at least one photo is present.
 */
package com.fenlanor.openui.ui.key;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.qqtheme.framework.picker.OptionPicker;

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.beans.QiNiuToken;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.UtilsLib;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.beans.SelectedInfo;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.AppSettings;
import com.fenlanor.openui.ImageUploader;
import com.fenlanor.openui.ui.main.PhotoActivity;
import com.fenlanor.openui.utils.DensityUtil;
import com.fenlanor.openui.utils.PermissionManager;
import com.fenlanor.openui.utils.ToastUtil;
import com.fenlanor.openui.utils.CacheCleaner;
import com.fenlanor.openui.utils.ImageLoader;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zxy.tiny.Tiny;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApplyKeyAddMsgActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * Read from the launching intent; its community, building and room uids are the targets sent
     * by applyKeys.
     */
    private SelectedInfo selectedInfo;

    private EditText nameEdit;
    private EditText idCardEdit;
    private EditText remarksEdit;
    private TextView loreText;
    private LinearLayout loreLayout;
    private Button commitButton;

    /**
     * Shared with the adapter as its data list, so any change here must be followed by
     * notifyDataSetChanged; an empty string marks the "add photo" item.
     */
    private List<String> photoPaths = new ArrayList<>();

    /**
     * Equals 3 minus the number of real photos, or 0 once there are three or more; the value 3
     * means no photo yet and keeps the submit button disabled.
     */
    private int remainingSlots = 3;

    /**
     * Request codes that onActivityResult uses to tell a gallery result from a camera result.
     */
    private static final int REQUEST_PICK_IMAGE = 103;
    private static final int REQUEST_CAMERA = 104;
    private CommonAdapter<String> adapter;
    private RecyclerView photoRecycler;

    /**
     * The order matters: index 0 is owner family, 1 is owner and 2 is tenant, and the lore picker
     * opens on index 1.
     */
    private ArrayList<String> loreOptions;

    /**
     * 拍照保存的文件
     */
    private File cameraFile;

    /**
     * Relationship code sent to applyKeys; "1" matches the owner option, which is also the
     * picker's default.
     */
    private String loreType = "1";
    /**
     * Working copy of the photo list for one submit; compression replaces each entry with its
     * compressed output path.
     */
    List<String> uploadPaths = new ArrayList<>();

    public static Map<String, String> params = new HashMap<>();


    @Override
    public void setRootView() {
        setContentView(R.layout.activity_mine_apply_key_add);
        setTitleText(getString(R.string.apply_key_add_msg));
        // Must be present; initData-time work does not touch it, but submitApply dereferences its
        // community, building and room.
        selectedInfo = getIntent().getParcelableExtra("selectedInfo");
    }

    @Override
    public void initView() {
        nameEdit = (EditText) findViewById(R.id.apply_key_add_name_et);
        idCardEdit = (EditText) findViewById(R.id.apply_key_add_idcard_et);
        remarksEdit = (EditText) findViewById(R.id.apply_key_add_remarks_et);
        loreText = (TextView) findViewById(R.id.apply_key_add_lore_tv);
        loreLayout = (LinearLayout) findViewById(R.id.apply_key_add_lore_content);
        commitButton = (Button) findViewById(R.id.apply_key_add_commit);
        photoRecycler = (RecyclerView) findViewById(R.id.apply_key_recy);

        loreLayout.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        loreText.setOnClickListener(this);

        //默认点击不可用
        commitButton.setClickable(false);
        // Every edit to the name re-checks whether the submit button may be enabled.
        nameEdit.addTextChangedListener(new NameTextWatcher());

        // When the setting is on, the name is capped by a length filter.
        if (AppSettings.limitNameLength) {
            nameEdit.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(50)//限制长度为50
            });
        }

        // Runs after the views are found because the adapter is attached to photoRecycler.
        initPhotoRecycler();
    }

    /**
     * Rebuilds the photo list after an add or a delete: the placeholder is stripped, new paths are
     * appended and the placeholder is re-added if there is still room. For example, with ["a", ""]
     * and two new paths, the list becomes ["a", "b", "c"] and remainingSlots becomes 0; with one
     * new path, it becomes ["a", "b", ""] and remainingSlots becomes 1.
     */
    private void updatePhotoList(List<String> paths, String singlePath) {
        // 1 清除RecyclerView中所有空的Item
        for (int i = photoPaths.size() - 1; i >= 0; i--) {
            // Walking from the end keeps the remaining indexes valid while items are removed.
            if (TextUtils.isEmpty(photoPaths.get(i))) {
                photoPaths.remove(i);
            }
        }

        // 2 添加新的照片路径
        if (paths != null) {
            // A non-null list takes precedence over singlePath; passing null and "" only rebuilds
            // the placeholder and the button state, which is how a deletion refreshes the list.
            photoPaths.addAll(paths);
        } else if (!TextUtils.isEmpty(singlePath)) {
            photoPaths.add(singlePath);
        }

        // 3 根据照片数量决定是否添加空Item
        if (photoPaths.size() < 3) {
            // 计算剩余槽位数量
            remainingSlots = 3 - photoPaths.size();
            // 添加一个空字符串用于触发"选择图片"按钮显示
            photoPaths.add("");
        } else {
            // 如果达到3张照片，则无需显示"选择图片"按钮
            remainingSlots = 0;
        }

        // 4 更新"下一步"按钮状态
        updateCommitButton(nameEdit.getText().toString());

        adapter.notifyDataSetChanged();
    }


    /**
     * Disabled when the name is empty or when there is no photo; the background drawable and
     * clickability are switched together.
     */
    private void updateCommitButton(String text) {
        if (TextUtils.isEmpty(text) || remainingSlots == 3) {
            commitButton.setBackgroundResource(R.drawable.apply_key_add_commit_shape);
            commitButton.setClickable(false);
        } else {
            commitButton.setBackgroundResource(R.drawable.btn_next);
            commitButton.setClickable(true);
        }
    }

    @Override
    public void initData() {
        loreOptions = new ArrayList<>();
        loreOptions.add(getStringByID(R.string.owner_family));
        loreOptions.add(getStringByID(R.string.owner));
        loreOptions.add(getStringByID(R.string.tenant));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery results may hold several images in ClipData or a single one in getData; each is
        // resolved to a file path when possible.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK) {
            if (data != null) {
                List<String> selectedPaths = new ArrayList<>();

                if (data.getClipData() != null) {

                    int itemCount = data.getClipData().getItemCount();

                    for (int i = 0; i < itemCount; i++) {
                        Uri pictureUri = data.getClipData().getItemAt(i).getUri();
                        String photoPath = DensityUtil.getRealPathFromUri(ApplyKeyAddMsgActivity.this, pictureUri);
                        // When no real file path can be resolved, the Uri string itself is kept,
                        // and uploadPhotos later hands it to compressImage.
                        if (photoPath != null) {//处理全路径
                            selectedPaths.add(photoPath);
                        }else {
                            selectedPaths.add(pictureUri.toString());
                        }

                    }

                    updatePhotoList(selectedPaths, "");
                } else if (data.getData() != null) {
                    // 来自单张照片选择
                    Uri pictureUri = data.getData();
                    String photoPath = DensityUtil.getRealPathFromUri(ApplyKeyAddMsgActivity.this, pictureUri);
                    if (photoPath != null) {
                        selectedPaths.add(photoPath);
                    }else {
                        selectedPaths.add(pictureUri.toString());
                    }

                    updatePhotoList(selectedPaths, "");
                }
            }
        } else if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {

            // The camera wrote straight into cameraFile through EXTRA_OUTPUT, so the result intent
            // is not read, and the file is only added if it exists.
            if (cameraFile != null && cameraFile.exists()) {
                String photoPath = cameraFile.getPath();
                updatePhotoList(null, photoPath); // 更新RecyclerView中的照片列表
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the lore text and the commit button ids are handled here.
        if (id == R.id.apply_key_add_lore_tv) {
            showLoreDialog();
        } else if (id == R.id.apply_key_add_commit) {
            checkAndSubmit();
        }
    }

    /**
     * The name is checked again before uploading; the photo requirement is enforced only through
     * the button's clickable state.
     */
    private void checkAndSubmit() {
        if (TextUtils.isEmpty(nameEdit.getText().toString())) {
            showToast(getStringByID(R.string.input_name_hint));
            return;
        }
        uploadPhotos();
    }

    /**
     * Maps the displayed option back to its code by comparing with the same string resources:
     * owner is "1", tenant is "2" and owner family is "3". For example, picking the tenant string
     * sets loreType to "2"; any unmatched text falls back to "1".
     */
    private void setLore(String s) {

        if (s.equals(getStringByID(R.string.owner))) {
            loreType = "1";
        } else if (s.equals(getStringByID(R.string.owner_family))) {
            loreType = "3";
        } else if (s.equals(getStringByID(R.string.tenant))) {
            loreType = "2";
        } else {
            loreType = "1";
        }

        LogUtil.d("current selected：" + s + "  currenLore:" + loreType);
        loreText.setText(s);
    }

    private void initPhotoRecycler() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        photoRecycler.setLayoutManager(layoutManager);

        // 默认添加一项用于显示"选择图片"按钮
        if (photoPaths.isEmpty()) {
            // The list starts with the single placeholder, so the "add photo" tile shows before
            // any photo is chosen.
            photoPaths.add("");
        }

        // The adapter keeps a reference to photoPaths itself, so updatePhotoList's in-place edits
        // plus notifyDataSetChanged are enough to redraw.
        adapter = new CommonAdapter<String>(this, R.layout.item_photo_choose, photoPaths) {
            @Override
            protected void convert(ViewHolder holder, String photoPath, int position) {
                ImageView imageView = holder.getView(R.id.item_photochoose_img);
                ImageView photoClose = holder.getView(R.id.item_photochoose_close);
                // An empty path is the placeholder: it shows the add-photo drawable and hides the
                // delete icon.
                if (TextUtils.isEmpty(photoPath)) {
                    //图片大小
                    ImageLoader.loadResource(R.drawable.renliankaimen_tianjiazhaopian, imageView, 300, 300);
                    photoClose.setVisibility(View.GONE);
                } else {
                    ImageLoader.loadImage(mContext, photoPath, imageView, 300, 300);
                    photoClose.setVisibility(View.VISIBLE);
                    photoClose.setOnClickListener(view -> {

                        // Removes the tapped entry by its bound position, then lets
                        // updatePhotoList restore the placeholder, remainingSlots and the button
                        // state.
                        photoPaths.remove(position);
                        updatePhotoList(null, "");
                    });
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The placeholder opens the photo source choice; a real photo opens
                        // PhotoActivity to view it full screen.
                        if (TextUtils.isEmpty(photoPath)) {
                            // 点击了"选择图片"按钮，弹出选择图片来源的对话框
                            showPhotoSourceDialog();
                        } else {
                            Intent intent = new Intent(ApplyKeyAddMsgActivity.this, PhotoActivity.class);
                            intent.putExtra("imgPath", photoPath); // 向PhotoActivity传递照片路径
                            startActivity(intent);
                        }
                    }
                });

            }
        };

        photoRecycler.setAdapter(adapter);
    }

    // 用于打开相册的方法
    private void openGalleryPick() {
        // Multiple selection is requested, so the result can arrive as ClipData; it returns to
        // onActivityResult under REQUEST_PICK_IMAGE.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true); // 允许多选
        startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE);
    }

    /**
     * Item 0 is the album and item 1 is the camera; each path asks for its permissions before
     * launching anything.
     */
    private void showPhotoSourceDialog() {
        String[] items = {getStringByID(R.string.photoalbum), getStringByID(R.string.thecamera)};
        new android.app.AlertDialog.Builder(this)
                .setTitle(getStringByID(R.string.photosource))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            ToastUtil.show(getStringByID(R.string.permission_dialog_title_storage), Toast.LENGTH_LONG);
                            // From Android 13 (TIRAMISU), gallery access asks for the media-images
                            // permission; older versions ask for storage permissions.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                PermissionManager.getInstance().requestMediaImagesPermission(ApplyKeyAddMsgActivity.this, new PermissionManager.PermissionCallback() {
                                    @Override
                                    public void onGranted() {
                                        // 权限已授予，执行相应的操作
                                        // 例如，打开相册中的文件列表
                                        openGalleryPick();
                                    }

                                    @Override
                                    public void onDenied() {
                                        // 权限被拒绝，你可以在这里显示一个消息或者采取其他操作
                                        ToastUtil.show(getStringByID(R.string.system_noifi_state_close), Toast.LENGTH_LONG);
                                    }
                                });
                            } else {
                                PermissionManager.getInstance().requestStoragePermissions(ApplyKeyAddMsgActivity.this, new PermissionManager.PermissionCallback() {
                                    @Override
                                    public void onGranted() {
                                        // 权限已授予，执行相应的操作
                                        // 例如，打开相册中的文件列表
                                        openGalleryPick();
                                    }

                                    @Override
                                    public void onDenied() {
                                        // 权限被拒绝，你可以在这里显示一个消息或者采取其他操作
                                        ToastUtil.show(getStringByID(R.string.system_noifi_state_close), Toast.LENGTH_LONG);
                                    }
                                });
                            }
                        } else if (which == 1) {
                            ToastUtil.show(getStringByID(R.string.permission_dialog_hint_camera), Toast.LENGTH_LONG);
                            // The camera path asks for storage first and, only once that is
                            // granted, for the camera permission.
                            PermissionManager.getInstance().requestStoragePermissions(ApplyKeyAddMsgActivity.this, new PermissionManager.PermissionCallback() {
                                @Override
                                public void onGranted() {

                                    PermissionManager.getInstance().requestCameraPermission(ApplyKeyAddMsgActivity.this, new PermissionManager.PermissionCallback() {
                                        @Override
                                        public void onGranted() {
                                            // The photo file goes under the app's external "image"
                                            // directory with a millisecond timestamp name;
                                            // onDestroy cleans the same directory.
                                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            // 创建文件用于存储照片

                                            cameraFile = new File(ApplyKeyAddMsgActivity.this.getExternalFilesDir("image").getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
                                            // Parent directories are created so the camera app can
                                            // write the file.
                                            cameraFile.getParentFile().mkdirs();
                                            // The authority is built from the package name;
                                            // FileProvider.getUriForFile throws if no provider
                                            // with this authority is declared.
                                            String authority = UtilsLib.getContext().getPackageName() + ".fileprovider";
                                            Uri photoURI = FileProvider.getUriForFile(ApplyKeyAddMsgActivity.this,
                                                    authority, cameraFile);
                                            // The read-grant flag lets the camera app use the
                                            // content Uri that is passed as EXTRA_OUTPUT.
                                            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                            startActivityForResult(cameraIntent, REQUEST_CAMERA);
                                        }

                                        @Override
                                        public void onDenied() {
                                            // 权限被拒绝，你可以在这里显示一个消息或者采取其他操作
                                            ToastUtil.show(getStringByID(R.string.system_noifi_state_close), Toast.LENGTH_LONG);
                                        }
                                    });
                                }

                                @Override
                                public void onDenied() {
                                    // 权限被拒绝，你可以在这里显示一个消息或者采取其他操作
                                    ToastUtil.show(getStringByID(R.string.system_noifi_state_close), Toast.LENGTH_LONG);
                                }
                            });

                        }
                    }
                })
                .show();
    }

    /**
     * Shows the relationship picker with a custom header: cancel just dismisses it, and ok passes
     * the highlighted option to setLore.
     */
    private void showLoreDialog() {
        View view = View.inflate(ApplyKeyAddMsgActivity.this, R.layout.apply_key_lore_dialog_head, null);
        OptionPicker picker = new OptionPicker(ApplyKeyAddMsgActivity.this, loreOptions);
        View cancel = view.findViewById(R.id.apply_key_add_dialog_cancle);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.dismiss();
            }
        });
        View ok = view.findViewById(R.id.apply_key_add_dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLore((String) picker.getSelectedItem());
                picker.dismiss();
            }
        });
        picker.setHeaderView(view);
        picker.setCanceledOnTouchOutside(false);
        picker.setDividerVisible(false);

        // Index 1 of loreOptions is the owner option, matching loreType's default of "1".
        picker.setSelectedIndex(1);
        picker.setCycleDisable(true);
        picker.setTextSize(16);
        picker.setTextColor(getResources().getColor(R.color.black_333));
        picker.setTopLineColor(getResources().getColor(R.color.gray_e7));

        picker.setHeight(620);

        picker.show();
    }

    /**
     * Only afterTextChanged is used; it re-evaluates the submit button with the full current text.
     */
    private class NameTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String username = s.toString();
            updateCommitButton(username);
        }
    }

    /**
     * Cleans the external "image" directory where camera shots were stored, before the base class
     * tears down.
     */
    @Override
    protected void onDestroy() {
        // 调用CacheCleaner清除缓存
        CacheCleaner.clean(this.getExternalFilesDir("image"));

        // 调用父类的onDestroy()方法
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean event) {
        // Closes this screen when an event with code 10005 is posted.
        if (event.getCode() == 10005) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly; for other keys, false is returned without calling
        // super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    /**
     * Reset on every submit: completedCount counts compressions that succeeded and uploadedCount
     * counts finished uploads.
     */
    private int uploadedCount = 0;
    private int completedCount = 0;

    /**
     * 压缩图片
     */
    public void uploadPhotos() {

        // The state is cleared first, so a second submit after a failure starts from zero.
        uploadPaths.clear();
        uploadedCount = 0;
        completedCount = 0;
        // Working on a copy lets compressed paths replace entries without changing what the photo
        // list shows.
        uploadPaths.addAll(photoPaths);

        // The loading dialog stays up until a failure toast, an applyKeys error or the success
        // path dismisses it.
        LoadingDialog.show(this);

        //删除空的图片
        for (int i = uploadPaths.size() - 1; i >= 0; i--) {
            if (TextUtils.isEmpty(uploadPaths.get(i))) {
                uploadPaths.remove(i);
            }
        }

        // Compressions run asynchronously and may finish in any order; each callback carries its
        // own captured index so the result lands in the right slot.
        for (int i = 0; i < uploadPaths.size(); i++) {
            Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
            options.config = Bitmap.Config.RGB_565;

            // Paths containing the package name, such as camera shots in the app's own directory,
            // go through compressFile. Gallery paths and URI strings go through compressImage.
            if (uploadPaths.get(i).contains(getPackageName())) {
                int finalI1 = i;

                ImageUploader.getInstance().compressFile(true, uploadPaths.get(i), new ImageUploader.CompressCallback() {
                    @Override
                    public void onResult(boolean isSuccess2, String outfile, Throwable t) {
                        onFileCompressed(isSuccess2, outfile, finalI1);
                    }
                });
            } else {
                int finalI = i;
                ImageUploader.getInstance().compressImage(this, uploadPaths.get(i), new ImageUploader.CompressCallback() {
                    @Override
                    public void onResult(boolean isSuccess, String outfile, Throwable t) {
                        onFileCompressed(isSuccess, outfile, finalI);
                    }
                });
            }
        }
    }

    private List<QiNiuToken> tokens;

    /**
     * onUploaded fires once per uploaded file. submitApply goes on only after every file has
     * reported.
     */
    private void uploadToQiniu() {

        // Uploads every compressed path in one batch; the token list arrives through onTokens and
        // each finished file through onUploaded.
        ImageUploader.getInstance().uploadBatch(uploadPaths, new ImageUploader.TokenListCallback() {
            @Override
            public void onTokensFailed(int code, String message) {

                LoadingDialog.dismissInstance();
                showToast(getStringByID(R.string.commit_fail));
            }

            @Override
            public void onTokens(List<QiNiuToken> qiNiuToken) {
                // Kept for submitApply, which reads one file name per upload path, by index.
                tokens = qiNiuToken;
            }

            @Override
            public void onUploadFailed(String message) {

                onUploadFail();
            }

            @Override
            public void onUploaded(String key) {
                // Each finished file is counted and submitApply is tried, but submitApply returns
                // early until the count reaches the number of paths.
                uploadedCount++;

                submitApply();
            }
        });


    }


    /**
     * Writes the compressed path into its slot and starts the upload once the count reaches the
     * list size. For example, with two photos, the first callback gives count 1 and nothing
     * happens, and the second gives count 2 and starts uploadToQiniu.
     */
    private void onFileCompressed(boolean isSuccess, String path, int index) {

        if (!isSuccess) {
            // A failed compression dismisses the dialog and shows the failure toast;
            // completedCount is not advanced for it.
            onUploadFail();
            return;
        }

        uploadPaths.set(index, path);
        completedCount++;

        if (completedCount >= uploadPaths.size()) {
            uploadToQiniu();
        }
    }

    private void onUploadFail() {

        LoadingDialog.dismissInstance();
        showToast(getStringByID(R.string.commit_fail));
    }

    private void submitApply() {
        // Guard against sending the request before every file has reported.
        if (uploadedCount < uploadPaths.size()) return;

        Map<String, String> params = new HashMap<>();
        String idCard = idCardEdit.getText().toString();
        String remarks = remarksEdit.getText().toString();
        int size = uploadPaths.size();
        List<String> filePaths = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            // File names are taken in the same order as uploadPaths, so tokens must hold at least
            // one entry per path.
            filePaths.add(tokens.get(i).getFileName());
        }

        // Sends the text fields, the selected community, building and room uids, the relationship
        // code and the uploaded file names.
        ZghlMClient.getInstance().applyKeys(idCard, selectedInfo.getCommunityInfo().getUid(), selectedInfo.getBuilding().getUid(), selectedInfo.getRooms().getUid(), nameEdit.getText().toString(), loreType, remarks, filePaths,
                new ZghlStateListener() {
                    @Override
                    public void onError(int errorCode, String msg) {

                        showToast(msg);
                        LoadingDialog.dismissInstance();
                    }

                    @Override
                    public void onSuccess(int code, String data) {
                        LoadingDialog.dismissInstance();
                        // On success, the loading dialog is dismissed and the success screen is
                        // opened.
                        startAct(ApplyKeySuccessActivity.class);
                    }
                });

    }


}
