/*
 * Checks the third home tab's menu. It reads the entry names from fragment_2's list, clicks each
 * in turn and expects the activity at the same index in opens, so names and opens must stay
 * aligned one to one. The intent opened by 商城 is kept in shop and replayed into MineWebActivity.
 * That WebView's last loaded URL is then fetched from the test server and its body compared. names
 * and item are shared from ZGServiceFragmentTest.
 */
package com.fenlanor.community.home;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlanor.community.R;
import com.fenlanor.community.mine.MineWebActivity;
import com.fenlanor.community.mine.ZGSettingActivity;
import com.fenlanor.openui.ui.Screens;
import com.fenlanor.openui.ui.key.ApplyDoorKeyActivity;
import com.fenlanor.openui.ui.main.ADRewardActivity;
import com.fenlanor.openui.ui.main.TaokeActivity;
import com.fenlanor.openui.ui.mine.FeedbackActivity;
import com.fenlanor.openui.ui.mine.MineMessageActivity;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import static com.fenlanor.community.home.ZGServiceFragmentTest.item;
import static com.fenlanor.community.home.ZGServiceFragmentTest.names;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The "mine" tab's menu: fixed entries and the app config's pages in order, each opening its screen; the shop is a page the server serves. */
public class ZGMineFragmentTest extends Screens {

    @Test
    public void menuEntriesOpenTheirScreens() throws Exception {
        signIn();
        ZGHomeActivity home = start(ZGHomeActivity.class);
        RadioGroup tabs = tabs(home);
        // Index 2 is the mine tab; idling lets its fragment attach before fragment_2 is looked up.
        tabs.check(tabs.getChildAt(2).getId());
        idle(10);
        RecyclerView menu = home.getSupportFragmentManager().findFragmentByTag("fragment_2").getView().findViewById(R.id.recy_mine);
        List<String> names = names(menu);
        assertEquals("[申请添加, 人脸信息, 推客分享, 免广告, 优惠券, 活动, 商城, 使用帮助, 意见反馈, 设置]", names.toString());
        // Four entries in a row open MineWebActivity: 优惠券, 活动, 商城 and 使用帮助, which are the config's
        // pages.
        List<Class<?>> opens = Arrays.asList(ApplyDoorKeyActivity.class, MineMessageActivity.class, TaokeActivity.class,
                ADRewardActivity.class, MineWebActivity.class, MineWebActivity.class, MineWebActivity.class, MineWebActivity.class,
                FeedbackActivity.class, ZGSettingActivity.class);
        for (int i = 0; i < names.size(); i++) {
            item(menu, names.get(i)).performClick();
            // The raw Class cast lets the Class<?> from the list be passed to nextIntent.
            Intent opened = nextIntent((Class) opens.get(i));
            if (names.get(i).equals("商城")) shop = opened;
        }
        // Starting with the captured intent carries its url extra into the web screen, so the page
        // loaded is the one the menu picked.
        MineWebActivity web = start(MineWebActivity.class, shop);
        String url = shadowOf((WebView) web.findViewById(R.id.user_agreement_webview)).getLastLoadedUrl();
        // The URL is actually opened, so the test server must be running; the body shows that the
        // shop page names the user's community.
        try (InputStream page = new URL(url).openStream()) {
            assertEquals("<h3>我的商城</h3><p>阳光花园</p>", new String(page.readAllBytes(), UTF_8));
        }
    }

    /**
     * Set only by the 商城 click in the loop and read right after that loop.
     */
    private Intent shop;
}
