/*
 * Builds a non-cancelable permission prompt whose logo, title, hint and confirm label depend on a
 * PERMISSION_TYPE, and reports the user's choice to a PermissionListener. The constructor sets the
 * layout and blocks back and outside-touch cancel. showPermissionDialog then sizes the window,
 * binds the views, fills them through updateContent and shows the dialog. Each button dismisses
 * the dialog first and then calls the matching listener method, so setListener must be called
 * before the user can tap.
 */
package com.fenlanor.openui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenlanor.openui.R;
import com.fenlanor.openui.utils.DensityUtil;

/**
 * Permission prompt whose logo, title and hint follow the PERMISSION_TYPE given at construction.
 * Views are bound only when showPermissionDialog runs.
 */
public class DialogPermission extends BaseDialog implements View.OnClickListener {
    private Activity activity;
    private PERMISSION_TYPE type;
    private PermissionListener listener;
    private TextView confirmButton;
    private ImageView cancelImage;
    private ImageView logoImage;
    private TextView nameText;
    private TextView hintText;

    public DialogPermission(@NonNull Activity activity, PERMISSION_TYPE type) {
        super(activity);
        this.activity = activity;
        this.type = type;
        showWithLayout(R.layout.dialog_camera, 0);
        // With both flags off, the dialog is closed through its buttons, and those buttons are
        // what notify the listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);


    }

    private void initWindow() {
        // 设置 布局参数
        layoutParams.gravity = Gravity.CENTER;
        // Width is the screen width less 30dp, for example 990px on a 1080px screen at density 3.
        // Height follows the content.
        layoutParams.width = DensityUtil.getScreenSize(activity, false).x - DensityUtil.dp2px(30.0F);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f; // 设置背景透明度
        layoutParams.windowAnimations = 0;//取消动画效果

        confirmButton = (TextView) findView(R.id.bt_dialog_camera);
        logoImage = (ImageView) findView(R.id.img_permission_logo);
        nameText = (TextView) findView(R.id.tv_permission_name);
        hintText = (TextView) findView(R.id.tv_permission_hint);
        cancelImage = (ImageView) findView(R.id.img_cancal);

        // updateContent writes into the views just found, so it must come after the findView
        // calls; if it ran earlier, those fields would still be null.
        updateContent();

        confirmButton.setOnClickListener(this);
        cancelImage.setOnClickListener(this);
        dialog.setOnDismissListener(this);


    }

    private void updateContent() {
        // CAMERA and CAMERA_PHOTO change only the hint and keep the layout's own logo and title.
        // Ble falls to default and leaves the layout text unchanged. type must not be null,
        // because switching on a null enum throws.
        switch (type) {
            case CAMERA:
                hintText.setText(R.string.permission_dialog_hint_qr);
                break;
            case CAMERA_PHOTO:
                hintText.setText(R.string.permission_dialog_hint_camera);
                break;
            case LOCAL:
                logoImage.setBackgroundResource(R.drawable.tanchuan_quanxian_weizhi);
                nameText.setText(R.string.permission_dialog_title_location);
                hintText.setText(R.string.permission_dialog_hint_fingerprint);
                break;
            case SMS:
                logoImage.setBackgroundResource(R.drawable.tanchuan_quanxian_xingxi);
                nameText.setText(R.string.permission_dialog_title_sms);
                hintText.setText(R.string.permission_dialog_hint_sms);
                break;
            case CONTACTS:
                logoImage.setBackgroundResource(R.drawable.authority_contacts_icon);
                nameText.setText(R.string.permission_dialog_title_contacts);
                hintText.setText(R.string.permission_dialog_hint_localphone);
                break;
            case CONTACTS_SMS:
                logoImage.setBackgroundResource(R.drawable.authority_contacts_icon);
                nameText.setText(R.string.permission_dialog_title_contacts);
                hintText.setText(R.string.permission_dialog_hint_contacts);
                break;
            case STORAGE:
                logoImage.setBackgroundResource(R.drawable.tanchuan_quanxian_cuncun);
                nameText.setText(R.string.permission_dialog_title_storage);
                hintText.setText(R.string.permission_dialog_hint_download);
                break;
            case LOCAL_PHONE:
                logoImage.setBackgroundResource(R.drawable.local_phone_icon);
                // Only this case relabels the confirm button; setConfirmText can replace that
                // label afterwards.
                confirmButton.setText(R.string.storage);
                nameText.setText(R.string.permission_dialog_title_localphone);
                hintText.setText(R.string.permission_dialog_hint_localphone2);
                break;
            default:
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_dialog_camera) {
            // Dismissal is requested before the listener runs, so a callback that opens another
            // dialog or asks for a permission does so after this one has started closing. A null
            // listener throws here.
            dismissSafely();
            listener.onConfirm();
        } else if (id == R.id.img_cancal) {
            dismissSafely();
            listener.onCancel();
        }
    }

    /**
     * Valid only after showPermissionDialog, which assigns confirmButton. Called then, it replaces the
     * LOCAL_PHONE label.
     */
    public void setConfirmText(String s) {
        confirmButton.setText(s);
    }

    public void setListener(PermissionListener listener1) {
        this.listener = listener1;
    }

    /**
     * Views must be bound and filled before showWindow displays the dialog.
     */
    public void showPermissionDialog() {
        initWindow();
        showWindow();
    }

    public enum PERMISSION_TYPE {
        /**
         * Ble has no case in updateContent.
         */
        CAMERA, CAMERA_PHOTO, CONTACTS, CONTACTS_SMS, SMS, LOCAL_PHONE, STORAGE, LOCAL, Ble
    }

    public interface PermissionListener {
        void onConfirm();

        void onCancel();
    }

}
