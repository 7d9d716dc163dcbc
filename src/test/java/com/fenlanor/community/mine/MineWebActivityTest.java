package com.fenlanor.community.mine;

import android.content.Intent;
import android.webkit.WebView;

import com.fenlanor.community.R;
import com.fenlanor.community.service.shoppermall.OrderDetailActivity;
import com.fenlanor.openui.ui.Screens;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop page's JS bridge: the user's phone and room go back to the page; an order link opens the order; other sites open outside. */
public class MineWebActivityTest extends Screens {

    @Test
    public void bridgeAnswersThePage() throws Exception {
        signIn();
        MineWebActivity web = start(MineWebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MineWebActivity.class).putExtra("url", server.baseUrl() + "/page/shop"));
        WebView page = web.findViewById(R.id.user_agreement_webview);
        Object bridge = shadowOf(page).getJavascriptInterface("AppInterface");

        assertEquals("javascript:onPhone(0,'13800000001')", js(bridge, page, "getUserPhone", "{\"key\":\"phone\",\"callback\":\"onPhone\"}"));
        String room = js(bridge, page, "getRoomInfo", "{\"key\":\"room\",\"callback\":\"onRoom\"}");
        assertTrue(room, room.startsWith("javascript:onRoom(0,'{") && room.contains("\"room_name\":\"1-0101\""));
        assertEquals("javascript:onOrder(0)",
                js(bridge, page, "redirect", "{\"key\":\"orderInfo\",\"data\":{\"order_uid\":\"O001\"},\"callback\":\"onOrder\"}"));
        assertEquals("O001", nextIntent(OrderDetailActivity.class).getStringExtra("uid"));

        // a link to another site opens outside, away from the bridge; one of the shop's own loads here
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://elsewhere.example/page");
        Intent outside = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://elsewhere.example/page", outside.getDataString());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, server.baseUrl() + "/page/shop?item=1");
        assertEquals(server.baseUrl() + "/page/shop?item=1", shadowOf(page).getLastLoadedUrl());
    }

    /** Calls a bridge method as the page's script does; returns the script the app loads back. */
    private static String js(Object bridge, WebView page, String method, String data) throws Exception {
        Method call = bridge.getClass().getMethod(method, String.class);
        call.setAccessible(true);
        call.invoke(bridge, data);
        idle(10);
        return shadowOf(page).getLastLoadedUrl();
    }
}
