/*
 * Shows one shop order: the order uid from the launching intent is sent as a GET request, and the
 * parsed OrderDetailBean fills the views, with the order_status code choosing which sections and
 * buttons are visible. Clicks open a dial prompt for customer service, the pay screen, the invoice
 * screen or the data-input screen, or send a cancel request. EventBus codes 15001 and 15003 either
 * reload the order, close the screen, or switch the invoice label to its invoiced state. The
 * network callback writes to views looked up in initView and reads orderUid from setRootView, so
 * both must have run before a response arrives.
 */
package com.fenlanor.community.service.shoppermall;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlanor.community.R;
import com.fenlanor.community.UrlConstants;
import com.fenlanor.community.beans.OrderDetailBean;
import com.fenlanor.community.dialog.OrderCancelDialog;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.dialog.ConfirmDialog2;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.utils.DateFormatUtils;
import com.fenlanor.openui.utils.GlideImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderDetailActivity extends BaseTitleActivity implements View.OnClickListener {
    private TextView typeText;
    private TextView goodsTryText;
    private TextView contactServiceText;
    private TextView refundText;
    private TextView orderNoText;
    private TextView createDateText;
    private TextView addressText;
    private TextView payDateText;
    private TextView updatedDateText;
    private ImageView goodsImage;
    private TextView goodsNameText;
    private TextView goodsColorText;
    private TextView priceText;
    private TextView payText;
    private TextView originalPriceText;
    private TextView submitText;
    private TextView cancelText;
    private TextView invoiceText;
    private LinearLayout goodsTryLayout;
    private TextView goodsTryDayText;
    private RelativeLayout oldMessageLayout;
    private ImageView oldMessageImage;
    private TextView oldHeightText;
    private TextView oldWidthText;
    private TextView oldThickText;
    private Button inputDataButton;
    private LinearLayout emptyLayout;
    private TextView inputDataNoText;
    private RelativeLayout payLayout;
    private RelativeLayout bottomLayout;
    /**
     * Null until the first successful load; the dial, pay and invoice paths check it before use.
     */
    private OrderDetailBean orderDetail;
    /**
     * Status code kept as text and matched by exact string, so "4" and "04" are different codes.
     */
    private String orderStatus;
    private String orderUid;
    /**
     * Created on first use and reused; its confirm listener is replaced on every show.
     */
    private ConfirmDialog2 serviceDialog;
    /**
     * 1 makes a 15001 event reload the order, 2 makes it close the screen; only a successful
     * cancel sets 2, while opening the pay or input screen resets it to 1.
     */
    private int resultState = 1;

    @Override
    public boolean hasEventBus() {
        return true;
    }

    /**
     * Back closes the screen; every key returns false, so the event is never reported as consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_orderdetail);
        setTitleText(getString(R.string.order_management));
        // Read from the "uid" extra; initData and the cancel request both send this value as
        // order_uid.
        orderUid = getIntent().getStringExtra("uid");
    }

    /**
     * Also runs again on each 15001 event while resultState is 1. A reload only changes the views
     * its status branch touches, so visibility set by an earlier load stays in place.
     */
    @Override
    public void initData() {
        LoadingDialog.showWithMessage(this, "");
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("order_uid", orderUid);
        ZghlMClient.getInstance().okGoGET(paramMap, UrlConstants.getOrderDetailUrl(), new ZghlStateListener() {
            @Override
            public void onSuccess(int code, String data) {
                // The loading dialog is closed only after parsing, so it stays up until the bean
                // exists.
                OrderDetailBean orderBean = NetDataFormat.getDataByT(OrderDetailBean.class, data);
                LoadingDialog.dismissInstance();
                orderDetail = orderBean;
                // The empty placeholder shown in initView is hidden only here, on success; an
                // error leaves it visible.
                emptyLayout.setVisibility(View.GONE);//暂无订单显示
                orderStatus = orderBean.getOrder_status();
                typeText.setText(ShopperMallLockUtils.getLockStateText(OrderDetailActivity.this, orderBean.getOrder_status()));

                // An old-lock photo URL decides between the old-lock details block and the input
                // button or no-data text.
                boolean haveImage = !TextUtils.isEmpty(orderBean.getGoods_lock_image());
                // Status "0" shows the try label, and the input button only when no old-lock photo
                // exists.
                if (TextUtils.equals("0", orderStatus)) {
                    goodsTryText.setText(getStringByID(R.string.goods_try));
                    inputDataNoText.setVisibility(View.GONE);
                    if (haveImage) {//有旧锁信息
                        inputDataButton.setVisibility(View.GONE);
                        oldMessageLayout.setVisibility(View.VISIBLE);
                    } else {
                        inputDataButton.setVisibility(View.VISIBLE);
                        oldMessageLayout.setVisibility(View.GONE);
                    }
                } else if (TextUtils.equals("1", orderStatus)) {
                    //有天数显示
                    long currentTime = System.currentTimeMillis() / 1000;
                    //1296000秒为15天
                    String updateTime = orderBean.getUpdated_at();
                    // updated_at must be epoch seconds as digits, or parseLong throws. Example:
                    // updated 1,000,000, now 1,100,000 gives (1,000,000 + 1,296,000 - 1,100,000) /
                    // 86,400 = 13.84, which integer division cuts to 13 days.
                    long day = (Long.parseLong(updateTime) + 1296000 - currentTime) / 60 / 60 / 24;
                    // Past the 15-day window the count would be negative, so it shows 0.
                    if (day < 0) {
                        day = 0;
                    }
                    goodsTryDayText.setText("" + (int) day);
                    goodsTryLayout.setVisibility(View.VISIBLE);
                    //隐藏
                    inputDataNoText.setVisibility(View.GONE);
                    inputDataButton.setVisibility(View.GONE);
                    if (haveImage) {
                        oldMessageLayout.setVisibility(View.VISIBLE);
                    } else {
                        oldMessageLayout.setVisibility(View.GONE);
                    }
                } else if (TextUtils.equals("2", orderStatus)
                        || TextUtils.equals("3", orderStatus)
                        || TextUtils.equals("7", orderStatus)
                        || TextUtils.equals("8", orderStatus)
                        || TextUtils.equals("10", orderStatus)) {
                    // Statuses 2, 3, 7, 8 and 10 hide the whole bottom bar and the input button,
                    // showing old-lock details or the no-data text.
                    inputDataButton.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    if (haveImage) {
                        inputDataNoText.setVisibility(View.GONE);
                        oldMessageLayout.setVisibility(View.VISIBLE);
                    } else {
                        inputDataNoText.setVisibility(View.VISIBLE);
                        oldMessageLayout.setVisibility(View.GONE);
                    }
                } else if (TextUtils.equals("4", orderStatus)) {
                    // Status "4" hides the try row and both pay and cancel buttons but keeps the
                    // bottom bar for the invoice link.
                    goodsTryLayout.setVisibility(View.GONE);
                    submitText.setVisibility(View.GONE);
                    cancelText.setVisibility(View.GONE);
                    // The label text also records state: onClick opens the invoice screen only
                    // when it equals the getinvoice string.
                    if (orderBean.getIs_invoice()) {//是否开过发票
                        invoiceText.setText(getStringByID(R.string.haveinvoice));
                    } else {
                        invoiceText.setText(getStringByID(R.string.getinvoice));
                        invoiceText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                    }
                    payDateText.setVisibility(View.VISIBLE);
                    if (TextUtils.equals("Y", orderBean.getIs_refund())) {//是否退款（Y）
                        refundText.setVisibility(View.VISIBLE);
                    } else {
                        refundText.setVisibility(View.GONE);
                    }
                    String datetime = orderBean.getOrder_pay_time();
                    // With no pay time the date line is blanked rather than showing only the
                    // prefix.
                    if (TextUtils.isEmpty(datetime)) {
                        payDateText.setText("");
                    } else {
                        payDateText.setText(getStringByID(R.string.paydate) + DateFormatUtils.formatDate(datetime));
                    }
                    if (haveImage) {//有旧锁信息
                        inputDataNoText.setVisibility(View.GONE);
                        inputDataButton.setVisibility(View.GONE);
                        oldMessageLayout.setVisibility(View.VISIBLE);
                    } else {
                        inputDataNoText.setVisibility(View.VISIBLE);
                        inputDataButton.setVisibility(View.GONE);
                        oldMessageLayout.setVisibility(View.GONE);
                    }
                } else if (TextUtils.equals("5", orderStatus)) {
                    // Status "5" gets the same handling as the 2/3/7/8/10 group.
                    inputDataButton.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    if (haveImage) {
                        inputDataNoText.setVisibility(View.GONE);
                        oldMessageLayout.setVisibility(View.VISIBLE);
                    } else {
                        inputDataNoText.setVisibility(View.VISIBLE);
                        oldMessageLayout.setVisibility(View.GONE);
                    }
                } else if (TextUtils.equals("6", orderStatus)) {
                    // Status "6" shows pay date and refund like "4", but hides the bottom bar and
                    // may still offer the input button.
                    payDateText.setVisibility(View.VISIBLE);
                    if (TextUtils.equals("Y", orderBean.getIs_refund())) {//是否退款（Y）
                        refundText.setVisibility(View.VISIBLE);
                    } else {
                        refundText.setVisibility(View.GONE);
                    }
                    String datetime = orderBean.getOrder_pay_time();
                    if (TextUtils.isEmpty(datetime)) {
                        payDateText.setText("");
                    } else {
                        payDateText.setText(getStringByID(R.string.paydate) + DateFormatUtils.formatDate(datetime));
                    }
                    goodsTryText.setText("");
                    inputDataNoText.setVisibility(View.GONE);
                    bottomLayout.setVisibility(View.GONE);
                    if (haveImage) {//有旧锁信息
                        inputDataButton.setVisibility(View.GONE);
                        oldMessageLayout.setVisibility(View.VISIBLE);
                    } else {
                        inputDataButton.setVisibility(View.VISIBLE);
                        oldMessageLayout.setVisibility(View.GONE);
                    }
                } else if (TextUtils.equals("9", orderStatus)) {
                    // Status "9" only chooses between old-lock details and the input button; other
                    // views keep their layout defaults.
                    if (haveImage) {//有旧锁信息
                        inputDataButton.setVisibility(View.GONE);
                        oldMessageLayout.setVisibility(View.VISIBLE);
                    } else {
                        inputDataButton.setVisibility(View.VISIBLE);
                        oldMessageLayout.setVisibility(View.GONE);
                    }
                }
                // These shared fields are filled for every status, including codes no branch
                // matches.
                orderNoText.setText(getStringByID(R.string.orderno) + orderBean.getOrder_no());
                createDateText.setText(getStringByID(R.string.creat_time) + DateFormatUtils.formatDate(orderBean.getCreated_at()));
                addressText.setText(getStringByID(R.string.installationaddress) + orderBean.getAddress());
                updatedDateText.setText(DateFormatUtils.formatDateTime(orderBean.getUpdated_at()));

                //商品信息
                goodsImage.setBackgroundResource(ShopperMallLockUtils.getLockDrawableRes(orderBean.getGoods_lock_type(), orderBean.getGoods_colour()));
                goodsNameText.setText(orderBean.getGoods_name());
                // When no colour text is found, the view keeps its previous text.
                String colorstr = ShopperMallLockUtils.getColorImage(orderBean.getGoods_colour(), orderBean.getGoods_image());
                if (!TextUtils.isEmpty(colorstr)) {
                    goodsColorText.setText(colorstr);
                }
                // Unit price and order total are shown with a ¥ prefix and no formatting of the
                // number.
                priceText.setText("¥" + orderBean.getOrder_price());
                payText.setText("¥" + orderBean.getOrder_sum());
                // The pay button's label ends with the order total.
                submitText.setText(getStringByID(R.string.gopay) + orderBean.getOrder_sum());

                // The old-lock photo is requested at 120 by 120 even when the URL is empty and its
                // block is hidden.
                GlideImageLoader.loadCenterCropUrl(orderBean.getGoods_lock_image(), 120, 120, oldMessageImage);
                oldHeightText.setText(orderBean.getGoods_height() + "mm");
                oldWidthText.setText(orderBean.getGoods_width() + "mm");
                oldThickText.setText(orderBean.getGoods_thick() + "mm");
            }

            @Override
            public void onError(int code, String message) {
                LoadingDialog.dismissInstance();
                showToast(message);
            }
        });
    }

    /**
     * Runs the lookups every later callback depends on, and registers the five clickable views
     * that onClick dispatches by id.
     */
    @Override
    public void initView() {
        emptyLayout = findViewById(R.id.empty_ordermanage);
        // Visible until the first successful load hides it.
        emptyLayout.setVisibility(View.VISIBLE);
        typeText = findViewById(R.id.orderdet_tv_type);
        goodsTryText = findViewById(R.id.orderdet_tv_goodstry);
        contactServiceText = findViewById(R.id.orderdet_tv_contactservice);
        contactServiceText.setOnClickListener(this);
        refundText = findViewById(R.id.orderdet_tv_refund);
        refundText.setOnClickListener(this);
        orderNoText = findViewById(R.id.orderdet_tv_orderno);
        createDateText = findViewById(R.id.orderdet_tv_createdate);
        addressText = findViewById(R.id.orderdet_tv_address);
        payDateText = findViewById(R.id.orderdet_tv_paydate);
        updatedDateText = findViewById(R.id.orderdet_tv_date);

        goodsImage = findViewById(R.id.item_ordermanag_img);
        goodsNameText = findViewById(R.id.item_ordermanag_name);
        goodsColorText = findViewById(R.id.item_ordermanag_color);
        priceText = findViewById(R.id.item_ordermanag_price);
        originalPriceText = findViewById(R.id.item_ordermanag_originalprice);
        // Strike-through marks this as the old price; no text is set for it here.
        originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        payText = findViewById(R.id.item_ordermanag_pay);

        invoiceText = findViewById(R.id.orderdetail_invoice);
        invoiceText.setOnClickListener(this);
        submitText = findViewById(R.id.orderdetail_submit);
        submitText.setOnClickListener(this);
        cancelText = findViewById(R.id.orderdetail_cancle);
        // Underlined so the cancel action reads as a link.
        cancelText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        cancelText.setOnClickListener(this);

        goodsTryLayout = findViewById(R.id.orderdet_lin_goodstry);
        goodsTryDayText = findViewById(R.id.orderdet_lin_goodstry_day);

        oldMessageLayout = findViewById(R.id.orderdet_lin_oldmes);
        oldMessageImage = findViewById(R.id.orderdet_img_oldmes);
        oldHeightText = findViewById(R.id.orderdet_tv1_oldmes);
        oldWidthText = findViewById(R.id.orderdet_tv2_oldmes);
        oldThickText = findViewById(R.id.orderdet_tv3_oldmes);
        inputDataButton = findViewById(R.id.item_ordermanag_inputdata);
        inputDataButton.setOnClickListener(this);
        inputDataNoText = findViewById(R.id.item_ordermanag_inputdata_no);
        payLayout = findViewById(R.id.all_lin_pay);
        bottomLayout = findViewById(R.id.orderdetail_bottom);
    }


    /**
     * Each case keys off the view id registered in initView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.orderdet_tv_contactservice:
            // Contact-service and refund share one prompt that offers to call the order's customer
            // number.
            case R.id.orderdet_tv_refund:
                if (serviceDialog == null) {
                    serviceDialog = new ConfirmDialog2(this);
                }
                serviceDialog.setMessageAndShow(getStringByID(R.string.callcustomerservice));
                serviceDialog.setConfirmText(getStringByID(R.string.callcustomer));
                serviceDialog.setOnConfirmListener(new ConfirmDialog2.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        serviceDialog.dismiss();
                        // The dialog can be confirmed before any order has loaded, so there is no
                        // number to dial yet.
                        if (orderDetail == null) {
                            return;
                        }
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        // ACTION_DIAL with a tel: URI opens the dialer with the number filled in;
                        // the user still places the call.
                        Uri data = Uri.parse("tel:" + orderDetail.getCustomer_tel());
                        intent.setData(data);
                        startActivity(intent);
                    }
                });
                break;
            case R.id.orderdetail_submit:
                if (orderDetail == null) {
                    break;
                }
                // The pay screen gets the order's uid, total, creation time, lock type, status and
                // open_wxpay flag as extras.
                Intent payintent = new Intent(OrderDetailActivity.this, PayOrderActivity.class);
                payintent.putExtra("uid", orderDetail.getUid());
                payintent.putExtra("money", orderDetail.getOrder_sum());
                payintent.putExtra("created_at", orderDetail.getCreated_at());
                payintent.putExtra("locktype", orderDetail.getGoods_lock_type());
                payintent.putExtra("status", orderDetail.getOrder_status());
                payintent.putExtra("openwxpay", orderDetail.getOpen_wxpay());
                startActivity(payintent);
                // Reset so the 15001 event that follows a payment reloads this order instead of
                // closing it.
                resultState = 1;
                break;
            case R.id.orderdetail_invoice:
                // Opens the invoice screen only while the label still reads getinvoice, so an
                // invoiced order cannot be invoiced twice.
                if (TextUtils.equals(invoiceText.getText().toString(), getStringByID(R.string.getinvoice)) && orderDetail != null) {
                    startAct(OrderInvoiceActivity.class, "uid", orderDetail.getUid());
                }
                break;
            case R.id.item_ordermanag_inputdata:
                resultState = 1;
                // Opens the data-input screen with the order's uid and lock type; resultState 1
                // means a later 15001 reloads.
                Intent infointent = new Intent(OrderDetailActivity.this, OrderInputAllActivity.class);
                infointent.putExtra("uid", orderDetail.getUid());
                infointent.putExtra("locktype", orderDetail.getGoods_lock_type());
                startActivity(infointent);
                break;
            case R.id.orderdetail_cancle:
                // The dialog is shown first, then for status "1" its text and confirm label are
                // replaced with the status-specific strings.
                OrderCancelDialog cancelDialog = new OrderCancelDialog(this);
                cancelDialog.showDialog();
                if (TextUtils.equals("1", orderStatus)) {
                    cancelDialog.setContentText(getStringByID(R.string.splitlock));
                    cancelDialog.setConfirmText(getStringByID(R.string.determine));
                }
                cancelDialog.setListener(new OrderCancelDialog.OrderCancelCallback() {
                    @Override
                    public void onConfirm() {
                        LoadingDialog.show(OrderDetailActivity.this);
                        Map<String, String> paramMap = new HashMap<>();
                        paramMap.put("order_uid", orderUid);
                        // Cancellation sends the same order_uid parameter as the load, to the
                        // order update endpoint.
                        ZghlMClient.getInstance().okGoGET(paramMap, UrlConstants.getOrderUpdateUrl(), new ZghlStateListener() {
                            @Override
                            public void onSuccess(int code, String data) {
                                LoadingDialog.dismissInstance();
                                showToast(getStringByID(R.string.ordercancel_succ));
                                // Set before posting, so if this screen receives its own 15001
                                // event it closes instead of reloading.
                                resultState = 2;
                                // Code 15001 tells listeners to refresh, including any open order
                                // list.
                                EventBus.getDefault().post(new EventBusBean<>(0, 15001, ""));
                                // The screen closes right after a successful cancel, whether or
                                // not it also receives the event.
                                finish();
                            }

                            @Override
                            public void onError(int code, String message) {
                                LoadingDialog.dismissInstance();
                                // On failure the screen stays open and resultState is unchanged.
                                showToast(message);
                            }
                        });
                    }
                });
                break;
        }
    }

    /**
     * Delivered on the main thread, so it can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean event) {
        switch (event.getCode()) {
            // 15001 closes the screen after a cancel and otherwise reloads the order details.
            case 15001:
                if (resultState == 2) {
                    finish();
                } else {
                    initData();
                }
                break;
            case 15003:
                // 15003 switches the label to haveinvoice, which also stops the invoice click from
                // opening the invoice screen again.
                invoiceText.setText(getStringByID(R.string.haveinvoice));
                // setFlags(0) clears every paint flag on this text, not only the underline.
                invoiceText.getPaint().setFlags(0); //去掉下划线
                break;
        }
    }
}
