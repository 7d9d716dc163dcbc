/*
 * "Mine" tab built on MineFragment. addMenuItems reads the app config and coupon count from the
 * client and builds the menu, bindExtraItem shows the coupon red dot, and onMenuItemClick maps
 * each item's drawable id to an activity or to EventBus event 10015 carrying a URL from the
 * config. Both fields are filled in addMenuItems and read later by the bind and click handlers, so
 * they depend on it having run first. Sharing asks for confirmation, checks that WeChat is
 * installed, then builds and sends a webpage message on the UI thread.
 */
package com.fenlanor.community.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.fenlanor.community.R;
import com.fenlanor.community.mine.ZGSettingActivity;
import com.fenlanor.community.service.shoppermall.OrderManageActivity;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.beans.AppConfigInfo;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.beans.MainItemInfo;
import com.fenlanor.openui.dialog.AdDialog;
import com.fenlanor.openui.ui.key.ApplyDoorKeyActivity;
import com.fenlanor.openui.ui.main.ADRewardActivity;
import com.fenlanor.openui.ui.main.MineFragment;
import com.fenlanor.openui.ui.main.TaokeActivity;
import com.fenlanor.openui.ui.mine.FeedbackActivity;
import com.fenlanor.openui.ui.mine.MineMessageActivity;
import com.fenlanor.openui.utils.CallUtil;
import com.fenlanor.openui.utils.FileUtil;
import com.fenlanor.openui.utils.Platform;
import com.fenlanor.openui.wxapi.WXEntryActivity;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ZGMineFragment extends MineFragment {


    /**
     * Read from the client in addMenuItems and cleared to 0 by the first tap on coupons.
     */
    private int couponCount = 0;//优惠券数量

    /**
     * Parsed in addMenuItems. It may be null, and then no config-driven items are added.
     */
    private AppConfigInfo appConfigInfo;

    public static final synchronized ZGMineFragment newInstance() {
        return  new ZGMineFragment();
    }


    @Override
    protected void bindExtraItem(ViewHolder viewHolder, MainItemInfo itemInfo, int position) {
        super.bindExtraItem(viewHolder, itemInfo, position);
        // The dot is set on both branches because recycled holders may still show it from a coupon
        // row.
        if (itemInfo.getImgID()==R.drawable.personal_youhuiquan && couponCount >0){
            viewHolder.setVisible(R.id.red_dot,true);
        }else {
            viewHolder.setVisible(R.id.red_dot,false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        hideBadge();
    }

    private void hideBadge() {
        // testInfoText is hidden again on every resume.
        testInfoText.setVisibility(View.GONE);
    }

    @Override
    public void addMenuItems(List<MainItemInfo> menuItems) {
        appConfigInfo = NetDataFormat.getDataByT(AppConfigInfo.class,ZghlMClient.getInstance().getAppConfig());
        // Example: with every config field set, the menu has 10 items, from apply key through
        // setting. With a null config it has 6.
        couponCount = ZghlMClient.getInstance().getCouponCount();
        menuItems.add(new MainItemInfo(getStringById(R.string.applicationaddition), R.drawable.personal_kay_icon));
        menuItems.add(new MainItemInfo(getStringById(R.string.minemes_facephoto), R.drawable.personal_face_icon));
        menuItems.add(new MainItemInfo(getStringById(R.string.taoke_share), R.drawable.ic_personal_share));
        menuItems.add(new MainItemInfo(getStringById(R.string.ad_free), R.drawable.doorroom_3_icon));
        if (appConfigInfo != null){
            // Each config item appears only when its URL is non-empty, so the click handlers below
            // get a non-null config for the items added here.
            if (!TextUtils.isEmpty(appConfigInfo.getCoupon_ad()))menuItems.add(new MainItemInfo(getStringById(R.string.coupons), R.drawable.personal_youhuiquan));
            if (!TextUtils.isEmpty(appConfigInfo.getActivity()))menuItems.add(new MainItemInfo(getStringById(R.string.activity), R.drawable.personal_huodon_icon));
            if (!TextUtils.isEmpty(appConfigInfo.getShop_my()))menuItems.add(new MainItemInfo(getStringById(R.string.shop_mine), R.drawable.ic_personal_shop));
            if (!TextUtils.isEmpty(appConfigInfo.getFaq()))menuItems.add(new MainItemInfo(getStringById(R.string.lockuser_help), R.drawable.personal_bangzhu_icon));
        }
        menuItems.add(new MainItemInfo(getStringById(R.string.feedback), R.drawable.tongzhigingao_icon));
        menuItems.add(new MainItemInfo(getStringById(R.string.setting), R.drawable.personal_site_icon));
    }

    @Override
    public void onMenuItemClick(int imgId) {
        // Items are identified by drawable id, not by position. Order and share ids are handled
        // here even though this method does not add them.
        switch (imgId){
            case R.drawable.personal_kay_icon:
                startAct(ApplyDoorKeyActivity.class);
                break;
            case R.drawable.ic_personal_shop://商城
                // Shop, coupons, help and activity all post event 10015 and differ only in the URL
                // taken from the config.
                EventBus.getDefault().post(new EventBusBean<String>(0, 10015, appConfigInfo.getShop_my()));
                break;
            case R.drawable.doorroom_3_icon://去除广告
                startAct(ADRewardActivity.class);
                break;
            case R.drawable.personal_site_icon://设置
                startAct(ZGSettingActivity.class);
                break;
            case R.drawable.personal_youhuiquan://优惠券
                // Only the first tap with coupons pending stores 0 in the client and refreshes the
                // adapter, which clears the dot. The event is posted on every tap.
                if (couponCount  > 0) {
                    couponCount = 0;
                    ZghlMClient.getInstance().putCouponCount(couponCount);
                    menuAdapter.notifyDataSetChanged();
                }
                EventBus.getDefault().post(new EventBusBean<String>(0, 10015, appConfigInfo.getCoupon_ad()));
                break;
            case R.drawable.personal_bangzhu_icon://帮助
                EventBus.getDefault().post(new EventBusBean<String>(0, 10015, appConfigInfo.getFaq()));
                break;
            case R.drawable.personal_huodon_icon://活动
                EventBus.getDefault().post(new EventBusBean<String>(0, 10015, appConfigInfo.getActivity()));
                break;
            case R.drawable.tongzhigingao_icon://反馈
                startAct(FeedbackActivity.class);
                break;
            case R.drawable.personal_dingdan_icon:
                startAct(OrderManageActivity.class);
                break;
            case R.drawable.weizin_icon:
                showShareConfirmDialog();
                break;
            case R.drawable.ic_personal_share://推客
                startAct(TaokeActivity.class);
                break;
            case R.drawable.personal_face_icon:
                startAct(MineMessageActivity.class);
                break;
            default:
                break;
        }
    }

    private void showShareConfirmDialog() {
        // The cancel button has no listener, so it only closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.share_confirm_title)
                .setMessage(R.string.share_confirm_message)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (CallUtil.isPlatformInstalled(Platform.Wechat)) {
                            shareWebpageToWeChat();
                        }else {
                            showToast(getStringById(R.string.service_wx_not_installed));
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void showInfoDialog() {
        AdDialog adDialog = new AdDialog(getActivity());
        adDialog.showDialog();
    }

    private String createTransactionId(String prefix) {
        // The prefix is followed by the current time in milliseconds; for example "webpage" and
        // 123 ms give "webpage123". A null prefix gives the digits alone.
        return prefix == null ? String.valueOf(System.currentTimeMillis()) : (prefix + System.currentTimeMillis());
    }


    private void shareWebpageToWeChat() {
        // Posting to the recycler view runs the share on the UI thread after the dialog click has
        // returned.
        mineRecycler.post(new Runnable() {
            @Override
            public void run() {
                IWXAPI api = WXAPIFactory.createWXAPI(ZGMineFragment.this.getActivity(), "YOUR_WECHAT_APP_ID", false);

                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = "https://a.app.qq.com/o/simple.jsp?pkgname=com.fenlanor.wuye";
                WXMediaMessage msg = new WXMediaMessage(webpage);
                String title = getStringById(R.string.app_name_tag) + getString(R.string.wx_share_link_title_end);
                msg.title = title;
                msg.description = getString(R.string.wx_share_link_des_head, getStringById(R.string.app_name_tag));
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logo_icon);
                // The logo is decoded from resources and turned into bytes for the message
                // thumbnail.
                msg.thumbData = FileUtil.bitmapToBytes(thumb, true);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = createTransactionId("webpage");
                req.message = msg;
                // WXSceneSession sends the link to a chat rather than to the timeline.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                // WXEntryActivity is started before the request is sent.
                startAct(WXEntryActivity.class);
                api.sendReq(req);
            }
        });
    }
}
