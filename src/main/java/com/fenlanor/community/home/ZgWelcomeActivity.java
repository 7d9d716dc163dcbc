/*
 * Guide pages shown before login, with a bottom-sheet privacy consent that gates leaving them.
 * Consent is stored in SpUtil under "user_privacy_state", and privacyAccepted mirrors it. The skip
 * text and taps outside the banner go to login only once consent is recorded; otherwise they show
 * the sheet again. Agreeing starts a countdown thread that opens login after about five seconds,
 * and declining stores false and closes the activity.
 */
package com.fenlanor.community.home;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.fenlanor.community.R;
import com.fenlanor.community.SimpleGuideBanner;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.AppSettings;
import com.fenlanor.openui.base.BaseActivity;
import com.fenlanor.openui.ui.mine.UserAgreementActivity;
import com.fenlanor.openui.ui.mine.UserPrivacyActivity;
import com.fenlanor.openui.utils.SpUtil;

/**
 * Description  : 引导页
 */
public class ZgWelcomeActivity extends BaseActivity {

    private SimpleGuideBanner banner;
    private TextView jumpText;
    private Dialog privacyDialog;

    /**
     * Read once when the activity is constructed; showPrivacyDialog reads it again each time it
     * runs.
     */
    boolean privacyAccepted = (boolean) SpUtil.get("user_privacy_state", false);

    @Override
    public void setRootView() {
        setContentView(R.layout.sign_activity_welcome);
    }

    @Override
    public void initView() {
        banner = (SimpleGuideBanner) findViewById(R.id.banner);
        jumpText = (TextView) findViewById(R.id.tv_jump);
        adjustStatusBarMargin();
    }

    @Override
    public void initData() {
        LogUtil.e("zg", "WelcomeActivity initData " + AppSettings.accountName);

        // The "check" account clears the banner and gets two copies of one image; every other
        // account gets four guide pages.
        if (AppSettings.accountName.equals("check")) {
            banner.removeAllViews();
            banner.addItemData(R.mipmap.welcome_check);
            banner.addItemData(R.mipmap.welcome_check);
        } else {
            banner.addItemData(R.mipmap.welcome_bg1);
            banner.addItemData(R.mipmap.welcome2);
            banner.addItemData(R.mipmap.welcome3);
            banner.addItemData(R.mipmap.welcome4);
        }
        banner.showBanner();
        banner.setIndicatorHeight(100.0F);
        showPrivacyDialog();
        // One listener serves both the skip text and taps outside the banner.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (privacyAccepted) {
                    banner.setCloseBanner(true);
                    startAct(ZGLoginActivity.class);
                    finish();
                } else {
                    showPrivacyDialog();
                }

            }
        };
        jumpText.setOnClickListener(listener);
        banner.setOutSideOnClickListener(listener);
    }

    /**
     * Every key is reported as unhandled, and the superclass method is never called.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and sets the skip text's top
     * margin to that height plus dp18. For example, 63 px plus 54.0 px gives 117 after the int
     * cast. Nothing changes if the id is not found.
     */
    private void adjustStatusBarMargin() {
        int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightId > 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) jumpText.getLayoutParams();
            layoutParams.topMargin = (int) (getResources().getDimensionPixelSize(statusBarHeightId) + getResources().getDimension(R.dimen.dp18));
            jumpText.setLayoutParams(layoutParams);
        }
    }

    private void showPrivacyDialog() {
        // Returns early once consent is stored, so the sheet is never shown again after agreeing.
        privacyAccepted = (boolean) SpUtil.get("user_privacy_state", false);
        if (privacyAccepted) {
            return;
        }
        // The dialog object is reused, but its content view is reset on every call, so the
        // listeners below bind to the fresh views.
        if (privacyDialog == null) {
            privacyDialog = new BottomSheetDialog(this);
        }
        privacyDialog.setContentView(R.layout.dialog_user_privacy);
        privacyDialog.setCancelable(false);
        CheckBox cbPrivacy = privacyDialog.findViewById(R.id.cb_privacy);
        TextView textPrivacy = privacyDialog.findViewById(R.id.text_privacy);
        TextView textAgreement = privacyDialog.findViewById(R.id.text_agreement);
        TextView dialogBtnOK = privacyDialog.findViewById(R.id.btn_agree);
        // Agree starts with the checkbox's current state and stays enabled only while the box is
        // checked.
        dialogBtnOK.setEnabled(cbPrivacy.isChecked());
        cbPrivacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                dialogBtnOK.setEnabled(isChecked);
            }
        });
        textPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAct(UserPrivacyActivity.class);
            }
        });
        textAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAct(UserAgreementActivity.class);
            }
        });
        privacyDialog.findViewById(R.id.btn_not_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores false and closes the welcome screen without consent.
                SpUtil.put("user_privacy_state", false);
                finish();
            }
        });
        dialogBtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown starts before the flag is saved and the sheet is dismissed.
                startCountdown();
                SpUtil.put("user_privacy_state", true);
                privacyAccepted = true; // skip now opens login at once
                privacyDialog.dismiss();
            }
        });
        privacyDialog.show();
    }

    /**
     * A background thread counts from 5 to 0, setting the skip text on the UI thread once a
     * second. At 0 it posts the banner close, the login start and finish to the UI thread, then
     * stops. An interrupt only prints the stack trace, and the loop goes on.
     */
    private void startCountdown() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 5; i >= 0; i--) {
                    if (isFinishing()) break; // left already through skip
                    int second = i;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            jumpText.setText(second + "秒");
                        }
                    });
                    if (i == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                banner.setCloseBanner(true);
                                startAct(ZGLoginActivity.class);
                                finish();
                            }
                        });
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Dismisses a still-showing sheet before the superclass teardown and drops the reference.
     */
    @Override
    protected void onDestroy() {
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
            privacyDialog = null;
        }
        super.onDestroy();
    }

}
