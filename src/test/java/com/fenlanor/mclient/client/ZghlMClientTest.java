/*
 * Calls ZghlMClient directly against the test server, covering sign-in state, token refresh and
 * rejection, home data, the door password and QR scanning. signIn replaces Screens.signIn with
 * only the code request and login. setAccessTtl uses reflection on the server's private api object
 * to change the access-token lifetime; signInExpired uses it to obtain a token that is already
 * expired, then restores the lifetime. reloginRequests installs an MQTT listener whose received
 * message types show whether the client asked for a new sign-in.
 */
package com.fenlanor.mclient.client;

import com.fenlanor.mclient.client.beans.DoorKeyInfo;
import com.fenlanor.mclient.client.beans.MqttInfo;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.mclient.util.PrefsStore;
import com.fenlanor.openui.ui.Screens;

import org.junit.Test;

import server.CommunityServer;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The client library as the screens call it, against the replacement server. */
public class ZghlMClientTest extends Screens {
    /**
     * The client singleton, so whatever one call stores is read by the next.
     */
    private final ZghlMClient client = ZghlMClient.getInstance();

    /** Hides Screens.signIn: as LoginActivity does it, ask for the code, then log in with it (no home data). */
    public static void signIn() {
        call(l -> ZghlMClient.getInstance().getLoginCode(PHONE, "+86", l));
        call(l -> ZghlMClient.getInstance().login(PHONE, CODE, l));
    }

    /**
     * Reflection reaches CommunityServer's private "api" field and sets the long "accessTtl" on
     * it, in seconds.
     */
    private static void setAccessTtl(long seconds) throws Exception {
        Field api = CommunityServer.class.getDeclaredField("api");
        api.setAccessible(true);
        Object a = api.get(server);
        Field ttl = a.getClass().getDeclaredField("accessTtl");
        ttl.setAccessible(true);
        ttl.setLong(a, seconds);
    }

    /** Signs in with an access token that the server already counts as expired. */
    private static void signInExpired() throws Exception {
        // A lifetime of -10 makes each access token expired when issued. The finally block sets it
        // back to 7200 even if sign-in throws, so later sign-ins get usable tokens.
        setAccessTtl(-10);
        try {
            signIn();
        } finally {
            setAccessTtl(7200);
        }
    }

    private List<String> reloginRequests() {
        // A synchronized list, so the listener can add types from whatever thread delivers them.
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        client.setMqttListener(new ZghlMqttListener() {
            @Override
            public void onReceiveMessage(String type, String data) {
                heard.add(type);
            }

            @Override
            public void onConnectionStateChange(boolean connected, String msg) {
            }
        });
        return heard;
    }

    // ---- sign-in ----

    @Test
    public void signInStoresTheUserTokensAndBroker() {
        signIn();
        assertEquals(PHONE, client.getUserPhone());
        assertEquals("U1001", client.getUserID());
        assertEquals("阿伟", client.getUserNickName());
        assertEquals("1700000000", client.getUserCreatedAt());
        // The stored token keeps its "Bearer " prefix followed by one or more word characters.
        assertTrue(client.getAPPToken(), client.getAPPToken().matches("Bearer \\w+"));
        MqttInfo mqtt = client.getMqttInfo();
        assertEquals(server.mqttPort(), mqtt.port);
        assertEquals(PHONE, mqtt.username);
        assertEquals(Collections.singletonList("zghl_user/" + PHONE), client.getMqttTopics());
        // later calls carry the stored token; the room list also stores the default room
        call(client::getMyRooms);
        assertEquals("R0101", client.getDefRoomUid());
    }

    @Test
    public void wrongSignInCodeReachesOnErrorAndStoresNothing() {
        await(l -> client.getLoginCode(PHONE, "86", l));
        // await is used instead of call because this login is expected to fail; the returned
        // Answer carries code 1002 and the server's text.
        Answer login = await(l -> client.login(PHONE, "0000", l));
        assertEquals(1002, (int) login.code);
        assertFalse(login.ok);
        assertEquals("验证码错误", login.text);
        // With nothing stored, the getters return empty strings rather than null.
        assertEquals("", client.getUserPhone());
        assertEquals("", client.getAPPToken());
    }

    // ---- tokens ----

    @Test
    public void expiredAccessTokenIsRefreshedAndTheCallRetried() throws Exception {
        signInExpired();
        String expired = client.getAPPToken();
        // With the expired token, the client refreshes and retries the same request. Evidence of
        // both: the token changes, and the default room still arrives.
        call(client::freshMainData);
        assertNotEquals(expired, client.getAPPToken());
        assertEquals("R0101", client.getDefRoomUid());
    }

    @Test
    public void rejectedTokensAskForANewSignIn() throws Exception {
        List<String> heard = reloginRequests();
        PrefsStore.put("login_token", "unknown");
        // An unknown login token is refused with code 1086. The client also tells the MQTT
        // listener "need_relogin".
        assertEquals(1086, (int) await(client::getMyRooms).code);
        assertEquals("need_relogin", heard.get(0));

        // access token expired and the refresh token refused: signed out
        signInExpired();
        heard.clear();
        // The refresh token is replaced as well, so refreshing the expired access token fails. The
        // result is code 1087, a relogin request, and cleared user data.
        PrefsStore.put("refresh_token", "unknown");
        Answer home = await(client::freshMainData);
        assertEquals(1087, (int) home.code);
        assertFalse(home.ok);
        assertTrue(heard.contains("need_relogin"));
        assertEquals("", client.getUserPhone());
    }

    // ---- home data, keys, door password, QR ----

    @Test
    public void homeDataStoresDefaultRoomKeysAndLockCount() {
        signIn();
        Map<String, String> lock = new HashMap<>();
        lock.put("lock_name", "front door");
        call(l -> client.okGoPOST(lock, "/lock", l));

        call(client::freshMainData);
        assertTrue(client.hasDefRoom());
        assertEquals("R0101", client.getDefRoomid());
        assertEquals("阳光花园-1栋-1-0101", client.getDefRoomDetailName());
        assertEquals("1-0101", client.getDefRoomNumber());
        assertEquals("P001", client.getDefRoomProjectUID());
        assertEquals(1, client.getDefProject_ID());
        assertEquals("B01", client.getDefRoomBuildingUID());
        assertTrue(client.isRoomOwenr());
        assertTrue(client.isShowAuthManager());
        assertEquals(1, client.getFaceConfig().getCharge_mode());
        assertEquals("075512345678", client.getLocalPhone());
        assertEquals(1, client.getLock());
        // the frequent keys as the key screens read them: at most 3, so the three gates without the lock
        List<DoorKeyInfo> keys = NetDataFormat.getDataByTArray(client.getKeys(), DoorKeyInfo.class);
        assertEquals(3, keys.size());
        assertEquals("GATE0001", keys.get(0).getGuid());
    }

    @Test
    public void doorPasswordIsPhoneTailAndCodeValidToMonthEnd() {
        // Before any sign-in, the password is all zeros.
        assertEquals("00000000", client.getDoorPassword());
        signIn();
        call(client::freshMainData);
        String password = client.getDoorPassword();
        // Four fixed digits "0001" followed by four more, per the regex.
        assertTrue(password, password.matches("0001\\d{4}"));
        // YearMonth.atEndOfMonth gives the month's last day as yyyy-MM-dd, followed by " 23:59".
        assertEquals(YearMonth.now().atEndOfMonth() + " 23:59", client.getDoorPasswordEndDate());
    }

    /** A door's QR text: "XW:" + base64 of the reversed 8-character code and gate guid. */
    private static String qr(String code, String guid) {
        // Concatenates, then reverses. For example, "20240101" + "GATE0002" reversed is
        // "2000ETAG10104202", which is then Base64-encoded and prefixed with "XW:".
        String text = new StringBuilder(code + guid).reverse().toString();
        return "XW:" + Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void scannedQrOpensFromLocalKeysElseAsksTheServer() {
        signIn();
        Answer online = new Answer();
        // With no home data there are no local keys. The call returns "no_local_data" and answers
        // later through the listener after asking the server, which returns the code as text.
        assertEquals("no_local_data", client.getScanOpenMsg(qr("20240101", "GATE0002"), online));
        assertTrue(await(online).text, online.ok);
        assertEquals("20240101", online.text);

        // A gate the server does not know makes the request fail with code -2.
        assertEquals(-2, (int) await(l -> client.getScanOpenMsg(qr("20240101", "GATE9999"), l)).code);

        call(client::freshMainData);
        Answer local = new Answer();
        // Once home data is loaded the gate is found locally, even though the guid is lower case
        // here, and the answer is filled before the call returns, so no await is needed.
        assertEquals("20240101", client.getScanOpenMsg(qr("20240101", "gate0001"), local));
        assertTrue(local.ok);
        assertEquals("20240101", local.text);

        Answer other = new Answer();
        // A text without the "XW:" form returns an empty string and answers with code -1.
        assertEquals("", client.getScanOpenMsg("https://example.com/GATE0001", other));
        assertEquals(-1, (int) other.code);
    }
}
