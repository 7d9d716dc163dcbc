/*
 * Exercises the screens that use CloudBase and the tracker cloud, against their replacement
 * servers. Most tests sign in and open a screen from the mine tab or start it directly. They then
 * seed or change server records through OpenApiClient and wait for the screen to show the result.
 * A screen started before a record is written is not relied on to refresh, so the tests start a
 * fresh instance after each write. All activities are closed after each test.
 */
package com.fenlanor.community.home;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlanor.community.mine.MineWebActivity;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.util.PrefsStore;
import com.fenlanor.openui.AppSettings;
import com.fenlanor.openui.R;
import com.fenlanor.openui.ui.Screens;
import com.fenlanor.openui.ui.health.MiwitrackerService;
import com.fenlanor.openui.ui.main.ADRewardActivity;
import com.fenlanor.openui.ui.main.TaokeActivity;
import com.fenlanor.openui.utils.SpUtil;
import com.fenlanor.openui.wxapi.OpenApiClient;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

import static com.fenlanor.community.home.ZGServiceFragmentTest.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs on Tencent CloudBase and the tracker cloud, through their replacements beside the community server. */
public class CloudScreensTest extends Screens {

    @After
    public void close() {
        // The tracker test sets this static flag. Clearing it here keeps it from carrying into
        // later tests.
        AppSettings.ttReady = false;
        closeAll();
    }

    /** Signed in from the login screen, the mine tab's entry name opens its screen (once the CloudBase token is in). */
    private <T extends android.app.Activity> T fromMine(String entry, Class<T> screen) {
        ZGHomeActivity home = homeAfterSignIn(ZGLoginActivity.class, ZGHomeActivity.class);
        // The token is fetched by the app's start, not by sign-in. The entries on the mine tab
        // read from the cloud, so an empty stored token means it is too early to open them.
        await(() -> !"".equals(SpUtil.get("wx_oauth_token", "")));
        RadioGroup tabs = tabs(home);
        // The third child (index 2) is the mine tab. After a short idle, its list is read from the
        // fragment tagged fragment_2.
        tabs.check(tabs.getChildAt(2).getId());
        idle(10);
        RecyclerView menu = home.getSupportFragmentManager().findFragmentByTag("fragment_2").getView().findViewById(R.id.recy_mine);
        item(menu, entry).performClick();
        return next(screen);
    }

    @Test
    public void adFreeListsSeededTasksAndCountsAFinishedTasksRecord() {
        ADRewardActivity tasks = fromMine("免广告", ADRewardActivity.class);
        View list = tasks.findViewById(R.id.third_service);
        // The list fills from the server after the screen opens, so its texts are awaited. Each
        // item's text in texts ends with '|'.
        await(() -> texts(list).contains("每日签到任务|"));
        assertTrue(texts(list).contains("免广告一天|"));
        assertFalse(texts(list).contains("已下线任务|"));  // isshow false
        await(() -> "1".equals(text(tasks, R.id.tv_count)));  // the user's records
        await(() -> text(tasks, R.id.tv_taskstate).equals("1:恭喜138****0002完成(免广告一天)"));  // everyone's, newest first

        // the record a finished task sends (reportTaskCompleted), then counted on the screen
        JSONObject record = new JSONObject();
        record.put("openId", PHONE);
        record.put("prizeId", "TASK01");
        record.put("prizeName", "每日签到任务");
        // The record is written to the same table, wdggrwjl, that the screen counts. call returns
        // the listener's answer, so the record exists before the screen is started again.
        call(l -> OpenApiClient.getInstance().createDataRecord("prod", "wdggrwjl", record, l));
        // A fresh screen reads the count anew: the user's one seeded record plus this one gives 2.
        ADRewardActivity again = start(ADRewardActivity.class);
        await(() -> "2".equals(text(again, R.id.tv_count)));
    }

    /** After a fresh install the app's start takes the CloudBase token, so the first home after sign-in reads the phone's ad-free period (advip; none for the project). */
    @Test
    public void adFreePeriodOfThePhoneIsStoredOnTheFirstHomeAfterSignIn() {
        // The advip record is written only once the app start's token is stored, because the write
        // goes through the same CloudBase client.
        await(() -> !"".equals(SpUtil.get("wx_oauth_token", "")));
        JSONObject vip = new JSONObject();
        vip.put("phone", PHONE);
        vip.put("extime", 4102415999000L);
        call(l -> OpenApiClient.getInstance().createDataRecord("prod", OpenApiClient.advip, vip, l));
        homeAfterSignIn(ZGLoginActivity.class, ZGHomeActivity.class);
        // The first home after sign-in stores the record's extime under wx_advip_expires. Equality
        // with the exact value written shows it passed through unchanged.
        await(() -> (long) SpUtil.get("wx_advip_expires", 0L) == 4102415999000L);
    }

    /** The leader line: the project's leader (seller); a tap opens the recruiting page once the user has 10 records; a project with none is recruiting. */
    @Test
    public void leaderLineShowsTheSellerAndRecruitsFromTenRecords() {
        ADRewardActivity tasks = fromMine("免广告", ADRewardActivity.class);
        // The seeded project's leader is shown as the seller's id followed by the phone in
        // brackets.
        await(() -> text(tasks, R.id.tv_projectstate).equals("团长 P001  (13900000001)"));
        // Waiting for a count means the user's records have loaded before the tap. With too few
        // records the tap answers with a toast instead of opening a page.
        await(() -> !text(tasks, R.id.tv_count).isEmpty());
        tasks.findViewById(R.id.tv_projectstate).performClick();
        await(() -> "您还未完成任何任务\n请先完成10次任务".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject record = new JSONObject();
        record.put("openId", PHONE);
        record.put("prizeName", "每日签到任务");
        // Nine more records on top of the user's one seeded record make 10, the threshold. The
        // same JSONObject is sent each time.
        for (int i = 0; i < 9; i++) call(l -> OpenApiClient.getInstance().createDataRecord("prod", "wdggrwjl", record, l));
        ADRewardActivity again = start(ADRewardActivity.class);
        // A two-digit count, 10 here, shows all nine writes were counted.
        await(() -> text(again, R.id.tv_count).length() == 2);
        again.findViewById(R.id.tv_projectstate).performClick();
        // At 10 records the tap opens MineWebActivity, whose url extra is the recruiting page for
        // the user's own id MY01.
        assertEquals("https://www.service.example/leader?id=MY01", nextIntent(MineWebActivity.class).getStringExtra("url"));

        // Deleting the seller record SEL01 leaves the project with no leader, so a newly started
        // screen shows the recruiting text.
        call(l -> OpenApiClient.getInstance().deleteTaokeRecord("seller", "SEL01", l));
        ADRewardActivity none = start(ADRewardActivity.class);
        await(() -> text(none, R.id.tv_projectstate).equals("招募团长"));
    }

    @Test
    public void taokeListsFindsPublishesRaisesAndDeletesOwnLink() {
        TaokeActivity taoke = fromMine("推客分享", TaokeActivity.class);
        RecyclerView list = taoke.findViewById(R.id.third_service);
        // Both seeded links appear once the first page loads.
        await(() -> texts(list).contains("纯棉毛巾三条装|"));
        assertTrue(texts(list).contains("不锈钢保温杯|"));

        ((EditText) taoke.findViewById(R.id.et_search)).setText("保温");
        taoke.findViewById(R.id.iv_search).performClick();
        // A one-row result makes the whole list's texts equal those of row 0, and that row must be
        // the matching item.
        await(() -> texts(list).equals(texts(row(list, 0))) && texts(list).contains("不锈钢保温杯|"));
        ((EditText) taoke.findViewById(R.id.et_search)).setText("");
        taoke.findViewById(R.id.iv_search).performClick();  // an empty search lists all again
        await(() -> texts(list).contains("纯棉毛巾三条装|") && texts(list).contains("不锈钢保温杯|"));

        // The add dialog takes a pasted share text, which is parsed and then confirmed. The
        // published link lands at the top of the list, making three rows.
        taoke.findViewById(R.id.tv_add).performClick();
        ((EditText) inDialog(R.id.et_dialog_service_phone_number)).setText("儿童绘本全套\n推荐理由：孩子爱看\n到手价：25.8\n优惠券：5\nhttps://www.service.example/item/3");
        clickInDialog(R.id.bt_dialog_parse);
        clickInDialog(R.id.bt_dialog_sure);
        await(() -> texts(row(list, 0)).contains("儿童绘本全套|"));  // newest first
        assertEquals(3, list.getAdapter().getItemCount());

        // dated back before the others (through the gateway), the link may be raised: then it is first once more
        String id = JSON.parseObject(call(l -> OpenApiClient.getInstance().getTaoke(l, PHONE, null))).getJSONArray("value").getJSONObject(0).getString("_id");
        JSONObject earlier = new JSONObject();
        earlier.put("count", 1600000000);
        call(l -> OpenApiClient.getInstance().updateTaokeRecord("my_taoke", id, earlier, l));
        taoke.findViewById(R.id.tv_count).performClick();  // mine only
        // The mine-only view holds only the user's own link, and its count label reads 1.
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("1", text(taoke, R.id.tv_count));
        // Raising the own link from the mine-only view brings the full list back, with the raised
        // link first although its count was set earlier than the others.
        row(list, 0).findViewById(R.id.img_update).performClick();
        await(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(texts(row(list, 0)).contains("儿童绘本全套|"));

        // Deleting asks for confirmation in an AlertDialog, and its positive button carries out
        // the delete. The list then drops to the two seeded links.
        row(list, 0).findViewById(R.id.img_close).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        await(() -> list.getAdapter().getItemCount() == 2);
        taoke.findViewById(R.id.tv_count).performClick();  // gone on the server: nothing of mine
        // The empty view shows once the mine-only list comes back with nothing.
        await(() -> taoke.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
    }

    /** Code 8888: a phone in the mini-program's table (wdmp) goes to the tasks, with no room; any other phone signs in with the code as usual. */
    @Test
    public void code8888SignsInAPhoneInWdmpElseFallsBackToSmsLogin() {
        // Consent is stored the way the welcome screen stores it, so the login screen can be used
        // directly.
        SpUtil.put("user_privacy_state", true);
        ZGLoginActivity login = start(ZGLoginActivity.class);
        signIn(login, "8888");  // the seeded resident, not in wdmp
        // The code's check fails for this phone. The login screen shows the code error in a dialog
        // and stays signed out.
        await(() -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("验证码错误|"));
        assertFalse((boolean) SpUtil.get("sp_islogin", false));

        ((EditText) login.findViewById(R.id.ed_login_phone)).setText("13800000009");
        login.findViewById(R.id.btn_login).performClick();
        ADRewardActivity tasks = next(ADRewardActivity.class);  // no room: the leader line recruits
        assertTrue((boolean) SpUtil.get("sp_islogin", false));
        // The typed phone is what ends up stored under user_phone in PrefsStore.
        assertEquals("13800000009", PrefsStore.get("user_phone", ""));
        await(() -> text(tasks, R.id.tv_projectstate).equals("招募团长"));
    }

    /** With no ad from either network (CSJ in its 24-hour pause), the reward dialog counts down and closes. */
    @Test
    public void rewardDialogCountsDownWithNoAdAndCloses() {
        signIn();
        ADRewardActivity tasks = start(ADRewardActivity.class);
        // Storing the current time as csj_fail_time starts CSJ's pause, so that network offers no
        // ad.
        PrefsStore.putOauth("csj_fail_time", System.currentTimeMillis());
        tasks.onReward(new HashMap<>());  // a reward with no valid ad: the "0" dialog
        TextView confirm = inDialog(R.id.bt_dialog_allkey_det_confirm);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("异常!请退出重来!|"));
        // While the dialog is open, the confirm button's text ends in a space and a countdown
        // digit from 1 to 6.
        await(() -> confirm.getText().toString().matches(".* [1-6]"));
        // The dialog closes by itself when the countdown ends; nothing is clicked.
        await(() -> !dialog.isShowing());
    }

    @Test
    public void trackerServiceStartedByHomePostsReadingsToCare() {
        // The flag is set for this test only, and close() clears it afterwards.
        AppSettings.ttReady = true;
        MiwitrackerService.imei = "689466030135793";  // the build's device, as CareFragment asks for it
        signIn();
        ZGHomeActivity home = start(ZGHomeActivity.class);
        ZGCareFragment care = new ZGCareFragment();  // not a tab: hosted here
        // commitNow attaches the fragment at once, so its view exists for the reads below.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, care).commitNow();
        Intent started;
        // Services started by home are taken one by one until the tracker's intent turns up; the
        // other services are skipped.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(MiwitrackerService.class.getName()));
        // Robolectric records started services without running them, so the tracker is built and
        // created by hand from the same intent.
        Robolectric.buildService(MiwitrackerService.class, started).create();
        // the readings come 0-25 s after the token
        for (int i = 0; i < 600 && !texts(care.getView()).contains("3/90|"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            idle(10);
        }
        tap(care.getView(), "刷新");  // the location, now with the token
        await(() -> texts(care.getView()).contains("82.0%|"));
        String shown = texts(care.getView());
        // Each expected reading is asserted on its own, so a failure names the missing reading and
        // prints the whole screen.
        for (String reading : new String[]{"1500/1000|", "36.6|", "98|", "118/76|", "72|", "手环X1|", "3/90|", "GPS - ", "82.0%|"}) {
            assertTrue(reading + " in " + shown, shown.contains(reading));
        }
    }
}
