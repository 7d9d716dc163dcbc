/*
 * Collects the size, colour and one photo of a lock for an order, uploads the photo and sends
 * everything to the order sync endpoint with a PUT. setRootView reads the order uid and lock type
 * from the launching intent. initView builds the colour grid from the lock type, and initData then
 * fills the location text and sets the commit button state, so initData relies on views found in
 * initView. A picker or camera result writes imagePath, and each photo result and each edit of the
 * three size fields calls updateCommitButton. Commit runs compressImage, then uploadBatch, then
 * commitOrder, and the loading dialog stays up until one of them fails or the PUT answers.
 */
package com.fenlanor.community.service.shoppermall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlanor.community.R;
import com.fenlanor.community.UrlConstants;
import com.fenlanor.community.beans.OrderInputBean;
import com.fenlanor.community.dialog.OrderInputDialog;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.beans.QiNiuToken;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.ImageUploader;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.utils.DensityUtil;
import com.fenlanor.openui.utils.GlideImageLoader;
import com.fenlanor.openui.utils.PermissionManager;
import com.fenlanor.openui.utils.ToastUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen for entering lock details for one order; it handles its own clicks for the photo, commit,
 * background and parameter views.
 */
public class OrderInputAllActivity extends BaseTitleActivity implements View.OnClickListener{
    private ImageView uploadImage;
    private EditText heightEdit;
    private EditText widthEdit;
    private EditText thicknessEdit;
    private Button commitButton;
    private TextView parameterText;
    private TextView localText;
    private LinearLayout contentLayout;
    private RecyclerView keysList;
    private CommonAdapter<OrderInputBean> colorAdapter;

    /**
     * Starts empty so the commit button stays disabled until a photo is chosen; holds a content
     * URI string after the picker and a plain file path after the camera, and both forms are later
     * passed to compressImage.
     */
    private String imagePath = "";
    private String orderUid;
    /**
     * Target file for the camera app; it is set before the camera starts and read back in
     * onActivityResult, so it is saved and restored with the instance state.
     */
    private File photoFile;
    /**
     * Grid position drawn as selected; it starts at 0 to match the default colour that initView
     * sets for either lock type.
     */
    private int selectedColorIndex = 0;
    /**
     * Colour code sent as goods_colour; it always has a value from initView, so updateCommitButton
     * never checks it.
     */
    private String goodsColour;
    private List<OrderInputBean> colorItems = new ArrayList<OrderInputBean>();
    /**
     * Request codes that tell picker results from camera results in onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 0x67;//选择图片
    private static final int REQUEST_CAMERA = 0x68;//启动相机
    /**
     * Only the exact value "zhiwen" gives the four-colour grid; any other value, including null,
     * gives the single-item grid.
     */
    private String lockType;
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_orderinputall);
        setTitleText(getString(R.string.order_inputall));
        // Keeps the soft keyboard closed when the screen opens, even though it has text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Read without a null check and sent unchanged as order_uid.
        orderUid = getIntent().getStringExtra("uid");
        lockType = getIntent().getStringExtra("locktype");
    }

    @Override
    public void initData() {
        // Both calls touch views found in initView, so this must run after it.
        showDefaultRoomName();
        updateCommitButton();
    }

    @Override
    public void initView() {
        localText = findViewById(R.id.orderinputall_localtext);
        parameterText = findViewById(R.id.orderinputall_tv_parameter);
        parameterText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        parameterText.setOnClickListener(this);

        uploadImage = findViewById(R.id.orderinputall_img_updata);
        uploadImage.setOnClickListener(this);
        heightEdit = findViewById(R.id.orderinputall_edit_updata1);
        heightEdit.addTextChangedListener(new ButtonStateWatcher());
        widthEdit = findViewById(R.id.orderinputall_edit_updata2);
        widthEdit.addTextChangedListener(new ButtonStateWatcher());
        thicknessEdit = findViewById(R.id.orderinputall_edit_updata3);
        thicknessEdit.addTextChangedListener(new ButtonStateWatcher());
        commitButton = findViewById(R.id.orderinputall_btn);
        commitButton.setOnClickListener(this);
        keysList = findViewById(R.id.orderinputall_keys);
        contentLayout = findViewById(R.id.all_lin);
        contentLayout.setOnClickListener(this);

        // The column count equals the number of colour items, so the whole set fits in one row: 4
        // columns for four tiles, otherwise 1.
        int column = 1;
        // TextUtils.equals returns false for a null lockType, so a missing extra falls through to
        // the single-colour branch.
        if (TextUtils.equals(lockType, "zhiwen")) {
            column = 4;
            colorItems.add(new OrderInputBean(R.drawable.lock_zhiwen_black, getStringByID(R.string.black)));
            colorItems.add(new OrderInputBean(R.drawable.lock_zhiwen_gold, getStringByID(R.string.champagnegold)));
            colorItems.add(new OrderInputBean(R.drawable.lock_zhiwen_red, getStringByID(R.string.redbronze)));
            colorItems.add(new OrderInputBean(R.drawable.lock_zhiwen_silver, getStringByID(R.string.silver)));
            goodsColour = "black";
        } else {
            column = 1;
            goodsColour = "red";
            colorItems.add(new OrderInputBean(R.drawable.lock_hongmo, getStringByID(R.string.redbronze)));
        }
        keysList.setLayoutManager(new GridLayoutManager(this, column));
        colorAdapter = new CommonAdapter<OrderInputBean>(this, R.layout.item_orderinput, colorItems) {
            @Override
            protected void convert(ViewHolder holder, OrderInputBean orderInputBean, int position) {
                holder.setBackgroundRes(R.id.orderinputall_img, orderInputBean.getImageid());
                holder.setText(R.id.orderinputall_tv_color, orderInputBean.getName());
                // Both branches set the colours explicitly because recycled holders would
                // otherwise keep the highlight of an earlier position.
                if (selectedColorIndex == position) {
                    holder.setBackgroundColor(R.id.orderinputall_relat_img, getResources().getColor(R.color.blue_295));
                    holder.setTextColor(R.id.orderinputall_tv_color, getResources().getColor(R.color.blue_295));
                } else {
                    holder.setBackgroundColor(R.id.orderinputall_relat_img, getResources().getColor(R.color.bg_white));
                    holder.setTextColor(R.id.orderinputall_tv_color, getResources().getColor(R.color.black_999));
                }
            }
        };
        keysList.setAdapter(colorAdapter);
        colorAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Tapping the tile that is already selected changes nothing and skips the redraw.
                if (selectedColorIndex != position) {
                    selectedColorIndex = position;
                    // The position maps to the colour code in the same order the items were added
                    // in initView; for example, tapping the third tile (position 2) sets "red".
                    // Reordering the items requires changing this mapping too.
                    if (TextUtils.equals(lockType, "zhiwen")) {
                        if (selectedColorIndex == 0) {
                            goodsColour = "black";
                        } else if (selectedColorIndex == 1) {
                            goodsColour = "gold";
                        } else if (selectedColorIndex == 2) {
                            goodsColour = "red";
                        } else if (selectedColorIndex == 3) {
                            goodsColour = "sliver";
                        }
                    } else {
                        goodsColour = "red";
                    }

                    // A full rebind redraws both the tile that was selected before and the one
                    // selected now.
                    colorAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
    }

    /**
     * 默认位置信息
     */
    private void showDefaultRoomName() {
        // Shows the name of the client's default room as the delivery location.
        localText.setText(ZghlMClient.getInstance().getDefRoomDetailName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The path is saved only after the camera branch has created photoFile.
        if (photoFile != null) {
            outState.putString("photoFile", photoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The key is absent when the camera was never used, so photoFile is left unchanged in that
        // case.
        String savedPhotoPath = savedInstanceState.getString("photoFile");
        if (savedPhotoPath != null) {
            photoFile = new File(savedPhotoPath);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.orderinputall_img_updata://选择上传图片
                new AlertDialog.Builder(this)
                        .setTitle(getStringByID(R.string.photosource))
                        .setItems(new String[]{getStringByID(R.string.photoalbum), getStringByID(R.string.thecamera)}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index into the items array: 0 is the album and 1 is
                                // the camera.
                                if (which == 0) {
                                    ToastUtil.show(getStringByID(R.string.permission_dialog_title_storage), Toast.LENGTH_LONG);
                                    // From API 33 the media-images permission is requested, and
                                    // below that the storage permissions; a grant in either case
                                    // opens the picker.
                                    if (Build.VERSION.SDK_INT >= 33) {
                                        PermissionManager.getInstance().requestMediaImagesPermission(OrderInputAllActivity.this, new PermissionManager.PermissionCallback() {
                                            @Override
                                            public void onGranted() {
                                                pickImage();
                                            }

                                            @Override
                                            public void onDenied() {
                                                ToastUtil.show(getStringByID(R.string.system_noifi_state_close), Toast.LENGTH_LONG);
                                            }
                                        });
                                    } else {
                                        PermissionManager.getInstance().requestStoragePermissions(OrderInputAllActivity.this, new PermissionManager.PermissionCallback() {
                                            @Override
                                            public void onGranted() {
                                                pickImage();
                                            }

                                            @Override
                                            public void onDenied() {
                                                ToastUtil.show(getStringByID(R.string.system_noifi_state_close), Toast.LENGTH_LONG);
                                            }
                                        });
                                    }
                                } else if (which == 1) {
                                    ToastUtil.show(getStringByID(R.string.permission_dialog_hint_camera), Toast.LENGTH_LONG);
                                    PermissionManager.getInstance().requestCameraPermission(OrderInputAllActivity.this, new PermissionManager.PermissionCallback() {
                                        @Override
                                        public void onGranted() {
                                            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            // A millisecond timestamp gives each shot its own name
                                            // in the app's "image" external files directory, and
                                            // mkdirs creates that directory on first use.
                                            photoFile = new File(getExternalFilesDir("image").getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg");
                                            photoFile.getParentFile().mkdirs();
                                            // The camera app gets a FileProvider content URI
                                            // rather than a raw path; the authority string has to
                                            // match the provider declared for the app.
                                            Uri photoUri = FileProvider.getUriForFile(OrderInputAllActivity.this, "com.fenlanor.wuye.fileprovider", photoFile);
                                            // Grants the camera app access to the URI passed in
                                            // EXTRA_OUTPUT.
                                            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                            // The photo is written to photoFile, and the result
                                            // comes back with REQUEST_CAMERA.
                                            startActivityForResult(captureIntent, REQUEST_CAMERA);
                                        }

                                        @Override
                                        public void onDenied() {
                                            ToastUtil.show(getStringByID(R.string.system_noifi_state_close), Toast.LENGTH_LONG);
                                        }
                                    });
                                }
                            }
                        })
                        .show();
                break;
            // Clicks reach this case only after updateCommitButton has made the button clickable;
            // it runs in initData, after setOnClickListener has already made the button clickable.
            case R.id.orderinputall_btn:
                LoadingDialog.show(this);
                // The dialog shown above is dismissed only by the failure callbacks here or by the
                // result of commitOrder.
                uploadLockImage(imagePath);
                break;
            case R.id.all_lin://收起键盘
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // A tap on the background layout hides the keyboard.
                inputMethodManager.hideSoftInputFromWindow(contentLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.orderinputall_tv_parameter://显示参数弹窗
                OrderInputDialog orderInputDialog = new OrderInputDialog(this);
                orderInputDialog.showDialog();
                break;
        }
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The picker may return several images, but onActivityResult keeps only the first.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked here, so a result counts only when data carries a URI.
        if (requestCode == REQUEST_PICK_IMAGE) {
            if (data != null) {
                // The picker hands back the chosen image as a content URI.
                Uri pickedUri = data.getData() != null ? data.getData()
                        : (data.getClipData() != null && data.getClipData().getItemCount() > 0 ? data.getClipData().getItemAt(0).getUri() : null);
                // The single URI is wrapped in a one-element list; the list is null when neither
                // getData nor the clip data gives a URI, and then nothing changes.
                ArrayList<String> strings = pickedUri == null ? null : new ArrayList<>(Arrays.asList(pickedUri.toString()));
                if (strings != null && strings.size() > 0) {
                    // Stores the URI string itself, not a file path, as the image to upload.
                    imagePath = strings.get(0);
                    // Shows a 300 by 300 centre-cropped preview in the upload view.
                    GlideImageLoader.loadCenterCropUri(DensityUtil.getUriFromPath(uploadImage.getContext(), strings.get(0)), 300, 300, uploadImage);
                    updateCommitButton();
                }
            }
        } else if (requestCode == REQUEST_CAMERA) {
            // resultCode is not checked either; a file only exists if the camera actually saved a
            // photo, so the existence check decides whether to use it.
            if (photoFile != null && photoFile.exists()) {
                imagePath = photoFile.getPath();
                GlideImageLoader.loadCenterCropUri(DensityUtil.getUriFromPath(uploadImage.getContext(), imagePath), 300, 300, uploadImage);
                updateCommitButton();
            }
        }
    }

    /**
     * Runs the commit chain: compress the image at path, upload the compressed file, then hand the
     * returned object key to commitOrder. Each failure step dismisses the loading dialog and shows
     * a toast.
     */
    public void uploadLockImage(String path) {
        ImageUploader.getInstance().compressImage(this, path, new ImageUploader.CompressCallback() {
            @Override
            public void onResult(boolean success, String compressedPath, Throwable error) {
                if (!success) {
                    LoadingDialog.dismissInstance();
                    showToast(getStringByID(R.string.photofail));
                }else {
                    // 上传压缩后的文件
                    List<String> imagesList = Arrays.asList(compressedPath);
                    // Uploads a one-element list; onUploaded receives the stored object key, which
                    // becomes goods_lock_image.
                    ImageUploader.getInstance().uploadBatch(imagesList, new ImageUploader.TokenListCallback() {
                        // The tokens are not used here; only the upload result matters.
                        @Override public void onTokens(List<QiNiuToken> qiNiuTokens) { }

                        @Override
                        public void onUploaded(String objKey) {
                            commitOrder(objKey);
                        }

                        @Override
                        public void onTokensFailed(int code, String msg) {
                            LoadingDialog.dismissInstance();
                            showToast(getStringByID(R.string.commit_fail));
                        }

                        @Override
                        public void onUploadFailed(final String errorMsg) {
                            LoadingDialog.dismissInstance();
                            showToast(getStringByID(R.string.commit_fail));
                        }
                    });
                }
            }
        });
    }

    /**
     * The three sizes are read when the upload finishes, not when commit is pressed, and are sent
     * as raw text without any numeric parsing.
     */
    private void commitOrder(String goodsLockImage) {
        Map<String, String> params = new HashMap<>();
        params.put("order_uid", orderUid);
        params.put("goods_colour", goodsColour);
        params.put("goods_height", heightEdit.getText().toString());
        params.put("goods_width", widthEdit.getText().toString());
        params.put("goods_thick", thicknessEdit.getText().toString());
        params.put("goods_lock_image", goodsLockImage);
        // Sends a PUT to the order sync URL; both callbacks dismiss the loading dialog.
        ZghlMClient.getInstance().okGoPUT(params, UrlConstants.getOrderSyncUrl(), new ZghlStateListener() {
            @Override
            public void onError(int errorCode, String message) {
                LogUtil.e("commit onFail");
                LoadingDialog.dismissInstance();
                showToast("" + message);
            }

            @Override
            public void onSuccess(int successCode, String s) {
                LoadingDialog.dismissInstance();
                // Posts an EventBusBean with code 15001 to subscribers before the screen closes.
                EventBus.getDefault().post(new EventBusBean(0, 15001, ""));
                showToast(getStringByID(R.string.commit_success));
                finish();
            }
        });
    }

    /**
     * Enables commit only when the image and all three sizes are non-empty; TextUtils.isEmpty
     * treats a lone space as filled, so " " passes the check.
     */
    private void updateCommitButton() {
        if (!TextUtils.isEmpty(imagePath) && !TextUtils.isEmpty(heightEdit.getText().toString())
                && !TextUtils.isEmpty(widthEdit.getText().toString()) &&
                !TextUtils.isEmpty(thicknessEdit.getText().toString())) {
            commitButton.setBackgroundResource(R.drawable.btn_next);
            // setClickable(false) in the other branch stops clicks from reaching onClick, which
            // keeps uploadLockImage from running with an empty path.
            commitButton.setClickable(true);
        } else {
            commitButton.setBackgroundResource(R.drawable.apply_key_add_commit_shape);
            commitButton.setClickable(false);
        }
    }

    /**
     * Does the same steps as the framework's default touch dispatch: notify user interaction on a
     * press, let the window handle the event, and fall back to onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            onUserInteraction();
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Back finishes the screen directly; every key, Back included, is reported as unhandled by
     * returning false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * One instance is attached to each size field; only afterTextChanged acts, so every edit
     * re-checks the commit button state.
     */
    private class ButtonStateWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateCommitButton();//输入变化，触发按钮状态更新
        }
    }
}
