/*
 * Loads the default room's temporary password once when the screen starts and shows it. The user
 * can then send it to a phone number typed or picked in a dialog. A new dialog is built on every
 * press of send and kept in a field. This is needed because the contact pick returns to this
 * activity, not to the dialog, and onActivityResult must hand the chosen contact back to it.
 */
package com.fenlanor.openui.ui.services;

import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.TextView;

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.dialog.PhoneDialog;

/**
 * Visitor pass code: shows the default room's temporary password and sends it to a visitor's
 * phone by SMS. The phone dialog's contact pick comes back here under request code 0.
 */
public class VisitorPassCodeActivity extends BaseTitleActivity {
    private TextView codeText;
    private PhoneDialog phoneDialog;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_visitor_pass_code);
        setTitleText(getStringByID(R.string.ver_vis_password));
    }

    @Override
    public void initView() {
        codeText = findViewById(R.id.text_code);
        findViewById(R.id.text_send).setOnClickListener(v -> showPhoneDialog());
    }

    @Override
    public void initData() {
        // The loading dialog is dismissed on both the error path and the success path, so one of
        // the two must always run for it to go away.
        LoadingDialog.show(this);
        ZghlMClient.getInstance().getTempPassword(new ZghlStateListener() {
            @Override
            public void onError(int code, String msg) {
                LoadingDialog.dismissInstance();
                showToast(msg);
            }

            @Override
            public void onSuccess(int code, String data) {
                LoadingDialog.dismissInstance();
                codeText.setText(data);
            }
        });
    }

    private void showPhoneDialog() {
        phoneDialog = new PhoneDialog(this);
        // On error the dialog stays open so the number can be retried; only success closes it.
        phoneDialog.setSendListener(phone -> ZghlMClient.getInstance().sendFreeSMS(phone, new ZghlStateListener() {
            @Override
            public void onError(int code, String msg) {
                showToast(msg);
            }

            @Override
            public void onSuccess(int code, String msg) {
                phoneDialog.dismiss();
                showToast(getStringByID(R.string.send_succ));
            }
        }));
        phoneDialog.showDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of other requests, a cancelled pick and a pick made with no dialog built are all
        // ignored.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null && phoneDialog != null) {
            // The cursor is closed by try-with-resources. Any failure of the query or of reading
            // the contact, such as a missing contacts permission, ends in the permission toast.
            try (Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    phoneDialog.readContactPhone(cursor);
                }
            } catch (Exception e) {
                showToast(getStringByID(R.string.read_contacts_permissions_denial));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }
}
