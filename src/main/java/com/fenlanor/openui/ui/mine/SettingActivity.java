/*
 * Lists the settings rows. Each row opens its own page, except cancellation and logout, which both
 * go through one shared confirmation dialog first. The activity is the click listener of every row
 * and tells them apart by view id. Confirming logout posts the event and closes this screen.
 * Confirming cancellation opens the cancellation page and leaves this screen open.
 */
package com.fenlanor.openui.ui.mine;

import android.view.KeyEvent;
import android.view.View;

import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.dialog.ConfirmDialog2;

import org.greenrobot.eventbus.EventBus;

/**
 * Settings menu: permissions, feedback, agreements, about, personal info, account cancellation
 * and logout (event 10001, handled by the home screen).
 */
public class SettingActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Made on first use and kept, so repeated presses of cancel or logout reuse one dialog.
     */
    private ConfirmDialog2 confirmDialog;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_setting);
        setTitleText(getStringByID(R.string.setting));
    }

    @Override
    public void initView() {
        int[] rows = {R.id.text_sys_per, R.id.text_feedback, R.id.text_privacy, R.id.text_thirdsdk, R.id.text_agreement,
                R.id.text_about_us, R.id.text_infos, R.id.text_user_cancel, R.id.text_user_loginout};
        // Every id in rows must exist in activity_setting, since a null from findViewById would
        // throw here.
        for (int row : rows) {
            findViewById(row).setOnClickListener(this);
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.text_sys_per) {
            startAct(SettingSystemActivity.class);
        } else if (id == R.id.text_feedback) {
            startAct(FeedbackActivity.class);
        } else if (id == R.id.text_privacy) {
            startAct(UserPrivacyActivity.class);
        } else if (id == R.id.text_thirdsdk) {
            startAct(UserSDKActivity.class);
        } else if (id == R.id.text_agreement) {
            startAct(UserAgreementActivity.class);
        } else if (id == R.id.text_about_us) {
            startAct(AboutUsActivity.class);
        } else if (id == R.id.text_infos) {
            startAct(MineMessageActivity.class);
        } else if (id == R.id.text_user_cancel || id == R.id.text_user_loginout) {
            // The listener below captures this flag, so the confirm action follows the row pressed
            // last.
            boolean cancel = id == R.id.text_user_cancel;
            if (confirmDialog == null) {
                confirmDialog = new ConfirmDialog2(this);
            }
            confirmDialog.setMessageAndShow(getStringByID(cancel ? R.string.user_cancel : R.string.login_out));
            // The listener is set again on every press and replaces the one from an earlier press.
            // Without this, a dialog first opened for cancellation and reopened for logout would
            // still start cancellation.
            confirmDialog.setOnConfirmListener(new ConfirmDialog2.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    confirmDialog.dismiss();
                    if (cancel) {
                        startAct(UserCancelActivity.class);
                    } else {
                        // The event has type 0, code 10001 and an empty payload. This screen only
                        // closes itself after posting it.
                        EventBus.getDefault().post(new EventBusBean<>(0, 10001, ""));
                        finish();
                    }
                }
            });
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
