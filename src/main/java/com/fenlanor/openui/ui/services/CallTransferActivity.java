/*
 * Shows the call transfer phone number and lets a room owner edit it and save it to the server.
 * initView binds the views and keeps the field read-only. initData loads the stored number and,
 * for owners, installs the edit action, whose title button switches between edit and save through
 * the editing flag. savePhoneNumber sends a valid number through ZghlMClient and leaves edit mode
 * only on success, while PhoneTextWatcher hides the error text whenever the input changes.
 */
package com.fenlanor.openui.ui.services;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.dialog.LoadingDialog;

public class CallTransferActivity extends BaseTitleActivity {
    private TextView tipView;
    private TextView phoneErrorText;
    private EditText phoneEdit;
    /**
     * True while the field accepts input; the right title button saves when it is set and starts
     * editing when it is not.
     */
    private boolean editing;
    /**
     * The last stored number. Cancel puts it back into the field, and it is replaced only after a
     * successful save.
     */
    private String phoneNumber;


    /***
     * 编辑功能
     */
    private void setupEditAction() {
        setRightTextAndClick(getStringByID(R.string.ser_edit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering edit mode clears the field and shows the current number as a hint, so a
                // new number is typed into an empty field.
                if (!editing) {
                    editing = !editing;
                    phoneEdit.setEnabled(true);
                    setRightTextColor(getStringByID(R.string.ser_save), R.color.btn_blue_click);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    phoneEdit.setText("");
                    phoneEdit.setHint(phoneNumber);
                    setLeftText(getStringByID(R.string.cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            editing = false;
                            phoneEdit.setEnabled(false);
                            phoneEdit.setText(phoneNumber);
                            setRightTextColor(getStringByID(R.string.ser_edit), R.color.black_333);
                            showBackButton();
                        }
                    });
                } else {
                    String phone = phoneEdit.getText().toString();
                    // An unchanged number is not sent; the field is only made read-only again.
                    if (TextUtils.equals(phoneNumber, phone)) {
                        phoneEdit.setEnabled(false);
                        setRightTextColor(getStringByID(R.string.ser_edit), R.color.black_333);
                        return;
                    }
                    // Only the length is checked, 8 to 12 characters inclusive: 8 or 12 characters
                    // are saved, while 7 or 13 show the error text.
                    if (phone.length() >= 8 && phone.length() <= 12) {
                        savePhoneNumber(phone);
                    } else {
                        // An empty field counts as cancel and restores the stored number.
                        if (TextUtils.isEmpty(phone)) {
                            phoneEdit.setText(phoneNumber);
                            phoneEdit.setEnabled(false);
                            setRightTextColor(getStringByID(R.string.ser_edit), R.color.black_333);
                            editing = false;
                            showBackButton();
                        } else {
                            phoneErrorText.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }
        });
    }

    /**
     * 小贴士
     */
    private void showPopupWindow() {
        View contentView = getLayoutInflater().inflate(R.layout.pop_call_transfer, null);
        // The transparent background together with focusable and outside touchable lets a tap
        // outside close the popup. It drops below the tip label, shifted 20 pixels to the left.
        PopupWindow popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.showAsDropDown(tipView, -20, 0);
    }


    /**
     * 保存电话号码
     */
    private void savePhoneNumber(final String phoneNum) {
        // The loading dialog is dismissed in both callbacks. On error the field stays in edit
        // mode, so the number can be corrected and saved again.
        LoadingDialog.showWithMessage(this, "");
        ZghlMClient.getInstance().upDateTransferPhone(phoneNum, new ZghlStateListener() {
            @Override
            public void onError(int code, String message) {
                showToast(message + getStringByID(R.string.save_fail2));
                LoadingDialog.dismissInstance();
            }

            @Override
            public void onSuccess(int code, String message) {
                phoneNumber = phoneNum;
                phoneEdit.setEnabled(false);
                setRightTextColor(getStringByID(R.string.ser_edit), R.color.black_333);
                showToast(getStringByID(R.string.save_succ));
                editing = false;
                showBackButton();
                LoadingDialog.dismissInstance();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public void initData() {
        //判断当前用户是否是房主
        if (ZghlMClient.getInstance().isRoomOwenr()) {
            setupEditAction();
        }
        // When no number is stored, the field stays empty and the error text keeps its layout
        // visibility.
        phoneNumber = ZghlMClient.getInstance().getTransferPhone();
        if (phoneNumber != null) {
            phoneEdit.setText(phoneNumber);
            phoneErrorText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void initView() {
        tipView = (TextView) findViewById(R.id.text_tag);
        phoneEdit = (EditText) findViewById(R.id.ed_phone);
        phoneErrorText = (TextView) findViewById(R.id.text_phone_error);

        // The field starts read-only; only the edit action, which is installed for room owners,
        // enables it.
        phoneEdit.setEnabled(false);
        tipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });
        phoneEdit.addTextChangedListener(new PhoneTextWatcher());
    }

    private class PhoneTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any change to the input hides the length error set by the save step.
            phoneErrorText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_call_transfer);
        setTitleText(getStringByID(R.string.ver_call_transfer));
    }

}
