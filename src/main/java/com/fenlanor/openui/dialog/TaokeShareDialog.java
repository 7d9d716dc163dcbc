/*
 * Shows a dialog where the user pastes share text, turns it into a TaokeBean through TaokeUtils,
 * previews its title, reason, price and coupon, then copies a formatted summary to the clipboard
 * and hands the bean to a TaokeCallback. The constructor inflates the layout through
 * showWithLayout. showDialog must then run so initViews can bind the views and listeners before
 * showWindow displays the dialog. parseContent stores the bean and enables the confirm button only
 * when the parse passes validation. The confirm click reads that same bean to copy and publish it.
 */
package com.fenlanor.openui.dialog;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenlanor.openui.R;
import com.fenlanor.openui.beans.TaokeBean;
import com.fenlanor.openui.utils.TaokeUtils;

public class TaokeShareDialog extends BaseDialog implements View.OnClickListener {
    private EditText phoneInput;
    private LinearLayout parsedLayout;
    private TextView parsedTitle, parsedDescription, parsedPrice, parsedCoupon;
    private Button parseButton;
    private Button sureButton;
    private Button cancelButton;
    /**
     * Set by every parseContent call, even one that fails validation, and read by copyToClipboard
     * and the publish callback.
     */
    private TaokeBean taokeBean;
    private TaokeCallback callback;

    public TaokeShareDialog(@NonNull Activity context) {
        super(context);
        this.activity = context;
        showWithLayout(R.layout.dialog_taoke, 0);
    }

    /**
     * Accepts the bean only if all of these hold: it is non-null, it has a title and an order
     * link, and TaokeUtils.isValidLink approves the link. Otherwise the preview is hidden and
     * confirm is disabled, though taokeBean still keeps whatever parse returned.
     */
    private void parseContent() {
        String content = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast("粘贴我的淘宝客分享文案");
            return;
        }

        taokeBean = TaokeUtils.parse(content);
        if (taokeBean != null &&
                !TextUtils.isEmpty(taokeBean.getTitle()) &&
                !TextUtils.isEmpty(taokeBean.getOrderLink()) &&
                TaokeUtils.isValidLink(taokeBean.getOrderLink())) {
            parsedLayout.setVisibility(View.VISIBLE);
            parsedTitle.setText(taokeBean.getTitle());
            parsedDescription.setText("推荐理由：" + taokeBean.getDescription());
            parsedPrice.setText("到手价：¥" + taokeBean.getPrice());
            // An empty coupon clears the field, so a value from an earlier parse is not left on
            // screen.
            if (!TextUtils.isEmpty(taokeBean.getCouponAmount())) {
                parsedCoupon.setText("券额：" + taokeBean.getCouponAmount() + "元");
            } else {
                parsedCoupon.setText("");
            }
            sureButton.setEnabled(true);
            showToast("解析成功");
        } else {
            parsedLayout.setVisibility(View.GONE);
            sureButton.setEnabled(false);
            showToast("无法解析有效的淘宝客分享内容");
        }
    }

    /**
     * Does nothing while no parse has run. The clip joins title, reason, price, coupon and link on
     * separate lines, and the dialog closes once the copy is done.
     */
    private void copyToClipboard() {
        if (taokeBean != null) {
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("淘宝客分享",
                    taokeBean.getTitle() + "\n" +
                            "【推荐理由】" + taokeBean.getDescription() + "\n" +
                            "【到手价】 " + taokeBean.getPrice() + " 元\n" +
                            "【券面额】 " + taokeBean.getCouponAmount() + " 元\n" +
                            "【下单链接】" + taokeBean.getOrderLink());
            cm.setPrimaryClip(clipData);
            showToast("已复制到剪贴板");
            dismissSafely();
        }
    }

    /**
     * Each call binds the views and registers another TextWatcher on the input before showing the
     * window.
     */
    public void showDialog() {
        initViews();
        showWindow();
    }

    private void initViews() {
        phoneInput = (EditText) findView(R.id.et_dialog_service_phone_number);
        parsedLayout = (LinearLayout) findView(R.id.ll_parsed_result);
        parsedTitle = (TextView) findView(R.id.tv_parsed_title);
        parsedDescription = (TextView) findView(R.id.tv_parsed_description);
        parsedPrice = (TextView) findView(R.id.tv_parsed_price);
        parsedCoupon = (TextView) findView(R.id.tv_parsed_coupon);

        parseButton = (Button) findView(R.id.bt_dialog_parse);
        sureButton = (Button) findView(R.id.bt_dialog_sure);
        cancelButton = (Button) findView(R.id.bt_dialog_cancel);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Parse stays enabled while the input holds any character; text made only of
                // spaces still enables it, and the trim in parseContent then reports it as empty.
                parseButton.setEnabled(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        parseButton.setOnClickListener(v -> parseContent());

        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void setCallback(TaokeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_dialog_service_phone) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            activity.startActivityForResult(intent, 0);
        } else if (id == R.id.bt_dialog_sure) {
            copyToClipboard();
            callback.onPublish(taokeBean);
            phoneInput.setText("");
        } else if (id == R.id.bt_dialog_cancel) {
            dismissSafely();
        }
    }

    public interface TaokeCallback {
        void onPublish(TaokeBean bean);
    }
}
