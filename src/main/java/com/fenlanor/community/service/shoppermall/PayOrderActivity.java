/*
 * Pays one order from launch extras: setRootView reads the order uid and order_type, and initView
 * fills the amount, description and creation time and decides whether the WeChat button shows. A
 * tap asks the server for payment data for that uid, then hands it to the WeChat SDK or to
 * Alipay's PayTask on a worker thread. Both routes end in an EventBus event that this activity
 * also receives, which shows the success toast and closes the screen, while the same event tells
 * other screens to reload.
 */
package com.fenlanor.community.service.shoppermall;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenlanor.community.R;
import com.fenlanor.community.UrlConstants;
import com.fenlanor.community.beans.PayResult;
import com.fenlanor.community.beans.WeChatPayBean;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.utils.DateFormatUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Pays one order (extra "uid") by WeChat Pay or Alipay. A paid face order (order_type 1) posts
 * 15005 so the face page reloads its subscription; any other order posts 15001.
 */
public class PayOrderActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Read once in setRootView; every pay request sends it as order_uid.
     */
    private String orderUid;
    /**
     * Defaults to 0 when the extra is absent, which makes a paid order post 15001 instead of
     * 15005.
     */
    private int orderType;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_payorder);
        setTitleText(getString(R.string.pay_now));
        orderUid = getIntent().getStringExtra("uid");
        orderType = getIntent().getIntExtra("order_type", 0);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.text_pay_money)).setText("¥" + getIntent().getStringExtra("money"));
        // Without an order_desc extra the description falls back to the order-number label
        // followed by orderUid.
        String desc = getIntent().getStringExtra("order_desc");
        ((TextView) findViewById(R.id.text_pay_desc)).setText(TextUtils.isEmpty(desc) ? getStringByID(R.string.orderno) + orderUid : desc);
        // An empty or missing created_at leaves the time line blank instead of being formatted.
        String createdAt = getIntent().getStringExtra("created_at");
        ((TextView) findViewById(R.id.text_pay_time)).setText(TextUtils.isEmpty(createdAt) ? "" : getStringByID(R.string.creat_time) + DateFormatUtils.formatDate(createdAt));
        String openWxpay = getIntent().getStringExtra("openwxpay");
        View wechat = findViewById(R.id.text_pay_wechat);
        // WeChat is hidden only for the exact texts "N" and "0"; a missing extra, "Y" or any other
        // value keeps the button visible.
        wechat.setVisibility("N".equals(openWxpay) || "0".equals(openWxpay) ? View.GONE : View.VISIBLE);
        wechat.setOnClickListener(this);
        findViewById(R.id.text_pay_alipay).setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // One handler serves both buttons: any view other than the WeChat button takes the Alipay
        // path.
        final boolean wechat = v.getId() == R.id.text_pay_wechat;
        Map<String, String> map = new HashMap<>();
        map.put("order_uid", orderUid);
        // The dialog is dismissed in both callbacks, before the SDK is started or the error toast
        // shows.
        LoadingDialog.show(this);
        ZghlMClient.getInstance().okGoGET(map, wechat ? UrlConstants.getWechatPayUrl() : UrlConstants.getAlipayUrl(), new ZghlStateListener() {
            @Override
            public void onSuccess(int code, String data) {
                LoadingDialog.dismissInstance();
                // WeChat data is parsed into a WeChatPayBean, while Alipay data is passed on as
                // the raw order string.
                if (wechat) payByWechat(NetDataFormat.getDataByT(WeChatPayBean.class, data));
                else payByAlipay(data);
            }

            @Override
            public void onError(int code, String msg) {
                LoadingDialog.dismissInstance();
                showToast(msg + "");
            }
        });
    }

    /** The result comes back through the WeChat pay entry screen as 15001 / 15002. */
    private void payByWechat(WeChatPayBean bean) {
        // The api is created without an app id and registered afterwards with the app id taken
        // from the server's reply.
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp(bean.getAppid());
        PayReq request = new PayReq();
        request.appId = bean.getAppid();
        request.partnerId = bean.getMch_id();
        request.prepayId = bean.getPrepay_id();
        // Fixed package value the WeChat SDK expects for app payments; it is not taken from the
        // reply.
        request.packageValue = "Sign=WXPay";
        request.nonceStr = bean.getNonce_str();
        request.timeStamp = bean.getTimestamp();
        request.sign = bean.getPaySign();
        api.sendReq(request);
    }

    private void payByAlipay(final String orderInfo) {
        // payV2 blocks until the Alipay flow ends, so it runs off the main thread and the outcome
        // is handled back on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every double quote is removed from the order string first, e.g. "a=1&b=2"
                // wrapped in quotes becomes a=1&b=2; true asks PayTask to show its loading
                // indicator.
                final PayResult result = new PayResult(new PayTask(PayOrderActivity.this).payV2(orderInfo.replaceAll("\"", ""), true));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.equals(result.getResultStatus(), "9000")) {
                            // Success is reported only through EventBus: this activity's own
                            // subscriber then toasts and finishes, and a 15001 also makes the
                            // order list reload.
                            EventBus.getDefault().post(new EventBusBean<>(0, orderType == 1 ? 15005 : 15001, ""));
                        } else {
                            showToast(getStringByID(R.string.payfail));
                        }
                    }
                });
            }
        }).start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean event) {
        // Either success code closes the screen, whichever route paid; 15002 only shows the
        // failure toast and keeps the screen open for another try.
        if (event.getCode() == 15001 || event.getCode() == 15005) {
            showToast(getStringByID(R.string.paysucc));
            finish();
        } else if (event.getCode() == 15002) {
            showToast(getStringByID(R.string.payfail));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // As in the order list, Back finishes directly and every key returns false without the
        // superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }
}
