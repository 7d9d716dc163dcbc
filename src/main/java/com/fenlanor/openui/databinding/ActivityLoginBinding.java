/*
 * Gives typed, public final references to the login layout's views that have ids, so screens can
 * use them without findViewById. The class is abstract: a concrete subclass inflates the layout
 * and passes each view in, while ViewDataBinding keeps the root and the binding component. Several
 * controls that act as buttons or links are TextViews rather than Buttons.
 */
package com.fenlanor.openui.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Views of activity_login with an id, as the data-binding compiler lays them out.
 */
public abstract class ActivityLoginBinding extends ViewDataBinding {
    public final TextView btnLogin, btnStartTest;
    public final EditText edCaptchaInput, edLoginPhone, edLoginPwd;
    public final ImageView imgCaptcha, imgLogo, imgTest;
    public final LinearLayout layoutCaptchaBg, layoutCodeBg, layoutPhoneBg;
    public final CheckBox rgCheckAgreement;
    public final TextView spJumpBtn;
    public final FrameLayout splashContainer;
    public final TextView textLoginError, textLoginGetCode, textLoginPhoneError, textRefreshCaptcha,
            textUserAgreement, textUserPrivacy, tvAdsdetail, tvCountryCode;
    /**
     * Typed as a plain View, so only View methods apply to it.
     */
    public final View tvCountryCodeLine;
    public final TextView tvTag;

    /**
     * Views arrive by position, so the parameter order must match what the subclass passes.
     * Swapping two views of the same type still compiles but wires the wrong view. Adding a view
     * means adding a field, a parameter and an assignment.
     */
    protected ActivityLoginBinding(DataBindingComponent component, View root, int localFieldCount,
            TextView btnLogin, TextView btnStartTest, EditText edCaptchaInput, EditText edLoginPhone,
            EditText edLoginPwd, ImageView imgCaptcha, ImageView imgLogo, ImageView imgTest,
            LinearLayout layoutCaptchaBg, LinearLayout layoutCodeBg, LinearLayout layoutPhoneBg,
            CheckBox rgCheckAgreement, TextView spJumpBtn, FrameLayout splashContainer,
            TextView textLoginError, TextView textLoginGetCode, TextView textLoginPhoneError,
            TextView textRefreshCaptcha, TextView textUserAgreement, TextView textUserPrivacy,
            TextView tvAdsdetail, TextView tvCountryCode, View tvCountryCodeLine, TextView tvTag) {
        // localFieldCount goes to ViewDataBinding unchanged, where it sizes the tracking of
        // observable fields used by layout expressions.
        super(component, root, localFieldCount);
        this.btnLogin = btnLogin;
        this.btnStartTest = btnStartTest;
        this.edCaptchaInput = edCaptchaInput;
        this.edLoginPhone = edLoginPhone;
        this.edLoginPwd = edLoginPwd;
        this.imgCaptcha = imgCaptcha;
        this.imgLogo = imgLogo;
        this.imgTest = imgTest;
        this.layoutCaptchaBg = layoutCaptchaBg;
        this.layoutCodeBg = layoutCodeBg;
        this.layoutPhoneBg = layoutPhoneBg;
        this.rgCheckAgreement = rgCheckAgreement;
        this.spJumpBtn = spJumpBtn;
        this.splashContainer = splashContainer;
        this.textLoginError = textLoginError;
        this.textLoginGetCode = textLoginGetCode;
        this.textLoginPhoneError = textLoginPhoneError;
        this.textRefreshCaptcha = textRefreshCaptcha;
        this.textUserAgreement = textUserAgreement;
        this.textUserPrivacy = textUserPrivacy;
        this.tvAdsdetail = tvAdsdetail;
        this.tvCountryCode = tvCountryCode;
        this.tvCountryCodeLine = tvCountryCodeLine;
        this.tvTag = tvTag;
    }
}
