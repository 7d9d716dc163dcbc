/*
 * Handles the reply to a login request made with a code. A JSON reply whose "value" array has a
 * first entry with a phone number marks the user as logged in, stores the phone and moves
 * LoginActivity on with toTask. Every other outcome falls back to activity.loginWithCode with the
 * same code: an error callback, an empty array, invalid JSON or a missing phone.
 */
package com.fenlanor.openui.ui.main;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.util.PrefsStore;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.utils.SpUtil;

class WxLoginCallback implements ZghlStateListener {
    private LoginActivity activity;
    private String code;
    WxLoginCallback(LoginActivity context, String code) {
        this.activity = context;
        this.code = code;
    }
    /**
     * The code parameter shadows the stored field, so this.code is the value passed on for the
     * retry.
     */
    @Override
    public void onError(int code, String msg) {
        LoadingDialog.dismissInstance();
        LogUtil.e(LoginActivity.TAG,"wxlogin接口错误: "+code+" - "+msg);

        activity.loginWithCode(this.code);
    }

    @Override
    public void onSuccess(int code, String data) {
        LoadingDialog.dismissInstance();
        try {
            JSONObject jsonRoot = JSON.parseObject(data);
            if (jsonRoot == null) {
                throw new Exception("返回数据不是有效JSON");
            }
            JSONArray listArray = jsonRoot.getJSONArray("value");
            
            // 检查listArray是否为空
            if (listArray == null || listArray.isEmpty()) {
                activity.loginWithCode(this.code);
                return;
            }
            
            JSONObject userInfo = listArray.getJSONObject(0);
            LogUtil.d(LoginActivity.TAG, "wxlogin成功: " + userInfo.toJSONString());

            String phone = userInfo.getString("phone");
            if(TextUtils.isEmpty(phone)){
                throw new Exception("用户数据不完整");
            }

            // The login flag and phone are stored before toTask runs, and toTask is skipped if the
            // activity is already finishing.
            SpUtil.put("sp_islogin",true);
            PrefsStore.put("user_phone",phone);

            if(!activity.isFinishing()){
                activity.toTask();
            }
        } catch (Exception ex) {
            LogUtil.e(LoginActivity.TAG, "wxlogin解析异常: "+ex.getMessage());

            activity.loginWithCode(this.code);
        }
    }
}
