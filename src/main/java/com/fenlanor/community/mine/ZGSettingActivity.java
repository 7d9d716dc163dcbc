/*
 * Settings screen that sends every row's click to one handler, which mostly opens another screen
 * by class, and shows whether the system allows this app's notifications. The base activity's
 * hooks set the layout and title, then bind views. initView registers this activity as the
 * listener for every row, and onClick dispatches on the view id. The notification label is
 * refreshed once after binding and again on every resume, so it reflects changes made in system
 * settings. Account cancellation and logout share one lazily created confirmation dialog, and each
 * row sets its own message and confirm listener before use.
 */
package com.fenlanor.community.mine;

import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.fenlanor.community.AppUpdateManager;
import com.fenlanor.community.AppCallbacks;
import com.fenlanor.community.R;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.dialog.ConfirmDialog2;
import com.fenlanor.openui.ui.mine.AboutUsActivity;
import com.fenlanor.openui.ui.mine.FeedbackActivity;
import com.fenlanor.openui.ui.mine.MineMessageActivity;
import com.fenlanor.openui.ui.mine.SettingSystemActivity;
import com.fenlanor.openui.ui.mine.UserAgreementActivity;
import com.fenlanor.openui.ui.mine.UserCancelActivity;
import com.fenlanor.openui.ui.mine.UserPrivacyActivity;
import com.fenlanor.openui.ui.mine.UserSDKActivity;
import com.fenlanor.openui.utils.ActivityUtils;

import org.greenrobot.eventbus.EventBus;

public class ZGSettingActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * All view fields are null until initView binds them from activity_setting_zg, so nothing may
     * touch them earlier.
     */
    private TextView textSysPer, textCheckVersion, textFeedback, textPrivacy,
            textThirdSdk, textAgreement, textAboutUs, textInfos, textUserCancel, textUserLoginout, textNotifiState, tvTuyaHome;
    private RelativeLayout layoutNotifi, layoutLock;
    /**
     * Created on first use by either the cancel-account row or the logout row and then reused.
     * Whichever row set the listener last decides what confirming does.
     */
    private ConfirmDialog2 confirmDialog;
    private Switch switchNotifi;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_setting_zg);
        setTitleText(getStringByID(R.string.setting));
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        layoutLock = findViewById(R.id.layout_lock);
        switchNotifi = findViewById(R.id.switch_notifi);
        textSysPer = findViewById(R.id.text_sys_per);
        layoutNotifi = findViewById(R.id.layout_notifi);
        textNotifiState = findViewById(R.id.text_notifi_state);
        textCheckVersion = findViewById(R.id.text_check_version);
        textFeedback = findViewById(R.id.text_feedback);
        tvTuyaHome = findViewById(R.id.tv_tuya_home);
        textPrivacy = findViewById(R.id.text_privacy);
        textThirdSdk = findViewById(R.id.text_thirdsdk);
        textAgreement = findViewById(R.id.text_agreement);
        textAboutUs = findViewById(R.id.text_about_us);
        textInfos = findViewById(R.id.text_infos);
        textUserCancel = findViewById(R.id.text_user_cancel);
        textUserLoginout = findViewById(R.id.text_user_loginout);

        layoutNotifi.setOnClickListener(this);
        textSysPer.setOnClickListener(this);
        textCheckVersion.setOnClickListener(this);
        textFeedback.setOnClickListener(this);
        textThirdSdk.setOnClickListener(this);
        textPrivacy.setOnClickListener(this);
        textAgreement.setOnClickListener(this);
        textAboutUs.setOnClickListener(this);
        textInfos.setOnClickListener(this);
        textUserCancel.setOnClickListener(this);
        textUserLoginout.setOnClickListener(this);
        tvTuyaHome.setOnClickListener(this);

        // Must run after textNotifiState is bound above, otherwise it would dereference a null
        // field.
        updateNotifiState();

        // These visibilities are forced here whatever the layout says: the version row is shown,
        // while the tv_tuya_home row and the lock layout are hidden.
        textCheckVersion.setVisibility(View.VISIBLE);
        tvTuyaHome.setVisibility(View.GONE);
        layoutLock.setVisibility(View.GONE);
    }

    /**
     * 更新通知按钮状态
     */
    public void updateNotifiState() {
        // Queries the system on every call instead of caching, so the label shows blue with the
        // open text or gray with the closed text according to current settings.
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            textNotifiState.setBackgroundResource(R.drawable.setting_blue);
            textNotifiState.setText(getStringByID(R.string.system_noifi_state_open));
        } else {
            textNotifiState.setBackgroundResource(R.drawable.setting_gray);
            textNotifiState.setText(getStringByID(R.string.system_noifi_state_close));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_notifi:
                // Leaves for the system notification settings. When the user comes back, onResume
                // refreshes the label.
                ActivityUtils.openNotificationSettings(ZGSettingActivity.this);
                break;
            case R.id.tv_tuya_home:
                AppCallbacks.onActivityCreated(ZGSettingActivity.this);
                break;

            case R.id.text_sys_per:
                startAct(SettingSystemActivity.class);
                break;
            case R.id.text_check_version:
                AppUpdateManager.getInstance().checkUpdate(ZGSettingActivity.this, true);
                break;
            case R.id.text_feedback:
                startAct(FeedbackActivity.class);
                break;
            case R.id.text_privacy:
                startAct(UserPrivacyActivity.class);
                break;
            case R.id.text_thirdsdk:
                startAct(UserSDKActivity.class);
                break;
            case R.id.text_agreement:
                startAct(UserAgreementActivity.class);
                break;
            case R.id.text_about_us:
                startAct(AboutUsActivity.class);
                break;

            case R.id.text_infos:
                startAct(MineMessageActivity.class);
                break;
            case R.id.text_user_cancel:
                if (confirmDialog == null)
                    confirmDialog = new ConfirmDialog2(ZGSettingActivity.this);
                // Joins three strings with line breaks into one message. Because the dialog
                // instance is shared, setting the listener again replaces whatever the logout row
                // left on it.
                confirmDialog.setMessageAndShow(
                        getStringByID(R.string.user_cancel) + "\n"
                                + getStringByID(R.string.delete_key) + "\n"
                                + getStringByID(R.string.none_key_text_03));
                confirmDialog.setOnConfirmListener(new ConfirmDialog2.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        confirmDialog.dismiss();
                        // This screen stays open under the cancellation screen, unlike logout,
                        // which finishes it.
                        startAct(UserCancelActivity.class);
                    }
                });
                break;
            case R.id.text_user_loginout:
                if (confirmDialog == null)
                    confirmDialog = new ConfirmDialog2(ZGSettingActivity.this);
                confirmDialog.setMessageAndShow(
                        getStringByID(R.string.login_out));
                confirmDialog.setOnConfirmListener(new ConfirmDialog2.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        confirmDialog.dismiss();
                        // Posts an EventBusBean on the default bus with the values 0 and 10001 and
                        // an empty string. Any subscriber registered for that type receives it,
                        // and this screen then closes itself.
                        EventBus.getDefault().post(new EventBusBean<>(0,
                                10001, ""));
                        finish();
                    }
                });
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly. Returning false for every key tells the framework this
        // method did not consume the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the permission after returning from system settings or any other screen.
        updateNotifiState();
    }
}
