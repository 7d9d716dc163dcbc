/*
 * Robolectric tests that sign in, reach the home activity and drive its tabs, notice list, room
 * list, settings and push handling through real clicks. Each test checks views, shared preferences
 * and the client singleton afterwards. Every test gets its home through home(), which registers
 * the shared Events listener on the default EventBus only after sign-in. close() unregisters that
 * listener and shuts every screen after each test. Results that arrive from the server are waited
 * for with await on a condition, and bus posts are matched as "code:payload" strings in
 * events.seen.
 */
package com.fenlanor.openui.ui.main;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.openui.R;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.ui.Screens;
import com.fenlanor.openui.ui.mine.SettingActivity;
import com.fenlanor.openui.utils.SpUtil;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens reached from the home screen, signed in as the seeded resident against the replacement server. */
public class HomeScreensTest extends Screens {
    /**
     * One listener per test instance, collecting EventBus posts as "code:payload" strings for the
     * tests to search.
     */
    private final Events events = new Events();

    /**
     * Runs after every test; unregistering first keeps the default EventBus from holding this
     * instance's listener into the next test.
     */
    @After
    public void close() {
        EventBus.getDefault().unregister(events);
        closeAll();
    }

    /**
     * The listener is registered only after the home is reached, so posts made during sign-in
     * never show up in events.seen.
     */
    private HomeActivity home() {
        HomeActivity home = homeAfterSignIn(LoginActivity.class, HomeActivity.class);
        EventBus.getDefault().register(events);
        return home;
    }

    /** Listing leaves a notice unread; opening its page (as the web view loads it) reads it. */
    @Test
    public void noticeListShowsSeededNoticeAndOpensItsPage() throws Exception {
        HomeActivity home = home();
        // The click starts the notice list; next hands back the activity that click started.
        home.findViewById(R.id.layout_to_notice_list).performClick();
        NoticeListActivity list = next(NoticeListActivity.class);
        View rows = list.findViewById(R.id.recy_notice);
        // The rows fill only after the server replies, so the test waits for the seeded title
        // before reading them.
        await(() -> texts(rows).contains("停水通知|"));
        assertTrue(texts(rows).contains("物业服务中心 【阳光花园】|"));
        assertEquals(View.VISIBLE, rows.findViewById(R.id.img_dot).getVisibility());  // unread
        assertEquals(View.VISIBLE, noticeDot());  // still unread when listed again

        // Tapping the row hides its dot straight away, before the notice screen is taken up below.
        tap(rows, "停水通知");
        assertEquals(View.GONE, rows.findViewById(R.id.img_dot).getVisibility());
        NoticeActivity notice = next(NoticeActivity.class);
        assertTrue(texts(notice.findViewById(R.id.text_title)).contains("物业服务中心|"));
        assertTrue(events.seen.contains("10010:N01.U1001"));  // read: the home's strip drops it
        // The unread list in preferences is updated later, so the test waits until the notice id
        // N01 has left it.
        await(() -> !String.valueOf(SpUtil.get("unread_notice_list", "")).contains("N01"));
        // Robolectric's web view records the URL without fetching it, so the test opens that URL
        // itself and checks the page body.
        String url = shadowOf((WebView) notice.findViewById(R.id.user_agreement_webview)).getLastLoadedUrl();
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(url, new String(page.readAllBytes(), UTF_8).contains("本周六 9:00-12:00 小区停水检修。"));
        }
        // A freshly started list now shows the row as read, so the read state outlives the list
        // that recorded it.
        assertEquals(View.GONE, noticeDot());
    }

    /** The first row's unread dot on a newly opened notice list. */
    private int noticeDot() {
        // A new list activity is started each time, and the test waits for the seeded title;
        // findViewById on the list returns the first matching descendant, which is the first row's
        // dot.
        View rows = start(NoticeListActivity.class).findViewById(R.id.recy_notice);
        await(() -> texts(rows).contains("停水通知|"));
        return rows.findViewById(R.id.img_dot).getVisibility();
    }

    /** The services tab offers the default room's lift and indoor units, once each. */
    @Test
    public void servicesTabOffersLiftAndUnits() {
        HomeActivity home = home();
        ((RadioGroup) home.findViewById(R.id.radio_group)).check(1);
        // RadioGroup.check takes a view id rather than an index; the fragment view exists only
        // after the switch, so the test waits for it before looking up the grid.
        await(() -> home.fragments.get(1).getView() != null);
        RecyclerView grid = home.fragments.get(1).getView().findViewById(R.id.recy_service);
        // The grid must reach index 7, the eighth item, before its texts are compared, since eight
        // names are expected.
        row(grid, 7);
        // The expected string lists each name followed by a bar, in grid order, so a lift or unit
        // entry shown twice would fail the match.
        assertEquals("密码开门|访客密码|开门记录|呼叫转移|联系物业|授权管理|电梯|室内机|", texts(grid));
    }

    /** The services tab's room name opens the room list. */
    private ChangeRoomAndRenewActivity rooms(HomeActivity home) {
        ((RadioGroup) home.findViewById(R.id.radio_group)).check(1);
        await(() -> home.fragments.get(1).getView() != null);
        home.fragments.get(1).getView().findViewById(R.id.text_name).performClick();
        ChangeRoomAndRenewActivity rooms = next(ChangeRoomAndRenewActivity.class);
        // The wait ends only when the seeded project with the owner role and room 1栋1-0101 appear
        // as consecutive texts.
        await(() -> texts(rooms.getWindow().getDecorView()).contains("阳光花园（业主）|1栋1-0101|"));
        return rooms;
    }

    @Test
    public void roomListSwitchesBetweenPrivateSpaceAndServerRoom() {
        HomeActivity home = home();
        ChangeRoomAndRenewActivity rooms = rooms(home);
        // Choosing the private space is handled on the device: the list finishes at once, and the
        // client stores the user's phone number as the default room id.
        tap(rooms.findViewById(R.id.change_room_recyc), "我的（私人空间）");
        assertTrue(rooms.isFinishing());  // local only
        assertEquals(ZghlMClient.getInstance().getUserPhone(), ZghlMClient.getInstance().getDefRoomid());

        // A second room list is opened from the same home, because the first one has finished.
        ChangeRoomAndRenewActivity again = rooms(home);
        // Clearing seen first means the 12001 check below can only match a post caused by this
        // switch.
        events.seen.clear();
        tap(again.findViewById(R.id.change_room_recyc), "阳光花园（业主）");
        // set on the server, then the list reloads and reports the default room
        await(() -> events.seen.contains("12001:"));
        // After the switch, the client's default room is the seeded room R0101 again.
        assertEquals("R0101", ZghlMClient.getInstance().getDefRoomid());
    }

    @Test
    public void doNotDisturbForAllRoomsIsStoredOnServer() {
        ChangeRoomAndRenewActivity rooms = rooms(home());
        View list = rooms.findViewById(R.id.change_room_recyc);
        assertEquals(View.GONE, list.findViewById(R.id.set_silent).getVisibility());  // first row: the seeded room
        // The bar's right button opens the do-not-disturb screen for all rooms.
        rooms.findViewById(R.id.text_bar_right).performClick();
        ChangeRoomAlarmSingleActivity dnd = next(ChangeRoomAlarmSingleActivity.class);
        // The wait below reads the first list's own view, so it passes only once that list has
        // reloaded after the server call.
        dnd.findViewById(R.id.text_all_alarm).performClick();
        // the room list reloads from the server, which now has the room silent
        await(() -> list.findViewById(R.id.set_silent).getVisibility() == View.VISIBLE);
    }

    @Test
    public void logoutFromSettingsClearsSessionAndOpensLogin() {
        HomeActivity home = home();
        ((RadioGroup) home.findViewById(R.id.radio_group)).check(2);
        // The third tab's fragment holds the 设置 entry, and its view must exist before the entry
        // can be tapped.
        await(() -> home.fragments.get(2).getView() != null);
        tap(home.fragments.get(2).getView(), "设置");
        SettingActivity settings = next(SettingActivity.class);
        settings.findViewById(R.id.text_user_loginout).performClick();
        // Nothing is cleared until the logout is confirmed in the dialog.
        inDialog(R.id.bt_dialog_allkey_det_confirm).performClick();
        next(LoginActivity.class);
        // Logout finishes the home as well as starting the login screen.
        assertTrue(home.isFinishing());
        assertEquals(false, SpUtil.get("sp_islogin", false));
        assertEquals(true, SpUtil.get("user_privacy_state", false));  // consent kept
        // The client forgets the default room as well.
        assertFalse(ZghlMClient.getInstance().hasDefRoom());
    }

    /** A refresh (10002) rebuilds the tabs: the key tab shows the keys again, not a blank page. */
    @Test
    public void refreshKeepsTheKeyTab() {
        HomeActivity home = home();
        // The key fragment from before the refresh is kept so that its removal can be checked.
        Fragment keys = home.fragments.get(0);
        EventBus.getDefault().post(new EventBusBean<String>(0, 10002, ""));
        // The old fragment being detached shows that the tabs were rebuilt rather than reused.
        await(() -> !keys.isAdded());
        // The rebuilt key tab must show the seeded gate 北门 inside the frame layout.
        await(() -> texts(home.findViewById(R.id.framelayout)).contains("北门|"));
    }

    /** A notice pushed to a signed-in user, as the push SDK hands it to the receiver, opens that notice. */
    @Test
    public void noticePushOpensTheNotice() throws Exception {
        // Signing in makes the receiver treat the push as one for a signed-in user; the home
        // activity itself is not used afterwards.
        home();
        // The broadcast uses the push library's message-received action, and its JSON message
        // carries notice N01's uid, its source and a type.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.MESSAGE", "{\"uid\":\"N01\",\"notice_source\":\"物业服务中心\",\"type\":1}"));
        // Other activities may be started first, so started intents are drained until one targets
        // NoticeActivity.
        Intent intent;
        do {
            intent = nextIntent(null);
        } while (!intent.getComponent().getClassName().equals(NoticeActivity.class.getName()));
        // Robolectric only records started activities, so the notice screen is created here from
        // the recorded intent.
        NoticeActivity notice = start(NoticeActivity.class, intent);
        // The pushed notice loads the same seeded page that the notice list opened.
        String url = shadowOf((WebView) notice.findViewById(R.id.user_agreement_webview)).getLastLoadedUrl();
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(url, new String(page.readAllBytes(), UTF_8).contains("本周六 9:00-12:00 小区停水检修。"));
        }
    }
}
