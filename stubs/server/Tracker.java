// Stands in for the wristband tracker cloud (openapi.miwitracker.com) as MiwitrackerService calls
// it: the token (api/token/get_token, Password = MD5 of AppSecret + AppId + Timestamp), a device's
// location and geofences, and its readings between BeginTime and EndTime (UTC): steps, temperature,
// blood oxygen, blood pressure, heart rate and track. Apps and devices come from seed.json's
// "tracker"; a reading's time is given there in minutes before the server started. Served under
// PATH by CommunityServer.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers each request under PATH by parsing its JSON body, finding the seeded device whose Imei
 * matches, and dispatching on the rest of the path, all inside one lock on the tracker. A client
 * must first call get_token, because every other path checks the Authorization header against the
 * tokens held in memory. Windowed paths return clones of the seeded readings, each stamped with a
 * time counted back from the server's start and sorted newest first. Every reply, including an
 * error, goes out with HTTP 200 and carries Code, Message and Result from answer.
 */
class Tracker {
    static final String PATH = "/tracker";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final JSONObject seed;
    private final LocalDateTime started = LocalDateTime.now(ZoneOffset.UTC).withNano(0);
    private final Set<String> tokens = new HashSet<>();

    Tracker(JSONObject seed) {
        this.seed = seed;
    }

    Void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(PATH.length());
        JSONObject in = JSON.parseObject(new String(ex.getRequestBody().readAllBytes(), UTF_8));
        JSONObject out = new JSONObject();
        synchronized (this) {
            JSONObject device = null;
            for (Object d : seed.getJSONArray("devices")) {
                if (in != null && ((JSONObject) d).getString("Imei").equals(in.getString("Imei"))) device = (JSONObject) d;
            }
            if (path.equals("/api/token/get_token")) {
                String secret = in == null ? null : seed.getJSONObject("apps").getString(in.getString("AppId"));
                if (secret == null || !md5(secret + in.getString("AppId") + in.getString("Timestamp")).equals(in.getString("Password"))) {
                    return answer(ex, 1002, "AppId or Password wrong", null);
                }
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.add(token);
                out.put("AccessToken", token);
                out.put("ExpiresIn", 7200);
                return answer(ex, 0, "success", out);
            }
            if (!tokens.contains(ex.getRequestHeaders().getFirst("Authorization"))) {
                return answer(ex, 1001, "AccessToken invalid", null);
            }
            if (device == null) {
                return answer(ex, 1003, "Imei not found", null);
            }
            switch (path) {
                case "/api/location/get_location_info":
                    out = (JSONObject) device.getJSONObject("location").clone();
                    out.put("GpsTime", at((Integer) out.remove("minutesAgo")));
                    return answer(ex, 0, "success", out);
                case "/api/geofence/get_geofence_list":
                    return answer(ex, 0, "success", device.getJSONArray("geofences"));
                case "/api/steps/get_steps_bytime":
                    // the window's totals
                    long steps = 0, distance = 0, calorie = 0;
                    for (Object r : inWindow(device.getJSONArray("steps"), in, "StepsTime")) {
                        steps += ((JSONObject) r).getLongValue("Steps");
                        distance += ((JSONObject) r).getLongValue("Distance");
                        calorie += ((JSONObject) r).getLongValue("Calorie");
                    }
                    out.put("Steps", steps);
                    out.put("Distance", distance);
                    out.put("Calorie", calorie);
                    return answer(ex, 0, "success", out);
                case "/api/temperature/get_temperature_bytime":
                    return answer(ex, 0, "success", inWindow(device.getJSONArray("temperature"), in, "TemperatureTime"));
                case "/api/bloodoxygen/get_bloodoxygen_bytime":
                    return answer(ex, 0, "success", inWindow(device.getJSONArray("bloodoxygen"), in, "BloodOxygenTime"));
                case "/api/bloodpressure/get_bloodpressure_bytime":
                    return answer(ex, 0, "success", inWindow(device.getJSONArray("bloodpressure"), in, "BpTime"));
                case "/api/heartrate/get_heartrate_bytime":
                    return answer(ex, 0, "success", inWindow(device.getJSONArray("heartrate"), in, "HrTime"));
                case "/api/track/get_track_info":
                    return answer(ex, 0, "success", inWindow(device.getJSONArray("track"), in, "GpsTime"));
                default:
                    return answer(ex, 404, "no such path " + path, null);
            }
        }
    }

    /** The readings timed between BeginTime and EndTime, newest first, each with its time under timeField. */
    private JSONArray inWindow(JSONArray readings, JSONObject in, String timeField) {
        LocalDateTime begin = LocalDateTime.parse(in.getString("BeginTime"), TIME);
        LocalDateTime end = LocalDateTime.parse(in.getString("EndTime"), TIME);
        JSONArray found = new JSONArray();
        for (Object o : readings) {
            JSONObject r = (JSONObject) ((JSONObject) o).clone();
            LocalDateTime time = started.minusMinutes(r.getIntValue("minutesAgo"));
            if (time.isBefore(begin) || time.isAfter(end)) continue;
            r.remove("minutesAgo");
            r.put(timeField, time.format(TIME));
            found.add(r);
        }
        found.sort((a, b) -> ((JSONObject) b).getString(timeField).compareTo(((JSONObject) a).getString(timeField)));
        return found;
    }

    private String at(int minutesAgo) {
        return started.minusMinutes(minutesAgo).format(TIME);
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Void answer(HttpExchange ex, int code, String message, Object result) throws IOException {
        JSONObject o = new JSONObject();
        o.put("Code", code);
        o.put("Message", message);
        o.put("Result", result);
        byte[] bytes = JSON.toJSONString(o).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream o2 = ex.getResponseBody()) {
            o2.write(bytes);
        }
        return null;
    }
}
