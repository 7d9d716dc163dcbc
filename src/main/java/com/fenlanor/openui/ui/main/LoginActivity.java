/*
 * Runs the login screen: it formats the phone field, gates the login button, rate-limits SMS code
 * requests behind an image captcha, and shows a privacy consent sheet on first use. A phone number
 * and a four-digit code are sent to ZghlMClient for login; a success starts the MQTT service,
 * stores the login flag and opens the screen chosen by AppSettings.accountName. A test path,
 * reached from the start-test button or a tap or long press on the logo or tag, fills in a phone
 * number and code, then tries a GDT splash ad and falls back to a CSJ splash ad. Whatever the ad
 * outcome, control ends in checkCode, which submits the login. The activity keeps its state in
 * fields that the text watchers, click handlers and network callbacks all read and write.
 */
package com.fenlanor.openui.ui.main;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.syrator.PhoneEvaluationActivity;
import com.syrator.TestMainActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.listeners.ADRewardListener;
import com.qq.e.comm.util.AdError;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.common.ApiUrls;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.util.PrefsStore;
import com.fenlanor.openui.MQTTService;
import com.fenlanor.openui.MQTTServiceManager;
import com.fenlanor.openui.AppSettings;
import com.fenlanor.openui.R;
import com.fenlanor.openui.ZgUIApplication;
import com.fenlanor.openui.base.BaseActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.ui.mine.UserAgreementActivity;
import com.fenlanor.openui.ui.mine.UserPrivacyActivity;
import com.fenlanor.openui.utils.OSUtils;
import com.fenlanor.openui.utils.ToastUtil;
import com.fenlanor.openui.utils.SpUtil;
import com.fenlanor.openui.wxapi.OpenApiClient;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneInput, codeInput, captchaInput;
    private TextView getCodeButton, loginButton;
    public TextView adsDetailText;
    public TextView tagText;
    private TextView phoneErrorText, loginErrorText, countryCodeText, startTestButton;
    private TextView userAgreementText, userPrivacyText, splashJumpButton;
    private ViewGroup splashContainer;
    private LinearLayout codeBg, captchaBg, phoneBg;
    private ImageView testImage, logoImage, captchaImage;
    private TextView refreshCaptchaText;
    private View countryCodeLine;
    private String phone, code;
    /**
     * captchaToken is replaced with a fresh random token each time a captcha image is requested;
     * the same token is later passed to getSms_Code along with the typed answer.
     */
    private String captchaToken = "", placeholderText = "";
    private CountDownTimer codeTimer;
    /**
     * captchaVerified is set only inside the verification success callback, and that same callback
     * clears it again before it returns, so every new send request goes through verification.
     */
    private boolean captchaVerified = false, placeholderFlag = false;
    private String placeholderPhone = "", placeholderCode = "";
    private Dialog privacyDialog;

    /**
     * requestTimes holds the send timestamps in milliseconds. checkRequestLimit drops entries
     * older than one hour, and the callers append a new entry when a send goes ahead.
     */
    private List<Long> requestTimes = new ArrayList<>();
    /**
     * lastPhone is the digits-only number of the last send; checkRequestLimit applies its
     * ten-minute rule only when the current number matches it.
     */
    private String lastPhone = "";
    private static final int MAX_SENDS_PER_MINUTE = 3;
    /**
     * The list only ever holds the past hour, so this cap of 10 limits sends within one hour.
     */
    private static final int MAX_SENDS_PER_DAY = 10;
    private static final long ONE_MINUTE_MS = 60 * 1000L;

    /**
     * The login button is enabled only when the agreement is ticked and the text watchers have set
     * loginEnabled, as checkLoginButtonEnabled computes.
     */
    private boolean agreementChecked = false;
    private boolean loginEnabled = false;
    private boolean phoneValid = false;
    /**
     * initData overwrites this with the number readDefaultPhone returns for the current account
     * name.
     */
    private String defaultPhone = "13000000001";
    /**
     * Starting at 0 lets the first manual captcha refresh through, because any current time minus
     * 0 is far more than one minute.
     */
    private long lastCaptchaRefresh = 0;
    /**
     * Captcha images are fetched from this base plus "captcha?token=...".
     */
    private String baseUrl = ApiUrls.baseUrl + "/user/";

    static final String TAG = LoginActivity.class.getSimpleName();

    private SplashAD splashAd;
    /**
     * loadAds returns early unless testLogin has set this flag, so ads play only on the test path.
     */
    private boolean testLoginPending = false;
    private boolean[] adFlags = new boolean[3];
    private boolean splashLoading = false; // 广告加载中标志，防重入
    private boolean adShown = false; // 广告是否已展示

    @Override
    public void setRootView() {
        // Supplies the layout that initView then searches for its views.
        setContentView(R.layout.activity_login);
    }
    @Override
    public boolean hasEventBus() {
        // Returning true lets this activity receive EventBus events in onEventMainThread.
        return true;
    }

    @Override
    public void initView() {

        splashContainer = findViewById(R.id.splash_container);

        tagText = findViewById(R.id.tv_tag);
        adsDetailText = findViewById(R.id.tv_adsdetail);
        testImage = findViewById(R.id.img_test);
        logoImage = findViewById(R.id.img_logo);
        phoneBg = findViewById(R.id.layout_phone_bg);
        countryCodeText = findViewById(R.id.tv_country_code);
        countryCodeLine = findViewById(R.id.tv_country_code_line);
        phoneInput = findViewById(R.id.ed_login_phone);
        phoneErrorText = findViewById(R.id.text_login_phone_error);
        codeInput = findViewById(R.id.ed_login_pwd);
        getCodeButton = findViewById(R.id.text_login_get_code);
        loginErrorText = findViewById(R.id.text_login_error);
        loginButton = findViewById(R.id.btn_login);
        startTestButton = findViewById(R.id.btn_start_test);
        userAgreementText = findViewById(R.id.text_user_agreement);
        codeBg = findViewById(R.id.layout_code_bg);
        captchaBg = findViewById(R.id.layout_captcha_bg);
        userPrivacyText = findViewById(R.id.text_user_privacy);

        // The "check" account sees only the start-test button: the phone, code and captcha input
        // rows are hidden. The button stays disabled until checkLoginButtonEnabled finds the
        // agreement ticked.
        if ("check".equals(AppSettings.accountName)) {
            phoneBg.setVisibility(View.GONE);
            phoneErrorText.setVisibility(View.GONE);
            codeBg.setVisibility(View.GONE);
            captchaBg.setVisibility(View.GONE);
            loginErrorText.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);
            startTestButton.setVisibility(View.VISIBLE);
            startTestButton.setOnClickListener(this);
            startTestButton.setEnabled(false); // 初始置灰
        } else {
            // Other accounts get the normal form; the login button starts disabled and the text
            // watchers enable it.
            loginButton.setEnabled(false);
            startTestButton.setVisibility(View.GONE);
        }

        // 初始化图形验证码相关视图
        captchaInput = findViewById(R.id.ed_captcha_input);
        captchaImage = findViewById(R.id.img_captcha);
        refreshCaptchaText = findViewById(R.id.text_refresh_captcha);

        if (captchaInput == null || captchaImage == null || refreshCaptchaText == null) {
            loginButton.setEnabled(false);
        } else {
            loginButton.setEnabled(false);
        }

        // Formats the phone number as the user types and recomputes loginEnabled from both fields.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field returns here, so the error state and loginEnabled keep their
                // previous values.
                if (s == null || s.length() == 0)
                    return;

                phoneErrorText.setVisibility(View.INVISIBLE);
                phoneBg.setBackground(getResources().getDrawable(R.drawable.shape_rect_gray));

                // 电话号码自动间隔
                StringBuilder sb = new StringBuilder();
                // Spaces are dropped except at index 3 and index 8, and a space is inserted before
                // the character that makes the builder 4 or 9 long. For example, "13812345678"
                // becomes "138 1234 5678", which is 13 characters.
                for (int i = 0; i < s.length(); i++) {
                    if (i == 3 || i == 8 || s.charAt(i) != ' ') {
                        sb.append(s.charAt(i));
                        if (sb.length() == 4 || sb.length() == 9) {
                            if (sb.charAt(sb.length() - 1) != ' ') {
                                sb.insert(sb.length() - 1, ' ');
                            }
                        }
                    }
                }

                // 如果电话号码有变化，更新EditText
                if (!sb.toString().equals(s.toString())) {
                    // Places the cursor after the character just edited, stepping over a space
                    // that formatting inserted or removed. Typing the 4th digit at start=3 gives
                    // "138 1": cursorPos=4, and charAt(3) is a space with before==0, so
                    // cursorPos=5, which is the end of the text.
                    int cursorPos = start + 1;
                    if (start < sb.length() && sb.charAt(start) == ' ') {
                        if (before == 0) {
                            cursorPos++;
                        } else {
                            cursorPos--;
                        }
                    } else if (before == 1) {
                        cursorPos--;
                    }
                    // setText fires this watcher again, but the second pass finds the text already
                    // formatted, the equals check fails, and the recursion stops.
                    phoneInput.setText(sb.toString());
                    phoneInput.setSelection(Math.min(cursorPos, sb.length()));
                }

                // 获取当前输入值
                String phoneText = sb.toString(); // 使用格式化后的文本
                String codeText = codeInput.getText().toString();

                // 检查是否可以启用登录按钮
                if (AppSettings.adsReady) {
                    // 海外号码至少8位
                    if (phoneText.length() >= 8 && codeText.length() == 4) {
                        // In the ads build the length includes the inserted spaces, so "1234 567"
                        // (8 characters, 7 digits) already passes when a four-character code is
                        // present.
                        loginEnabled = true;
                    } else {
                        loginEnabled = false;
                    }
                } else {
                    // A formatted length of 13 means exactly 11 digits in the "xxx xxxx xxxx"
                    // layout, and the number must start with 1.
                    if (codeText.length() == 4 && phoneText.length() == 13 && phoneText.startsWith("1")) {
                        loginEnabled = true;
                    } else {
                        loginEnabled = false;
                    }
                }

                // 更新按钮状态
                checkLoginButtonEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Applies the same rule as the phone watcher, but it reads the phone as displayed, spaces
        // included, so 13 characters again means 11 digits.
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // 获取电话号码输入值
                String phoneText = phoneInput.getText().toString();

                loginErrorText.setVisibility(View.INVISIBLE);
                codeBg.setBackground(getResources().getDrawable(R.drawable.shape_rect_gray));

                // 检查是否可以启用登录按钮
                if (AppSettings.adsReady) {
                    // 海外号码至少8位
                    if (s.length() == 4 && phoneText.length() >= 8) {
                        loginEnabled = true;
                    } else {
                        loginEnabled = false;
                    }
                } else {
                    if (s.length() == 4 && phoneText.length() == 13 && phoneText.startsWith("1")) {
                        loginEnabled = true;
                    } else {
                        loginEnabled = false;
                    }
                }

                checkLoginButtonEnabled();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The jump button skips the splash ad by calling checkCode, which submits the login at
        // once.
        splashJumpButton = findViewById(R.id.sp_jump_btn);
        splashJumpButton.setOnClickListener(this);

        getCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        userAgreementText.setOnClickListener(this);
        countryCodeText.setOnClickListener(this);
        userPrivacyText.setOnClickListener(this);

        // 初始化图形验证码相关点击事件
        if (captchaImage != null)
            captchaImage.setOnClickListener(this);
        if (refreshCaptchaText != null)
            refreshCaptchaText.setOnClickListener(this);

        // 检查是否需要显示隐私政策弹窗
        showPrivacyDialog();

        // 初始化图形验证码
        if (captchaImage != null) {
            // Fetches the first captcha on start. This call does not touch lastCaptchaRefresh, so
            // it does not count toward the one-minute refresh limit.
            loadCaptchaImage();
        }

    }

    @Override
    public void initData() {
        // Turns on debug logging through LogUtil for the rest of the session.
        LogUtil.setDebug(true);
        // Chooses the test phone number from the account name before the long-press handlers below
        // use it.
        defaultPhone = readDefaultPhone();
        // A long press on the logo starts the test login with the default number.
        logoImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                testLogin(defaultPhone);
                return true;
            }
        });

        tagText.setText(AppSettings.accountName);
        tagText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the tag starts the test login with a fixed number rather than the
                // default one.
                testLogin("13000000003");
            }
        });
        tagText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                testLogin(defaultPhone);
                return true;
            }
        });

        // 国际广告界面，增加国家电话选择
        if (AppSettings.adsReady) {
            // Default dial prefix for the ads build. onEventMainThread may replace it later.
            countryCodeText.setText("+60");
        } else {
            countryCodeText.setVisibility(View.GONE);
            countryCodeLine.setVisibility(View.GONE);
        }

        // 协议勾选状态变化时更新按钮状态
        CheckBox agreementCheckBox = this.findViewById(R.id.rg_check_agreement);
        // Ticking or clearing the agreement box is the only thing that changes agreementChecked,
        // and each change re-evaluates both buttons.
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                LoginActivity.this.agreementChecked = isChecked;
                LoginActivity.this.checkLoginButtonEnabled();
            }
        });

    }

    /**
     * 开始测试登录
     * @param phone
     */
    private void testLogin(String phone) {
        // Sets testLoginPending and clears splashLoading so that loadAds goes ahead even after an
        // earlier attempt.
        testLoginPending = true;
        splashLoading = false;
        Arrays.fill(adFlags, false);
        // Each setText fires the matching watcher, so the number is formatted and loginEnabled is
        // recomputed before the ads start.
        phoneInput.setText(phone);
        codeInput.setText("9999"); // 预留填充写死一个验证码
        adsDetailText.setVisibility(View.VISIBLE);
        loadAds();
    }

    /**
     * 加载广告逻辑
     */
    private void loadAds() {
        // Ad SDK setup and showing the jump button run before the guards, so they also happen on
        // calls that return early.
        ZgUIApplication.initAds(this.getApplication());
        splashJumpButton.setVisibility(View.VISIBLE);
        if (!testLoginPending)
            return;
        // The splashLoading flag stops a second ad chain from starting while one is running. Only
        // testLogin clears it.
        if (splashLoading)
            return; // 防重入
        splashLoading = true;
        Arrays.fill(adFlags, false);

        // 先播放广告
        LogUtil.d(TAG, "===按顺序加载广告: 优量汇 > 穿山甲 > 百度===");
        // The chain starts with GDT. A GDT miss or a low bid moves to CSJ, and a CSJ miss goes
        // straight to login.
        loadGdtAd(splashContainer);
    }


    private void loginImmediately(ViewGroup vp) {
        // The container argument is not used; this simply submits the login.
        checkCode();
    }

    private void loadCsjAd(ViewGroup container) {
        // A missing key reads as 0L, so it never blocks. A failure stored at time T skips CSJ
        // requests until T + 86,400,000 ms (24 h); the login then goes on at once.
        long csjFailTime = (long) PrefsStore.getOauth("csj_fail_time", 0L);
        if (System.currentTimeMillis() - csjFailTime < 86400000L) {
            LogUtil.d(TAG, "CSJ处于24小时禁用期内，跳过请求");
            loginImmediately(container);
            return;
        }
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(this);

        // Requests a CSJ splash for the configured code id at 1080x1920.
        AdSlot adSlot = new AdSlot.Builder().setCodeId(AppSettings.TT_AD_ID_E)
                .setImageAcceptedSize(1080, 1920)
                .build();

        // The 5000 passed here is the load timeout for the CSJ splash request.
        ttAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                LogUtil.d(TAG, "csj onSplashLoadSuccess" + csjSplashAd.getMediationManager().getAdLoadInfo().toString());
                // Marks that an ad was obtained, and shows "C" with the app's data-directory size
                // in the tag text.
                adShown = true;
                tagText.setText("C\n" + getStorageInfo());
                showCsjAd(csjSplashAd, container);
            }
            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                LogUtil.d(TAG, "csj onSplashLoadFail " + csjAdError.getCode() + " " + csjAdError.getMsg());
                // A load failure or a render failure both skip the ad and log in at once.
                loginImmediately(container);
            }
            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                LogUtil.d(TAG, "csj onSplashRenderSuccess");
            }
            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                LogUtil.d(TAG, "csj onSplashRenderFail " + csjAdError.getCode() + " " + csjAdError.getMsg());
                loginImmediately(container);
            }
        }, 5000);
    }

    private void showCsjAd(CSJSplashAd csjSplashAd, ViewGroup container) {
        // With no ad or no container there is nothing to show, and no login is triggered from
        // here.
        if (csjSplashAd == null || container == null)
            return;
        csjSplashAd.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd ad) {
                LogUtil.d(TAG, "csj onSplashAdShow");

                // Only logs the winning price, source and slot; none of these values affects the
                // flow.
                MediationBaseManager mediationManager = csjSplashAd.getMediationManager();
                if (mediationManager != null && mediationManager.getShowEcpm() != null) {
                    MediationAdEcpmInfo adEcpmInfo = mediationManager.getShowEcpm();
                    String ecpm = adEcpmInfo.getEcpm(); // 价格
                    String sdkName = adEcpmInfo.getSdkName(); // 获奖广告源的sdk名称
                    String slotId = adEcpmInfo.getSlotId(); // 广告位id
                    LogUtil.d(TAG, "csj onSplashAdShow ecpm=" + ecpm + " " + sdkName + " " + slotId);
                }
            }
            @Override
            public void onSplashAdClick(CSJSplashAd ad) {
                LogUtil.d(TAG, "csj onSplashAdClick");
                // After a click the login waits 2000 ms, giving the ad's click action time to
                // start.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() { checkCode(); }
                }, 2000);
            }
            @Override
            public void onSplashAdClose(CSJSplashAd ad, int closetype) {
                LogUtil.d(TAG, "csj onSplashAdClose");
                // Closing the CSJ splash submits the login immediately.
                checkCode();
            }
        });
        csjSplashAd.showSplashView(container);
    }

    private void loadGdtAd(ViewGroup container) {
        LogUtil.d(TAG, "===加载优量汇开屏广告===");
        // The listener below decides between showing this GDT splash, falling back to CSJ, and
        // logging in.
        splashAd = new SplashAD(this, AppSettings.GDT_REWARD_POS_ID, new SplashADListener() {
            @Override
            public void onADLoaded(long expireTimestamp) {
                LogUtil.d(TAG, "Ylh onADLoaded, expireTimestamp: " + expireTimestamp);
                if (splashAd != null) {
                    int ecpm = splashAd.getECPM();
                    LogUtil.d(TAG, "Ylh ECPM: " + ecpm);
                    // When the GDT bid is below BASE_AMOUNT, CSJ is tried instead. For example,
                    // with a BASE_AMOUNT of 100, an eCPM of 80 goes to CSJ and 120 is shown.
                    if (ecpm < AppSettings.BASE_AMOUNT) {
                        LogUtil.d(TAG, "Ylh ECPM < " + AppSettings.BASE_AMOUNT + ", 尝试加载穿山甲广告");
                        loadCsjAd(container);
                        return;
                    }
                }
                tagText.setText("T\n" + getStorageInfo());
                // Shows "T" with the storage size in the tag text, then shows the ad in the
                // container.
                splashAd.showAd(container);
            }

            @Override
            public void onADExposure() {
                LogUtil.d(TAG, "Ylh onADExposure");
                adShown = true;
            }

            @Override
            public void onADClicked() {
                LogUtil.d(TAG, "Ylh onADClicked");
                // Clicking the GDT ad submits the login after 2000 ms.
                handler.postDelayed(() -> checkCode(), 2000);
            }

            @Override
            public void onADDismissed() {
                LogUtil.d(TAG, "Ylh onADDismissed");
                // After the ad is dismissed, the login is submitted with a 1000 ms delay.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkCode();
                    }
                }, 1000);
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtil.d(TAG,
                        "Ylh onNoAD, error code: " + adError.getErrorCode() + ", msg: " + adError.getErrorMsg() + " APPOPEN_ID=" +
                                AppSettings.GDT_REWARD_POS_ID + " " + AppSettings.GDT_APP_ID);
                // When GDT has no fill, CSJ is tried.
                loadCsjAd(container);
            }

            @Override
            public void onADPresent() {
                LogUtil.d(TAG, "Ylh onADPresent");
            }

            @Override
            public void onADTick(long millisUntilFinished) {
            }

        }, 0);
        // Reward callbacks are only logged.
        splashAd.setRewardListener(new ADRewardListener() {

            @Override
            public void onReward(Map<String, Object> info) {
                LogUtil.d(TAG, "Ylh onReward " + info.toString());
            }

        });
        // Starts the GDT request; its callbacks above drive what happens next.
        splashAd.showAd(container);
    }


    private void checkCode() {
        // Disables the login button first so that repeated taps or ad callbacks can't submit
        // twice; the error paths enable it again through checkLoginButtonEnabled.
        loginButton.setEnabled(false);
        code = codeInput.getText().toString();
        // Only a four-character code is submitted. An empty or wrong-length code marks the code
        // field red and submits nothing.
        if (!TextUtils.isEmpty(code) && code.length() == 4) {
            loginErrorText.setVisibility(View.INVISIBLE);
            codeBg.setBackground(getResources().getDrawable(R.drawable.shape_rect_gray));
            LoadingDialog.showWithMessage(LoginActivity.this, "");
            // The server receives digits only, so "138 1234 5678" is sent as "13812345678".
            phone = phoneInput.getText().toString().replaceAll(" ", "");
            LogUtil.d(TAG, "checkCode phone: " + phone);
            // The code "8888" goes through the WeChat login client; any other four-character code
            // uses the SMS login.
            if (code.equals("8888")) {
                wxLogin(phone, code);
            } else {
                loginWithCode(code);
            }

        } else {
            // Shows the error text, tints the code field red and restores the button from the
            // current inputs.
            loginErrorText.setVisibility(View.VISIBLE);
            codeBg.setBackground(getResources().getDrawable(R.drawable.shape_rect_gray_red));
            checkLoginButtonEnabled();
        }
    }

    /**
     * 校验手机号并请求验证码
     **/
    private void checkPhone() {
        // Validates the raw text before stripping spaces, so the 8-character minimum counts any
        // spaces. It then checks the send limits and asks for a code.
        phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone) || phone.length() < 8) {
            phoneErrorText.setVisibility(View.VISIBLE);
            phoneBg.setBackground(getResources().getDrawable(R.drawable.shape_rect_gray_red));
            return;
        } else {
            // 检查请求频率
            if (!checkRequestLimit()) {
                return;
            }

            phoneErrorText.setVisibility(View.INVISIBLE);
            phoneBg.setBackground(getResources().getDrawable(R.drawable.shape_rect_gray));
            phoneValid = true;
            getCode(phone.replaceAll(" ", ""));
        }
    }


    private void handleGetCode() {
        // Spaces are stripped before the 8-digit minimum is checked, so only digits count toward
        // it.
        phone = phoneInput.getText().toString().replaceAll(" ", "");
        if (TextUtils.isEmpty(phone) || phone.length() < 8) {
            phoneErrorText.setVisibility(View.VISIBLE);
            phoneBg.setBackground(getResources().getDrawable(R.drawable.shape_rect_gray_red));
            return;
        }

        // 检查图形验证码输入是否完整
        String inputCaptcha = captchaInput != null ? captchaInput.getText().toString().trim() : "";
        // The captcha answer must have at least four characters after trimming; when the captcha
        // field does not exist, this counts as empty.
        if (TextUtils.isEmpty(inputCaptcha)) {
            showToast("请先输入图形验证码", R.drawable.log_in_no_icon);
            return;
        } else if (inputCaptcha.length() < 4) {
            showToast("图形验证码不完整", R.drawable.log_in_no_icon);
            return;
        }

        // 检查请求频率
        if (!checkRequestLimit()) {
            // A send that exceeds a limit stops here; checkRequestLimit has already shown the
            // reason.
            return;
        }

        // 如果还没验证图形验证码，则先验证
        if (!captchaVerified) {
            // An unverified captcha goes to verifyCaptchaAndRequestSms, which checks the captcha
            // and sends the SMS in a single server call.
            verifyCaptchaAndRequestSms(phone);
            return;
        }

        phoneErrorText.setVisibility(View.INVISIBLE);
        phoneBg.setBackground(getResources().getDrawable(R.drawable.shape_rect_gray));
        // Reached only while captchaVerified is true; this sends the request through
        // requestSmsCode with the country prefix.
        getCode(phone.replaceAll(" ", ""));
    }

    // 检查登录按钮是否可启用
    private void checkLoginButtonEnabled() {
        // 获取当前输入值
        code = codeInput.getText().toString();

        // 特殊处理测试账号
        if ("8888".equals(code)) {
            // The code "8888" enables login whatever the phone field holds; nothing here sets the
            // flag back to false.
            loginEnabled = true;
        }

        // Both the agreement tick and the input rule must hold for the login button to be enabled.
        loginButton.setEnabled(agreementChecked && loginEnabled);

        // The start-test button depends only on the agreement tick.
        startTestButton.setEnabled(agreementChecked);

    }

    private String formatSize(long size) { // 格式化文件大小
        // Uses 1024-based units. KB values are truncated, so 1536 gives "1KB"; MB and GB keep one
        // decimal, so 5,242,880 gives "5.0MB".
        long unit = 1024;
        if (size < unit)
            return size + "B";
        if (size < unit * unit)
            return (size / unit) + "KB";
        if (size < unit * unit * unit) {
            double sizeMB = size / (double) (unit * unit);
            return String.format("%.1fMB", sizeMB);
        }
        double sizeGB = size / (double) (unit * unit * unit);
        return String.format("%.1fGB", sizeGB);
    }

    private String getStorageInfo() {
        try {
            // Reports the total size of the app's data directory; any exception is turned into a
            // fixed failure text.
            File dataDir = new File(getApplicationInfo().dataDir);
            return formatSize(calculateDirSize(dataDir));
        } catch (Exception e) {
            return "获取存储信息失败";
        }
    }

    private long calculateDirSize(File dir) {
        long size = 0;
        // Adds file sizes recursively through subdirectories. A path that is missing or
        // unreadable, or that is not a directory, adds 0.
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    size += file.isDirectory() ? calculateDirSize(file) : file.length();
                }
            }
        }
        return size;
    }

    // 生成图形验证码使用的随机令牌
    private String generateToken() {
        // Takes 16 bytes from SecureRandom and writes each as two hex digits, padding single
        // digits with a leading zero, so the token is always 32 characters long.
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    // 查询广告记录并按平台统计
    private void loadAdRecord() {
        // Fetches the ad records and shows counts per platform and prize in adsDetailText.
        OpenApiClient.getInstance().getADRecord(new ZghlStateListener() {
            @Override
            public void onError(int statusCode, String msg) {
                LogUtil.e(TAG, "onError：" + statusCode + "-" + msg);

                // 401错误自动重试
                if (statusCode == 401) {
                    // A 401 schedules another full fetch after 2000 ms, and this repeats for as
                    // long as each attempt returns 401.
                    LogUtil.d(TAG, "检测到 401 错误，2秒后重试...");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.d(TAG, "开始重试 getADRecord()");
                            loadAdRecord();
                        }
                    }, 2000);
                    return;
                }

                // Other errors show the status code and message in a toast.
                runOnUiThread(() -> {
                    ToastUtil.show("获取失败\n" + statusCode + "-" + msg);
                });
            }

            @Override
            public void onSuccess(int statusCode, String data) {
                try {
                    // 检查返回数据
                    if (data == null || data.isEmpty()) {
                        // Empty data, data that is not a JSON object, and a missing or empty
                        // "value" array show "Null", "E" and "No".
                        LogUtil.e(TAG, "返回数据为空");
                        runOnUiThread(() -> {
                            adsDetailText.setText("Null");
                        });
                        return;
                    }

                    // 解析JSON
                    JSONObject jsonObject = JSON.parseObject(data);
                    if (jsonObject == null) {
                        LogUtil.e(TAG, "JSON 对象解析失败");
                        runOnUiThread(() -> {
                            adsDetailText.setText("E");
                        });
                        return;
                    }

                    // The records are read from the "value" array of the response object.
                    JSONArray jsonArray = jsonObject.getJSONArray("value");
                    if (jsonArray == null || jsonArray.isEmpty()) {
                        runOnUiThread(() -> {
                            adsDetailText.setText("No");
                        });
                        return;
                    }

                    // 使用HashMap统计
                    Map<String, Integer> adCountMap = new HashMap<>();

                    for (int index = 0; index < jsonArray.size(); index++) {
                        JSONObject item = jsonArray.getJSONObject(index);
                        if (item == null)
                            continue;

                        String platform = item.getString("platform");
                        String prizeName = item.getString("prizeName");

                        if (platform == null || prizeName == null) {
                            continue;
                        }

                        // An item is skipped when it is null or lacks a platform or prize name;
                        // the others are counted under the key "platform-prizeName".
                        String key = platform + "-" + prizeName;
                        // For example, items (A,x), (A,x), (A,y) give the counts A-x=2 and A-y=1.
                        adCountMap.put(key, adCountMap.getOrDefault(key, 0) + 1);
                    }

                    // 在主线程更新UI
                    runOnUiThread(() -> {
                        // Counting happens on the callback thread; grouping and display run on the
                        // UI thread.
                        if (!adCountMap.isEmpty()) {
                            // 构建按平台分组的结构
                            Map<String, Map<String, Integer>> groupedData = new HashMap<>();

                            for (Map.Entry<String, Integer> entry : adCountMap.entrySet()) {
                                String key = entry.getKey();
                                // Splits the key back into platform and prize; a key with no "-"
                                // part gets the prize name "Null".
                                String[] parts = key.split("-");
                                String platform = parts[0];
                                String prizeName = parts.length > 1 ? parts[1] : "Null";
                                int count = entry.getValue();

                                if (!groupedData.containsKey(platform)) {
                                    groupedData.put(platform, new HashMap<>());
                                }
                                groupedData.get(platform).put(prizeName, count);
                            }

                            // 构建显示文本
                            StringBuilder tipText = new StringBuilder();
                            tipText.append("\n");
                            for (Map.Entry<String, Map<String, Integer>> entry : groupedData.entrySet()) {
                                String platform = entry.getKey();
                                Map<String, Integer> prizeMap = entry.getValue();

                                // 计算该平台的总数
                                int totalCount = 0;
                                for (int count : prizeMap.values()) {
                                    totalCount += count;
                                }

                                // Each platform takes one line: name, total, then "-prize count"
                                // pairs. A-x=2 and A-y=1 give "A3-x2-y1". HashMap does not fix the
                                // order of the lines.
                                tipText.append(platform).append(totalCount);

                                // 添加该平台下各类型的数量
                                for (Map.Entry<String, Integer> prizeEntry : prizeMap.entrySet()) {
                                    String prizeName = prizeEntry.getKey();
                                    int count = prizeEntry.getValue();
                                    tipText.append("-").append(prizeName).append(count);
                                }
                                tipText.append("\n");
                            }
                            adsDetailText.setText(tipText.toString());
                            LogUtil.d(TAG, tipText.toString());
                        }
                    });

                } catch (Exception e) {
                    // Any parsing exception is logged and shown in a toast.
                    LogUtil.e(TAG, "JSON 解析失败：" + e.getMessage());
                    runOnUiThread(() -> {
                        ToastUtil.show("获取失败\n" + e.getMessage());
                    });
                }
            }
        });
    }

    private String readDefaultPhone() {
        String channel = AppSettings.accountName;
        // The equals check inside the case decides. When it fails, control falls through to the
        // default, so every other account gets "13000000001".
        switch (channel.hashCode()) {
            case 890046126:
                if (channel.equals("mijiashequ")) {
                    return "13000000002";
                }
            default:
                return "13000000001";
        }
    }

    final void loginWithCode(String code) {
        // Uses the phone field set by checkCode, so checkCode must run first.
        ZghlMClient.getInstance().login(phone, code, new ZghlStateListener() {
            @Override
            public void onError(int statusCode, String msg) {
                LoadingDialog.dismissInstance();// 取消等待框
                showToast(msg, R.drawable.log_in_no_icon);
                // On failure the loading dialog is dismissed, the message is shown, and the button
                // is re-enabled from the current inputs.
                checkLoginButtonEnabled();
            }

            @Override
            public void onSuccess(int statusCode, String data) {
                LoadingDialog.dismissInstance();// 取消等待框
                // Starts the MQTT service only when it is not already running, then records the
                // logged-in state.
                if (!MQTTService.running) {
                    MQTTServiceManager.getInstance().startService();
                }

                // 登录成功
                SpUtil.put("sp_islogin", true);
                OSUtils.refresh();

                // Opens the next screen and finishes this one, so going back does not return to
                // the login.
                toHome();
                finish();
            }
        });
    }

    /**
     * 登录后跳转到主页
     **/
    public void toHome() {
        // Routes by account name: "check" and "xzcheck" each have their own screen, and every
        // other account goes to HomeActivity.
        LogUtil.e("Application", "toHome " + AppSettings.accountName);
        if (AppSettings.accountName.equals("check")) {
            startAct(TestMainActivity.class);
        } else if (AppSettings.accountName.equals("xzcheck")) {
            startAct(PhoneEvaluationActivity.class);
        } else {
            startAct(HomeActivity.class);
        }
    }

    /**
     * 登录后跳转到广告任务
     **/
    public void toTask() {
        LogUtil.e("Application", "toTask");
        // Opens ADRewardActivity.
        startAct(ADRewardActivity.class);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports every key as unhandled without calling the base class, so this activity does no
        // default key handling.
        return false;
    }

    public void initMClient() {
        // Re-initialises the client with the app id and secret, and shows the outcome in a toast.
        ZghlMClient.init(this, AppSettings.ZGHL_APP_ID, AppSettings.ZGHL_APP_SECRET, new ZghlStateListener() {
            @Override
            public void onError(int statusCode, String msg) {
                ToastUtil.show("鉴权失败：" + msg);
            }

            @Override
            public void onSuccess(int statusCode, String data) {
                ToastUtil.show("重新鉴权成功");
            }
        });
    }

    /**
     * 验证图形验证码并请求短信验证码
     * 
     * @param phone 手机号码
     */
    private void verifyCaptchaAndRequestSms(final String phone) {
        // Reads the captcha answer directly, so callers must have checked that captchaInput
        // exists.
        final String inputCaptcha = captchaInput.getText().toString().trim();
        LogUtil.d(TAG, "verifyCaptchaAndThenRequestSms inputCaptcha: " + inputCaptcha + ", captchaToken: " + captchaToken + " phone: " + phone);
        // Sends the phone, the typed answer and the current token together; a success means the
        // SMS has been sent.
        ZghlMClient.getInstance().getSms_Code(phone,
                inputCaptcha,
                captchaToken,
                new ZghlStateListener() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        LogUtil.e(TAG, "verifyCaptcha: 验证码验证失败，错误码: " + errorCode + ", 错误消息: " + errorMsg);
                        runOnUiThread(() -> {
                            // A wrong answer clears the flag and loads a new image with a new
                            // token, so the user must answer a fresh captcha.
                            captchaVerified = false;
                            showToast("图形验证码错误: " + errorMsg, R.drawable.log_in_no_icon);
                            // 刷新验证码
                            loadCaptchaImage();
                        });
                    }

                    @Override
                    public void onSuccess(int returnCode, String returnDescription) {
                        LogUtil.d(TAG, "verifyCaptcha: 验证码验证成功，服务器返回码: " + returnCode + ", 消息: " + returnDescription);
                        runOnUiThread(() -> {
                            try {
                                captchaVerified = true;
                                String phoneNumber = phoneInput.getText().toString().replaceAll(" ", "");
                                // The country code is only logged here; the SMS was already
                                // requested by getSms_Code.
                                String countryCode = countryCodeText.getText().toString();

                                LogUtil.d(TAG, "verifyCaptcha: 准备获取短信验证码，手机号: " + phoneNumber + ", 区号: " + countryCode);

                                // 检查请求频率
                                if (!checkRequestLimit()) {
                                    // Between the tap and this callback other sends may have been
                                    // recorded, so the limits are checked again before this send
                                    // is counted.
                                    LogUtil.d(TAG, "verifyCaptcha: 验证成功后频率验证失败");
                                    captchaVerified = false;
                                    return;
                                }

                                LogUtil.d(TAG, "verifyCaptcha: 验证通过，开始获取短信验证码");
                                // The server has sent the SMS with the captcha check: it counts toward the limits.
                                requestTimes.add(System.currentTimeMillis());
                                lastPhone = phoneNumber;

                                // 显示成功提示
                                showToast(getStringByID(R.string.vcode_send_succ), R.drawable.log_in_ok_icon);

                                // 开始倒计时
                                startCountDown();
                                // Clears the flag so the next send needs a fresh verification.
                                captchaVerified = false;
                            } catch (Exception e) {
                                captchaVerified = false;
                                LogUtil.e(TAG, "verifyCaptcha: 验证成功后处理异常" + e);
                                showToast("处理验证码验证结果失败", R.drawable.log_in_no_icon);
                                // 刷新验证码
                                loadCaptchaImage();
                            }
                        });
                    }
                });
    }

    /**
     * 获取短信验证码，包含图形验证码验证状态检查
     * 
     * @param phone 手机号码
     * @param countryCode 国家区号
     */
    public void getCodeWithCaptcha(String phone, String countryCode) {
        // Requires a captcha answer of at least four characters, then verifies it unless the flag
        // is already set.
        LogUtil.d(TAG, "getCodeWithCaptcha phone: " + phone + ", countryCode: " + countryCode);

        // 检查图形验证码是否已输入
        String inputCaptcha = captchaInput != null ? captchaInput.getText().toString().trim() : "";
        if (TextUtils.isEmpty(inputCaptcha)) {
            showToast("请先输入图形验证码", R.drawable.log_in_no_icon);
            return;
        } else if (inputCaptcha.length() < 4) {
            showToast("图形验证码不完整", R.drawable.log_in_no_icon);
            return;
        }

        // 如果还没验证图形验证码，则先验证
        if (!captchaVerified) {
            // An unverified answer goes through verification, which also sends the SMS.
            LogUtil.d(TAG, "图形验证码尚未验证，开始验证流程");
            verifyCaptchaAndRequestSms(phone);
            return;
        }

        // 图形验证码已验证，直接请求短信验证码
        LogUtil.d(TAG, "图形验证码已验证，直接请求短信验证码");
        // With the captcha verified, the request goes to requestSmsCode.
        requestSmsCode(phone, countryCode);
    }

    private void requestSmsCode(final String phone, String countryCode) {
        // 存在图形验证码视图时走带图形验证码的请求方式
        if (captchaInput != null && captchaImage != null) {
            // When both captcha views exist, the request is routed through getCodeWithCaptcha.
            LogUtil.d(TAG, "requestSmsCode: 需要图形验证码验证，使用带图形验证码的请求方式");
            getCodeWithCaptcha(phone, countryCode);
        } else {
            LogUtil.d(TAG, "requestSmsCode: 无需图形验证码验证，使用原方法");
            // Without captcha views, the send limits are checked here.
            if (!checkRequestLimit()) {
                return;
            }
            long now = System.currentTimeMillis();
            // The send is recorded before the server answers, so failed requests also count toward
            // the limits.
            requestTimes.add(now);
            lastPhone = phone;

            // 调用短信验证码接口
            ZghlMClient.getInstance().getLoginCode(phone,
                    countryCode,
                    new ZghlStateListener() {
                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            // On failure a new captcha is loaded, the countdown is cancelled, and
                            // the button is restored after 1000 ms.
                            runOnUiThread(() -> {
                                // 显示错误提示
                                showToast(errorMsg, R.drawable.log_in_no_icon);

                                // 刷新图形验证码
                                if (captchaImage != null) {
                                    loadCaptchaImage();
                                    captchaVerified = false;
                                }

                                // 恢复获取验证码按钮状态
                                if (codeTimer != null) {
                                    codeTimer.cancel();
                                }
                                // The delay keeps the button disabled for a moment after the error
                                // toast.
                                handler.postDelayed(() -> {
                                    if (getCodeButton != null) {
                                        getCodeButton.setEnabled(true);
                                        getCodeButton.setTextColor(getResources().getColor(R.color.btn_blue));
                                        getCodeButton.setText(getResources().getString(R.string.login_code_get));
                                    }
                                }, 1000);
                            });
                        }

                        @Override
                        public void onSuccess(int returnCode, String returnDescription) {
                            // Starts the countdown, then on the UI thread clears the captcha field
                            // and the verified flag.
                            startCountDown();
                            runOnUiThread(() -> {
                                showToast(getStringByID(R.string.vcode_send_succ), R.drawable.log_in_ok_icon);
                                // 验证码发送成功后清空图形验证码输入框
                                if (captchaInput != null) {
                                    // Clearing the field means the next request needs a new
                                    // answer.
                                    captchaInput.setText("");
                                }
                                captchaVerified = false;
                            });
                        }
                    });
        }
    }

    public void getCode(String phone) { // 请求验证码[手机号请求]
        LogUtil.d(TAG, "getCode phone: " + phone);
        // Passes the text of the country-code view as the prefix, for example "+60" in the ads
        // build.
        requestSmsCode(phone, countryCodeText.getText().toString());
    }

    private void wxLogin(String phone, String code) { // 测试验证码时走微信登录接口
        // Shows the loading dialog and initialises OpenApiClient before the delayed call below.
        LoadingDialog.show(this);
        System.currentTimeMillis();
        OpenApiClient.init();
        new Handler().postDelayed(() -> {
            // Calls the WeChat login after 2000 ms, with WxLoginCallback holding this activity and
            // the code.
            OpenApiClient.getInstance().wxlogin(new WxLoginCallback(this, code), phone);
        }, 2000); // 2000 毫秒（2 秒）后执行
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean eventBusBean) {
        // Events with code 10011 carry an int that becomes the dial prefix, so 86 shows as "+86".
        if (eventBusBean.getCode() == 10011) {
            int data = (int) eventBusBean.getData();
            countryCodeText.setText("+" + data);
        }
    }

    @Override
    protected void onDestroy() {
        // 关闭并释放隐私弹窗
        if (privacyDialog != null && privacyDialog.isShowing()) {
            try {
                privacyDialog.dismiss();
            } catch (Exception e) {
                LogUtil.e(TAG, "关闭对话框失败: " + e.getMessage());
            }
            privacyDialog = null;
        }

        // The privacy sheet is dismissed before super.onDestroy; the loading dialog and the
        // countdown timer are then released.
        super.onDestroy();
        LoadingDialog.dismissInstance();
        // Cancelling the timer stops its ticks from updating the button after the activity is
        // gone.
        if (codeTimer != null) {
            codeTimer.cancel();
            codeTimer = null;
        }
    }

    @Override
    public void onClick(View view) {
        // Ignores clicks that arrive while the activity is finishing or destroyed.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        int id = view.getId(); // 保存ID，避免重复调用

        LogUtil.d(TAG, "onClick: clicked view id = " + id);
        // Handles one view id per branch. Captcha refreshes are handled only when the captcha
        // image exists.
        if (id == R.id.tv_country_code) {
            startAct(CountryCodeActivity.class);
        } else if (id == R.id.btn_start_test) { // 测试按钮
            testLogin(defaultPhone);
        } else if (id == R.id.text_login_get_code) { // “获取验证码”
            handleGetCode();
        } else if (id == R.id.btn_login) { // “登录”
            checkCode();
        } else if (id == R.id.text_user_agreement) {
            startAct(UserAgreementActivity.class);
        } else if (id == R.id.text_user_privacy) {
            startAct(UserPrivacyActivity.class);
        } else if (id == R.id.sp_jump_btn) {
            checkCode();
        } else if (captchaImage != null && (id == R.id.img_captcha || id == R.id.text_refresh_captcha)) {
            // 检查刷新频率，防止频繁刷新
            long currentTime = System.currentTimeMillis();

            // 如果距离上次刷新不足1分钟，则不执行刷新并提示用户
            if (currentTime - lastCaptchaRefresh < ONE_MINUTE_MS) { // 60秒 = 1分钟 = 60000毫秒
                showToast("1分钟内只能刷新一次!");
                return;
            }

            // Only refreshes that go through are timed. A click within 60,000 ms of the last one
            // shows a toast and fetches nothing.
            lastCaptchaRefresh = currentTime;
            loadCaptchaImage();
        }
    }

    private void startCountDown() { // 倒计时方法
        // Disables and greys the button, and replaces any running countdown.
        getCodeButton.setEnabled(false);
        getCodeButton.setTextColor(getResources().getColor(R.color.gray_ae));
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        // Counts 99 seconds in one-second steps.
        codeTimer = new CountDownTimer(99 * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left; for example, 45,300 ms shows 45 followed by the resend
                // text.
                getCodeButton.setText((millisUntilFinished / 1000) + getString(R.string.resend));
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the button is enabled again with its original text and
                // colour.
                getCodeButton.setEnabled(true);
                getCodeButton.setTextColor(getResources().getColor(R.color.btn_blue));
                getCodeButton.setText(getResources().getString(R.string.login_code_get));
            }
        }.start();
    }

    private boolean checkRequestLimit() { // 检查短信验证码请求频率
        // Reads the current field digits to compare with lastPhone. This method only checks and
        // never records a send.
        String phoneText = phoneInput.getText().toString().replaceAll(" ", "");
        // 获取当前时间
        long currentTime = System.currentTimeMillis();

        // 清理过期的请求记录
        Iterator<Long> iterator = requestTimes.iterator();
        // Drops entries older than one hour, so the checks below only ever see the past hour.
        while (iterator.hasNext()) {
            Long requestTime = iterator.next();
            if (currentTime - requestTime > 60 * 60 * 1000) { // 移除超过1小时的记录
                iterator.remove();
            }
        }

        // 检查每分钟限制
        int countInLastMinute = 0;
        // For example, sends at 0 s, 20 s and 40 s block a request at 50 s. At 61 s the first send
        // is more than 60,000 ms old, the count falls to 2, and this check passes.
        for (Long requestTime : requestTimes) {
            if (currentTime - requestTime <= ONE_MINUTE_MS) {
                countInLastMinute++;
            }
        }
        if (countInLastMinute >= MAX_SENDS_PER_MINUTE) {
            showToast("请求过于频繁，请稍后再试", R.drawable.log_in_no_icon);
            return false;
        }

        // 检查一小时内的总次数限制
        if (requestTimes.size() >= MAX_SENDS_PER_DAY) {
            // Ten recorded sends within the hour block any further send until the oldest one ages
            // out.
            showToast("今日请求次数已达上限", R.drawable.log_in_no_icon);
            return false;
        }

        // 检查相同手机号限制
        if (phoneText.equals(lastPhone)) {
            // 检查最近的请求次数
            int samePhoneCount = 0;
            // This counts every send in the last ten minutes, whatever number it went to, but the
            // check applies only when the number matches lastPhone.
            for (Long requestTime : requestTimes) {
                if (currentTime - requestTime <= 10 * 60 * 1000) { // 10分钟内
                    samePhoneCount++;
                }
            }
            // Three sends within ten minutes to the same number block a fourth. In the example
            // above, the request at 61 s is still blocked here.
            if (samePhoneCount >= 3) { // 10分钟内最多3次
                showToast("该手机号请求次数过多，请稍后再试", R.drawable.log_in_no_icon);
                return false;
            }
        }
        return true;
    }

    /**
     * Callback shape that returns either a string result or an error string.
     */
    interface ResultListener{
        void onSuccess(String result);
        void onError(String error);
    }

    /**
     * 加载图形验证码图片
     */
    private void loadCaptchaImage() {
        // 生成新的token
        captchaToken = generateToken();
        // Each new image resets verification, because the old answer belongs to the old token.
        captchaVerified = false; // 重置验证状态

        // 获取验证码图片URL
        String captchaUrl = baseUrl + "captcha?token=" + captchaToken;
        LogUtil.d(TAG, "loadCaptchaImage: " + captchaUrl);
        // The download runs off the main thread, so the image appears later.
        downloadCaptchaImage(captchaUrl);
    }

    /**
     * 使用HttpURLConnection直接下载图形验证码图片
     * 
     * @param urlString 验证码图片URL
     */
    private void downloadCaptchaImage(final String urlString) {
        // Fetches the image on a new thread with 10-second connect and read timeouts.
        new Thread(() -> {
            try {
                URL url = new URL(urlString);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);

                int responseCode = connection.getResponseCode();
                LogUtil.d(TAG, "responseCode: " + responseCode);
                // A response other than 200 is only logged; the old image stays on screen.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                    // 在UI线程中更新图片
                    runOnUiThread(() -> {
                        // A stream that cannot be decoded gives a null bitmap, which is logged
                        // rather than shown.
                        if (bitmap != null && captchaImage != null) {
                            captchaImage.setImageBitmap(bitmap);
                            LogUtil.d(TAG, "图形验证码图片加载成功");
                        } else {
                            LogUtil.e(TAG, "图片加载失败，bitmap或imageView为空");
                        }
                    });

                    // The stream is closed after the UI update has been posted, since the bitmap
                    // has already been decoded.
                    inputStream.close();
                } else {
                    LogUtil.e(TAG, "loadImageUsingHttpURLConnection: HTTP请求失败，响应码: " + responseCode);
                }
                connection.disconnect();
            } catch (Exception e) {
                // A network or IO failure shows a toast on the UI thread.
                LogUtil.e(TAG, "loadImageUsingHttpURLConnection: 下载图形验证码异常 " + e);
                runOnUiThread(() -> {
                    // 显示错误提示
                    showToast("图形验证码加载失败", R.drawable.log_in_no_icon);
                });
            }
        }).start();
    }

    /**
     * 显示用户隐私政策弹窗
     */
    private void showPrivacyDialog() {
        // Once the user has agreed, the stored flag is true and the sheet is never built again.
        if ((Boolean) SpUtil.get("user_privacy_state", Boolean.FALSE)) {
            return;
        }

        // 检查Activity状态
        if (isFinishing() || isDestroyed()) {
            return;
        }

        // The dialog is created once and reused on later calls.
        if (privacyDialog == null) {
            privacyDialog = new BottomSheetDialog(this);
        }

        privacyDialog.setContentView(R.layout.dialog_user_privacy);
        // The sheet cannot be cancelled, so only the agree and disagree buttons close it.
        privacyDialog.setCancelable(false);

        // 初始化视图元素
        CheckBox privacyCheckBox = privacyDialog.findViewById(R.id.cb_privacy);
        TextView privacyTitle = privacyDialog.findViewById(R.id.text_privacy);
        TextView agreementTitle = privacyDialog.findViewById(R.id.text_agreement);
        TextView agreeButton = privacyDialog.findViewById(R.id.btn_agree);

        // 确保视图元素存在
        if (privacyCheckBox == null || agreeButton == null) {
            // Without the checkbox or the agree button the sheet is not shown.
            return;
        }

        // 设置勾选框监听器
        agreeButton.setEnabled(privacyCheckBox.isChecked());
        // The agree button is enabled only while the box is ticked.
        privacyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreeButton.setEnabled(isChecked);
            }
        });

        // 设置标题点击事件
        privacyTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAct(UserPrivacyActivity.class);
            }
        });

        agreementTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAct(UserAgreementActivity.class);
            }
        });

        // 设置按钮点击事件
        privacyDialog.findViewById(R.id.btn_not_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining stores false and finishes the activity, so the sheet appears again
                // next time.
                SpUtil.put("user_privacy_state", false);
                finish();
            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Agreeing stores true, which suppresses the sheet on later launches.
                SpUtil.put("user_privacy_state", true);
                privacyDialog.dismiss();
            }
        });

        // 显示对话框前再次确认Activity状态
        if (!isFinishing() && !isDestroyed()) {
            // Checks the activity state again just before showing, and logs a failure to show
            // instead of crashing.
            try {
                privacyDialog.show();
            } catch (Exception e) {
                LogUtil.e(TAG, "显示隐私对话框失败: " + e.getMessage());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume schedules a fresh ad-record fetch 3000 ms later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAdRecord();
            }
        }, 3000);
    }
}
