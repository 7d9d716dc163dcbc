/*
 * Tests of the community server's sign-in and key-application rules, called with OkHttp the way
 * the app's client calls them. Each test starts an in-process CommunityServer and stops it
 * afterwards. A POST sends form fields and a GET sends query parameters, either one optionally
 * with a bearer token. The outcome is read from the numeric code field of the JSON body. Sign-in
 * returns the access token the other calls need, and the key-application test checks that an
 * applied room shows in the records and changes the room lookup's code.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;

/** The server's sign-in and key-application rules, driven over HTTP as the app's client calls them. */
public class CommunityServerTest {
    private CommunityServer server;
    private final OkHttpClient http = new OkHttpClient();

    @Before
    public void start() {
        // Started before and stopped after every test, so each test talks to a server started for
        // it alone.
        server = CommunityServer.start(0, 0);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * params must alternate name and value. An odd count throws ArrayIndexOutOfBoundsException at
     * the last name.
     */
    private JSONObject call(String method, String path, String token, String... params) throws Exception {
        HttpUrl.Builder url = HttpUrl.get(server.baseUrl() + path).newBuilder();
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            if (method.equals("GET")) url.addQueryParameter(params[i], params[i + 1]);
            else form.add(params[i], params[i + 1]);
        }
        // OkHttp refuses a body on GET, so the form body is only attached for other methods.
        Request.Builder r = new Request.Builder().url(url.build()).method(method, method.equals("GET") ? null : form.build());
        if (token != null) r.header("authorization", "Bearer " + token);
        // try-with-resources closes the response. The body is parsed whatever the HTTP status,
        // because outcomes are given by the JSON code.
        try (Response response = http.newCall(r.build()).execute()) {
            return JSON.parseObject(response.body().string());
        }
    }

    private String signIn() throws Exception {
        // The token is read from data.access_token of a successful sign-in.
        return call("POST", "/user/login", null, "phone", "13800000001", "code", "1234").getJSONObject("data").getString("access_token");
    }

    @Test
    public void wrongCodeIsRefusedAndCallsNeedTheIssuedToken() throws Exception {
        assertEquals(1002, call("POST", "/user/login", null, "phone", "13800000001", "code", "9999").getIntValue("code"));
        // A token the server never issued gets code 1086.
        assertEquals(1086, call("GET", "/api/fresh_data", "not-a-token").getIntValue("code"));
        JSONObject home = call("GET", "/api/fresh_data", signIn());
        assertEquals(200, home.getIntValue("code"));
        // The home data of the signed-in user names room R0101.
        assertEquals("R0101", home.getJSONObject("data").getString("room_id"));
    }

    @Test
    public void keyApplicationShowsInTheRecords() throws Exception {
        String token = signIn();
        // Before the application, the room lookup answers 200. After it, the lookup answers 1113.
        assertEquals(200, call("GET", "/usergate/room/R0102", token).getIntValue("code"));
        assertEquals(200, call("POST", "/roomrecord/apply", token, "record_type", "1", "record_identity", "2", "user_realname", "王五",
                "project_id", "P001", "building_id", "B01", "room_id", "R0102", "record_remark", "").getIntValue("code"));
        JSONObject record = call("GET", "/roomrecord/get", token, "page", "1", "size", "10").getJSONObject("data").getJSONArray("data").getJSONObject(0);
        // The record shows room R0102 as 1-0102, with status 1.
        assertEquals("1-0102", record.getString("room"));
        assertEquals("1", record.getString("record_status"));
        assertEquals(1113, call("GET", "/usergate/room/R0102", token).getIntValue("code"));
    }
}
