// Stands in for the community server's REST API: the paths ZghlMClient/SessionManager, the lock
// screens (ApiConfig) and the shop pages call, with parameters and answer fields taken from those
// callers. State lives in memory, seeded from seed.json. Sign-in: a phone's code is the seed's
// fixed "code", else the 4 digits "sent" by /user/code or /user/sms_code (printed to the log).
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

class Api {
    /** An answer with a code other than 200 (404: no such path, sent as HTTP 404). */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** A body sent as it is, not in the {code,msg,data} envelope. */
    static final class Raw {
        final String type;
        final byte[] body;

        Raw(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    private static final String[] IDENTITY = {"", "业主", "租客", "家属"}, RECORD_STATUS = {"", "审核中", "已通过", "已拒绝"};
    private static final String[] LOCK_FIELDS = {"lock_uid", "lock_name", "lock_alias", "lock_mac", "lock_key", "aes_key_str", "lock_admin_pwd", "lock_version", "lock_nokey_pwd"};

    private final JSONObject db;
    private final File uploads;
    private final SecureRandom rnd = new SecureRandom();
    /** token -> {kind: oauth|access|refresh|ad, uid, exp} */
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>(), smsCodes = new HashMap<>(), uploadKeys = new HashMap<>();
    private int seq;
    /** Lifetime of a sign-in token in seconds; an older one is answered with 1006. */
    long accessTtl = 7200;
    String host;
    Units units;

    Api(JSONObject seed, File uploads) {
        db = seed;
        this.uploads = uploads;
    }

    static String userTopic(String phone) {
        return "zghl_user/" + phone;
    }

    synchronized Object handle(String method, String path, Map<String, String> p, Map<String, byte[]> files, String auth) {
        switch (method + " " + path) {
            case "POST /openapi/v3/oauth/token":
                // app_id and app_secret come RSA-encrypted; they are not decoded here, only required
                if (!"client_credentials".equals(p.get("grant_type")) || empty(p.get("app_id")) || empty(p.get("app_secret")))
                    throw new Fail(1001, "授权参数错误");
                return obj("access_token", token("oauth", "", 7200), "expires", now() + 7200, "token_type", "Bearer", "host", host, "path", CommunityServer.PATH);
            case "GET /user/captcha":
                return captcha(need(p, "token"));
            case "GET /user/sms_code":
                String want = captchas.remove(need(p, "token"));
                if (want == null || !want.equalsIgnoreCase(p.get("captcha"))) throw new Fail(1002, "图形验证码错误");
                return sendCode(need(p, "phone"));
            case "GET /user/code":
                return sendCode(need(p, "phone"));
            case "POST /user/login":
                return login(need(p, "phone"), p.get("code"));
            case "GET /user/refresh_token":
                JSONObject t = tokens.get(bearer(auth));
                if (t == null || !"refresh".equals(t.getString("kind")) || t.getLongValue("exp") < now()) throw new Fail(1087, "请重新登录");
                return obj("access_token", token("access", t.getString("uid"), accessTtl), "access_token_expire", now() + accessTtl);
            case "GET /notice_detail":
                // the page is opened without a token: the uid the list handed out names notice and reader, who has now read it
                String[] receipt = String.valueOf(p.get("uid")).split("\\.");
                JSONObject n = or(find("notices", "uid", receipt[0]), "通知不存在"), reader = receipt.length > 1 ? find("users", "uid", receipt[1]) : null;
                if (reader != null && !arr(reader, "read").contains(receipt[0])) arr(reader, "read").add(receipt[0]);
                return new Raw("text/html;charset=utf-8", ("<h3>" + n.getString("notice_title") + "</h3><p>" + n.getString("notice_body")
                        + "</p><p>" + n.getString("notice_source") + "</p>").getBytes(UTF_8));
            case "GET /country_code.html":
                return db.get("country_codes");
            case "GET /apks/checkUpdate":
                JSONObject apk = db.getJSONObject("apk");
                if (apk.getIntValue("apk_version_code") <= int0(p.get("version"), 0)) throw new Fail(1404, "已是最新版本");
                return apk;
            default:
        }
        if (path.startsWith("/page/")) {
            // the app config's plain pages, for the resident's community (p, as the web screens add it)
            String title = or(db.getJSONObject("pages").getString(path.substring(6)), "页面不存在");
            JSONObject pr = find("projects", "uid", p.get("p"));
            return new Raw("text/html;charset=utf-8", ("<h3>" + title + "</h3><p>" + (pr == null ? "" : pr.getString("project_name")) + "</p>").getBytes(UTF_8));
        }
        if (path.startsWith("/files/")) {
            File f = new File(uploads, path.substring(7));
            if (!f.isFile() || !f.getParentFile().equals(uploads)) throw new Fail(404, "no such file");
            try {
                return new Raw("application/octet-stream", Files.readAllBytes(f.toPath()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return userCall(user(auth), method, path, p, files);
    }

    private Object userCall(JSONObject u, String method, String path, Map<String, String> p, Map<String, byte[]> files) {
        String uid = u.getString("uid");
        switch (method + " " + path) {
            case "GET /api/fresh_data":
                return freshData(u);
            case "GET /user/room":
                return page(rooms(u).stream().map(r -> roomInfo(u, r)).collect(Collectors.toList()), p, 50);
            case "POST /user/dnd":
                for (JSONObject d : each(JSON.parseArray(need(p, "dnds")))) {
                    JSONObject rel = needRel(u, d.getString("uid"));
                    rel.put("ur_dnd", d.getString("dnd"));
                    rel.put("ur_dnd_time", d.getString("dnd_time"));
                }
                return null;
            case "GET /project/search":
                return page(all("projects").stream().filter(x -> x.getString("project_name").contains(p.getOrDefault("project_name", "")))
                        .map(x -> pick(x, "uid", "project_name", "project_name_path", "open_key_apply", "project_manager_phone")).collect(Collectors.toList()), p, 20);
            case "GET /project/building":
                return each(or(find("projects", "uid", p.get("project_id")), "小区不存在").getJSONArray("buildings")).stream()
                        .map(b -> pick(b, "uid", "building_name", "building_number")).collect(Collectors.toList());
            case "GET /building/room":
                for (JSONObject x : all("projects"))
                    for (JSONObject b : each(x.getJSONArray("buildings"))) if (b.getString("uid").equals(p.get("building_id"))) return b.get("rooms");
                throw new Fail(1004, "楼栋不存在");
            case "GET /region/city":
                List<JSONObject> city = all("projects").stream().map(x -> x.getString("region")).distinct().map(c -> obj("region_name", c)).collect(Collectors.toList());
                return obj("all_city", city, "hot_city", city);
            case "GET /project/all":
                // the communities of a city (region_id: the city's region_name), or all of them
                return obj("data", all("projects").stream().filter(x -> empty(p.get("region_id")) || p.get("region_id").equals(x.getString("region")))
                        .map(x -> pick(x, "uid", "project_name", "project_name_path", "open_key_apply", "project_manager_phone")).collect(Collectors.toList()));
            case "POST /roomrecord/apply":
                JSONObject[] at = where(need(p, "room_id"));
                if (!at[0].getString("uid").equals(p.get("project_id")) || !at[1].getString("uid").equals(p.get("building_id"))) throw new Fail(1001, "房屋信息不符");
                if (!"1".equals(at[0].getString("open_key_apply"))) throw new Fail(1003, "该小区未开放申请");
                boolean renew = "2".equals(p.get("record_type"));
                if (renew != (rel(u, at[2].getString("uid")) != null)) throw new Fail(1113, renew ? "您不是该房屋住户" : "您已是该房屋住户");
                pending(u, at[2].getString("uid"));
                add("applications", pick(new JSONObject(new HashMap<String, Object>(p)), "record_identity", "user_realname", "user_id_card", "record_remark",
                        "record_id_card_a", "record_id_card_b", "record_id_card_c").fluentPutAll(obj("uid", id("AP"), "user", uid, "room", at[2].get("uid"),
                        "record_type", renew ? "2" : "1", "record_status", 1, "audit_remark", "", "created_at", now())));
                return null;
            case "GET /roomrecord/get":
                List<JSONObject> applied = new ArrayList<>();
                for (JSONObject r : match("applications", "user", uid)) {
                    JSONObject[] x = where(r.getString("room"));
                    int s = r.getIntValue("record_status");
                    applied.add(0, pick(r, "audit_remark", "created_at", "user_realname", "record_remark").fluentPutAll(obj("record_status", "" + s,
                            "record_status_txt", RECORD_STATUS[s], "project", x[0].get("project_name"), "building", x[1].get("building_name"),
                            "room", x[2].get("room_name"), "record_identity_txt", IDENTITY[r.getIntValue("record_identity")])));
                }
                return page(applied, p, 10);
            case "GET /usergate/getKeyList":
                Map<Object, JSONObject> groups = new LinkedHashMap<>();
                JSONObject locks = obj("project_name", "", "children", new JSONArray());
                for (JSONObject k : keys(u))
                    ("lock".equals(k.getString("key_type")) ? locks : groups.computeIfAbsent(k.get("project_name"), g -> obj("project_name", g, "children", new JSONArray())))
                            .getJSONArray("children").add(k);
                JSONObject def = defRoom(u);
                return obj("gate_list", groups.values(), "lock_list", locks, "is_expire", def != null && expired(def));
            case "PUT /usergate/setKeySort":
                List<JSONObject> sort = each(JSON.parseArray(need(p, "normal")));
                sort.sort(Comparator.comparingInt(k -> k.getIntValue("flag")));
                u.put("normal", sort.stream().map(k -> k.getString("uid")).collect(Collectors.toList()));
                return null;
            case "POST /usergate/appOpen":
                String guid = need(p, "guid");
                JSONObject key = or(gateKey(u, guid), "无此门禁权限"), gate = find("gates", "guid", guid);
                if (!"Y".equals(gate.getString("online"))) throw new Fail(1005, "门禁离线");
                add("records", obj("uid", id("L"), "room", key.get("room"), "user", uid, "created_at", now(), "capture_type_txt", "手机开门",
                        "gate_name", gate.get("gate_name"), "small_thumb", "", "origin_thumb", ""));
                units.send(u.getString("user_phone"), "openDoorSuccess", guid, obj("msg", gate.get("gate_name")));
                return guid;
            case "POST /usergate/share":
                // The visitor password only goes to the server log here, and no text message
                // reaches the given phone; the real server sends it to that phone by SMS.
                System.out.println("[server] SMS to " + need(p, "phone") + ": visitor password " + visitorPassword(needRel(u, p.get("uid"))));
                return null;
            case "GET /user/record":
                String room = needRel(u, p.get("uid")).getString("room");
                int months = int0(p.get("month"), 0);
                List<JSONObject> opens = match("records", "room", room).stream()
                        .filter(r -> months == 0 || r.getLongValue("created_at") > now() - months * 2592000L).collect(Collectors.toList());
                return page(newestFirst(opens), p, 30);
            case "GET /notice":
                return page(notices(u, false), p, 30).get("data");
            case "GET /notice_noread":
                List<JSONObject> unread = notices(u, true);
                return unread.subList(0, Math.min(unread.size(), Math.max(1, int0(p.get("num"), 2))));
            case "GET /oauthroom/lists":
                JSONObject own = owner(u);
                return obj("accredit_number", where(own.getString("room"))[0].get("accredit_number"), "accredit_expired", own.get("ur_expired"),
                        "list", match("auths", "room", own.getString("room")).stream().map(a -> ((JSONObject) a.clone())
                                .fluentPut("is_expired", a.getLongValue("ur_expired") < now() ? "Y" : "N")).collect(Collectors.toList()));
            case "GET /oauthroom/checkOauth":
                return obj("is_oauth", findAuth(owner(u).getString("room"), need(p, "phone")) == null ? "N" : "Y");
            case "POST /oauthroom/add":
                JSONObject ownRel = owner(u);
                JSONObject auth = findAuth(ownRel.getString("room"), need(p, "phone"));
                if (auth == null) {
                    if (match("auths", "room", ownRel.get("room")).size() >= where(ownRel.getString("room"))[0].getIntValue("accredit_number"))
                        throw new Fail(1003, "授权人数已满");
                    auth = add("auths", obj("uid", id("AU"), "room", ownRel.get("room")));
                }
                saveAuth(ownRel, auth, p);
                return null;
            case "POST /oauthroom/updateFace":
                JSONObject member = mine("auths", need(p, "uid"), "room", owner(u).get("room"));
                member.put("face", face(need(p, "face_image")));
                return member.get("face");
            case "GET /homepad":
                return obj("data", match("homepads", "room", p.get("room_uid")).stream().map(this::pad).collect(Collectors.toList()));
            case "POST /homepad":
                JSONObject padRel = needRel(u, p.get("room_uid")), device = or(find("pads", "guid", need(p, "gate_guid")), "未找到该设备");
                if (find("homepads", "gate_guid", device.get("guid")) != null) throw new Fail(1003, "该设备已绑定");
                add("homepads", obj("uid", id("H"), "gate_id", ++seq, "gate_guid", device.get("guid"), "gate_name", p.get("gate_name"), "room", padRel.get("room")));
                return null;
            case "GET /face":
                if (u.get("face") == null) throw new Fail(3001, "未录入人脸");
                return u.get("face");
            case "POST /face/register":
                u.put("face", face(need(p, "face_image")));
                return null;
            case "GET /face/qiniu/token":
                return uploadToken();
            case "GET /qiniu/tokens":
                List<JSONObject> upTokens = new ArrayList<>();
                for (int i = Math.max(1, int0(p.get("size"), 1)); i > 0; i--) upTokens.add(uploadToken());
                return upTokens;
            case "POST /upload":
                String name = need(p, "key");
                if (!name.equals(uploadKeys.remove(need(p, "token"))) || files.get("file") == null) throw new Fail(1003, "上传凭证无效");
                try {
                    Files.write(new File(uploads, name).toPath(), files.get("file"));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                return host + CommunityServer.PATH + "/files/" + name;  // the uploaders hand this on as the file's URL
            case "POST /feedback":
                add("feedback", new JSONObject(new HashMap<String, Object>(p)).fluentPut("user", uid).fluentPut("created_at", now()));
                return null;
            case "POST /face/buy":
                JSONObject project = where(needRel(u, p.get("room_uid")).getString("room"))[0];
                for (JSONObject m : each(project.getJSONObject("face_config").getJSONArray("charge_mode_list")))
                    if (m.getString("mode_uid").equals(p.get("mode_uid"))) {
                        JSONObject o = add("orders", obj("uid", id("O"), "user", uid, "order_no", "SO" + System.currentTimeMillis(), "out_trade_no", hex(8),
                                "order_status", "0", "order_price", m.get("mode_price"), "order_sum", "1", "goods_name", m.get("mode_name"),
                                "is_invoice", false, "created_at", "" + now(), "updated_at", "" + now()));
                        return obj("order_uid", o.get("uid"), "out_trade_no", o.get("out_trade_no"), "created_at", o.get("created_at"));
                    }
                throw new Fail(1004, "套餐不存在");
            case "GET /order":
                return match("orders", "user", uid);
            case "GET /order/detail":
                return mine("orders", need(p, "order_uid"), "user", uid);
            case "GET /order/update":
                JSONObject cancel = mine("orders", need(p, "order_uid"), "user", uid);
                String st = cancel.getString("order_status");
                if (!"0".equals(st) && !"1".equals(st)) throw new Fail(1003, "当前状态不可取消");
                cancel.fluentPut("order_status", "0".equals(st) ? "5" : "2").put("updated_at", "" + now());
                return null;
            case "PUT /order/update":
            case "POST /order/invoice":
                JSONObject order = mine("orders", need(p, "order_uid"), "user", uid);
                if (path.endsWith("invoice")) order.fluentPut("invoice", new JSONObject(new HashMap<String, Object>(p))).put("is_invoice", true);
                else order.putAll(pick(new JSONObject(new HashMap<String, Object>(p)), "goods_colour", "goods_height", "goods_width", "goods_thick", "goods_lock_image"));
                order.put("updated_at", "" + now());
                return null;
            case "GET /pay/wechat":
            case "GET /pay/alipay":
                // the order stays unpaid: payment is the pay SDKs' part, and nothing here confirms one
                JSONObject due = mine("orders", need(p, "order_uid"), "user", uid);
                if (!"0".equals(due.getString("order_status"))) throw new Fail(1003, "订单无需支付");
                // The Alipay order string carries only the trade number and amount, with no app id
                // and no signature. The Alipay SDK needs a signed order string, which the real
                // server supplies.
                if (path.endsWith("alipay")) return "out_trade_no=" + due.get("out_trade_no") + "&total_amount=" + due.get("order_price");
                // appid and mch_id are blank, prepay_id is built from the trade number, and
                // paySign is random hex rather than a signature. The WeChat pay SDK cannot start a
                // payment from this answer, unlike the signed prepay order the real server
                // returns.
                return obj("appid", "", "mch_id", "", "nonce_str", hex(8), "prepay_id", "wx" + due.get("out_trade_no"), "timestamp", "" + now(), "paySign", hex(16));
            case "POST /lock":
                String lockUid = id("LK");
                JSONObject lock = add("locks", new JSONObject(new HashMap<String, Object>(p)).fluentPutAll(obj("uid", lockUid, "lock_uid", lockUid, "owner", uid)));
                if (empty(lock.getString("lock_alias"))) lock.put("lock_alias", lock.get("lock_name"));
                return obj("uid", lockUid);
            default:
        }
        String id = path.substring(path.lastIndexOf('/') + 1);
        if (method.equals("PUT") && path.matches("/user/transfer/[^/]+/[^/]+")) {
            needRel(u, path.split("/")[3]).put("ur_transfer_phone", id);
            return null;
        }
        switch (method + " " + path.substring(0, path.lastIndexOf('/'))) {
            case "PUT /user/defroom":
                needRel(u, id);
                for (JSONObject r : rooms(u)) r.put("ur_default_room", id.equals(r.getString("room")) ? "Y" : "N");
                return null;
            case "DELETE /user/room":
                JSONObject gone = needRel(u, id);
                u.getJSONArray("rooms").remove(gone);
                if ("Y".equals(gone.getString("ur_default_room")) && !rooms(u).isEmpty()) rooms(u).get(0).put("ur_default_room", "Y");
                return null;
            case "GET /usergate/room":
                where(id);
                if (rel(u, id) != null) throw new Fail(1113, "您已是该房屋住户，请联系物业");
                pending(u, id);
                return null;
            case "GET /usergate/password":
                return visitorPassword(needRel(u, id));
            case "GET /usergate/scan":
                or(gateKey(u, id), "无此门禁权限");
                return null;
            case "DELETE /notice":
                arr(u, "deleted").add(id.split("\\.")[0]);
                return null;
            case "PUT /oauthroom":
                JSONObject ownRel = owner(u);
                saveAuth(ownRel, mine("auths", id, "room", ownRel.get("room")), p);
                return null;
            case "DELETE /oauthroom":
                JSONObject auth = mine("auths", id, "room", owner(u).get("room"));
                arr(db, "auths").remove(auth);
                JSONObject member = find("users", "user_phone", auth.get("user_phone"));
                if (member != null) member.getJSONArray("rooms").remove(rel(member, auth.getString("room")));
                return null;
            case "DELETE /homepad":
                JSONObject h = or(find("homepads", "uid", id), "设备不存在");
                needRel(u, h.getString("room"));
                arr(db, "homepads").remove(h);
                return null;
            case "DELETE /face":
                if (u.get("face") == null || !id.equals(u.getJSONObject("face").getString("uid"))) throw new Fail(3001, "未录入人脸");
                u.remove("face");
                return null;
            case "PUT /lock":
                managedLock(u, id).putAll(pick(new JSONObject(new HashMap<String, Object>(p)), "lock_alias", "lock_nokey_pwd"));
                return null;
            case "DELETE /lock":
                // the manager removes the lock; anyone else gives up their grant
                JSONObject l = or(find("locks", "uid", id), "锁不存在");
                if (l.getString("owner").equals(uid)) {
                    arr(db, "locks").remove(l);
                    for (String c : new String[]{"lock_auth", "lock_finger", "lock_iccard", "lock_password", "lock_record"})
                        arr(db, c).removeIf(x -> id.equals(((JSONObject) x).getString("lock_id")));
                } else if (!arr(db, "lock_auth").remove(findGrant(id, u.getString("user_phone")))) {
                    throw new Fail(1003, "无此锁权限");
                }
                return null;
            default:
        }
        if (path.matches("/lock_(auth|finger|iccard|password|record)(/[^/]+)?")) return lockItems(u, method, path.split("/"), p);
        throw new Fail(404, "no such path: " + method + " " + path);
    }

    // ---- sign-in ----

    private Object sendCode(String phone) {
        JSONObject u = find("users", "user_phone", phone);
        String code = u != null && u.get("code") != null ? u.getString("code") : String.format("%04d", rnd.nextInt(10000));
        smsCodes.put(phone, code + ":" + (now() + 300));
        System.out.println("[server] SMS to " + phone + ": sign-in code " + code);
        return null;
    }

    private Object login(String phone, String code) {
        JSONObject u = find("users", "user_phone", phone);
        String[] sent = smsCodes.getOrDefault(phone, ":0").split(":");
        boolean fixed = u != null && code != null && code.equals(u.getString("code"));
        if (!fixed && (code == null || !code.equals(sent[0]) || Long.parseLong(sent[1]) < now())) throw new Fail(1002, "验证码错误");
        smsCodes.remove(phone);
        if (u == null) u = newUser(phone, "");
        if (u.get("secret_key") == null) u.put("secret_key", String.format("%08d", rnd.nextInt(100000000)));
        u.put("mqtt_password", hex(8));
        String uid = u.getString("uid");
        JSONObject mqtt = obj("ip", "127.0.0.1", "port", units.port(), "username", phone, "password", u.get("mqtt_password"),
                "client_id", "app_" + phone + "_" + hex(2), "subscribe_topic", topics(u));
        return obj("user", pick(u, "uid", "user_phone", "user_realname", "user_nickname", "created_at"),
                "access_token", token("access", uid, accessTtl), "access_token_expire", now() + accessTtl,
                "refresh_token", token("refresh", uid, 30 * 86400), "refresh_token_expire", now() + 30 * 86400,
                "ad_token", token("ad", uid, 30 * 86400), "secret_key", u.get("secret_key"), "mqtt", mqtt.toJSONString(),
                "sip", obj("ip", "", "port", "", "password", "").toJSONString());
    }

    private JSONObject newUser(String phone, String name) {
        return add("users", obj("uid", id("U"), "user_phone", phone, "user_nickname", "", "user_realname", name, "created_at", "" + now(), "rooms", new JSONArray()));
    }

    synchronized boolean mqttLogin(String phone, String password) {
        JSONObject u = find("users", "user_phone", phone);
        return u != null && password.equals(u.getString("mqtt_password"));
    }

    private JSONObject user(String auth) {
        JSONObject t = tokens.get(bearer(auth));
        if (t == null || !"access".equals(t.getString("kind"))) throw new Fail(1086, "请先登录");
        if (t.getLongValue("exp") < now()) throw new Fail(1006, "登录已过期");
        return find("users", "uid", t.get("uid"));
    }

    private String token(String kind, String uid, long ttl) {
        String t = hex(16);
        tokens.put(t, obj("kind", kind, "uid", uid, "exp", now() + ttl));
        return t;
    }

    private static String bearer(String auth) {
        return auth == null ? "" : auth.substring(auth.indexOf(' ') + 1).trim();
    }

    private Raw captcha(String token) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789", text = "";
        for (int i = 0; i < 4; i++) text += chars.charAt(rnd.nextInt(chars.length()));
        captchas.put(token, text);
        System.out.println("[server] captcha " + token + ": " + text);
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
        g.drawString(text, 14, 30);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", png);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Raw("image/png", png.toByteArray());
    }

    // ---- rooms, keys, units ----

    private JSONObject freshData(JSONObject u) {
        JSONObject def = defRoom(u);
        List<JSONObject> keys = keys(u);
        List<Object> guids = keys.stream().filter(k -> k.get("guid") != null).map(k -> k.get("guid")).collect(Collectors.toList());
        List<JSONObject> normal = keys.subList(0, Math.min(3, keys.size())); // frequent keys: the user's order first, at most 3
        return obj("room", def == null ? new JSONObject() : roomInfo(u, def), "normal", normal, "keyNormal", normal, "all", guids,
                "set_face", u.get("face") == null ? 0 : 1, "project_uid", rooms(u).stream().map(r -> where(r.getString("room"))[0].get("uid")).distinct().collect(Collectors.toList()),
                "room_id", def == null ? "" : def.get("room"), "lock", keys.size() - guids.size(), "copLock", new JSONArray(),
                "local_phone", def == null ? "" : where(def.getString("room"))[0].get("project_manager_phone"), "couponCount", 0,
                "appConfig", appConfig(), "mqtt_topic", obj("subscribe_topic", topics(u)));
    }

    /** The seed's app config; its page paths become addresses on this server. */
    private JSONObject appConfig() {
        JSONObject cfg = (JSONObject) db.getJSONObject("app_config").clone();
        cfg.replaceAll((k, v) -> v.toString().startsWith("/") ? host + CommunityServer.PATH + v : v);
        return cfg;
    }

    private List<String> topics(JSONObject u) {
        return List.of(userTopic(u.getString("user_phone")));
    }

    private JSONObject roomInfo(JSONObject u, JSONObject rel) {
        JSONObject[] x = where(rel.getString("room"));
        JSONObject o = obj("uid", x[2].get("uid"), "room_id", x[2].get("uid"), "room_name", x[2].get("room_name"),
                "p_id", x[0].get("p_id"), "project_id", x[0].get("uid"), "project_uid", x[0].get("uid"), "project_name", x[0].get("project_name"),
                "building_id", x[1].get("uid"), "building_uid", x[1].get("uid"), "building_name", x[1].get("building_name"),
                "ur_identity_txt", IDENTITY[rel.getIntValue("ur_identity")], "is_expired", expired(rel) ? 1 : 0, "tuya_home_id", 0, "state", 0,
                "app_accredit", x[0].get("app_accredit"), "face_config", x[0].get("face_config"),
                "project_manager", List.of(obj("name", "物业服务中心", "phone", x[0].get("project_manager_phone"))));
        for (Map.Entry<String, Object> e : rel.entrySet()) if (e.getKey().startsWith("ur_")) o.put(e.getKey(), e.getValue());
        // renewal state: 0 never asked, else the last renewal's status (1 waiting, 2 passed, 3 refused)
        for (JSONObject r : match("applications", "user", u.get("uid")))
            if (r.getString("room").equals(rel.getString("room")) && "2".equals(r.getString("record_type"))) o.put("state", r.getIntValue("record_status"));
        return o;
    }

    /** The user's keys: the gates of each unexpired room's community and building, and the locks they own or were granted. */
    private List<JSONObject> keys(JSONObject u) {
        List<JSONObject> keys = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (JSONObject r : rooms(u)) {
            JSONObject[] x = where(r.getString("room"));
            for (JSONObject g : match("gates", "project", x[0].get("uid")))
                if (!expired(r) && (g.get("building") == null || g.get("building").equals(x[1].get("uid"))) && seen.add(g.getString("guid")))
                    keys.add(pick(g, "uid", "guid", "gate_type", "gate_name").fluentPutAll(obj("key_type", "gate", "project_name", x[0].get("project_name"), "room", r.get("room"))));
        }
        for (JSONObject l : all("locks")) {
            JSONObject grant = findGrant(l.getString("uid"), u.getString("user_phone"));
            boolean manager = l.getString("owner").equals(u.getString("uid"));
            if (manager || grant != null && !("2".equals(grant.getString("la_type")) && (grant.getLongValue("la_stime") > now() || grant.getLongValue("la_etime") < now())))
                keys.add(pick(l, LOCK_FIELDS).fluentPutAll(obj("uid", l.get("uid"), "key_type", "lock", "is_manager", manager ? "Y" : "N", "project_name", "")));
        }
        JSONArray order = arr(u, "normal");
        keys.sort(Comparator.comparingInt(k -> order.contains(k.getString("uid")) ? order.indexOf(k.getString("uid")) : order.size()));
        return keys;
    }

    private JSONObject gateKey(JSONObject u, String guid) {
        return keys(u).stream().filter(k -> guid.equals(k.getString("guid"))).findFirst().orElse(null);
    }

    /** A message the app published to a unit (MqttData f = phone, c, m = {msg}); the unit answers on the user's topic. */
    synchronized void unitMessage(String guid, String phone, String c, Object m) {
        JSONObject u = find("users", "user_phone", phone), g = find("gates", "guid", guid), pad = find("homepads", "gate_guid", guid);
        if (u == null || c == null) return;
        String text = m instanceof JSONObject ? ((JSONObject) m).getString("msg") : String.valueOf(m);
        if (c.startsWith("ladder_") && g != null && g.getBooleanValue("lift")) {
            units.send(phone, !"Y".equals(g.getString("online")) ? "LadderFail" : gateKey(u, guid) == null ? "Ladderno" : "LadderSuccess", guid, obj("msg", text));
        } else if ("msg_txt".equals(c) && pad != null && rel(u, pad.getString("room")) != null) {
            if (text != null && text.startsWith("{")) text = JSON.parseObject(text).getString("content");
            units.send(phone, "msg_txt", guid, obj("sender", guid, "content", "已收到：" + text, "timestamp", System.currentTimeMillis(), "type", "text"));
        } else if ("msg_video".equals(c) && text != null && !text.startsWith("{") && pad != null && rel(u, pad.getString("room")) != null) {
            // one chunk of a video (base64 with line breaks); the unit says how much it got
            int kb = Base64.getMimeDecoder().decode(text).length / 1024;
            units.send(phone, "msg_txt", guid, obj("sender", guid, "content", "已收到视频：" + kb + " KB", "timestamp", System.currentTimeMillis(), "type", "text"));
        } else if (c.matches("screen_control(_stop)?") && pad != null && rel(u, pad.getString("room")) != null) {
            units.screen(phone, guid, "screen_control".equals(c));
        }
    }

    private String visitorPassword(JSONObject rel) {
        long dayEnd = (now() / 86400 + 1) * 86400;
        if (rel.getLongValue("visitor_pwd_exp") != dayEnd) rel.fluentPut("visitor_pwd", String.format("%06d", rnd.nextInt(1000000))).put("visitor_pwd_exp", dayEnd);
        return rel.getString("visitor_pwd");
    }

    private void pending(JSONObject u, String room) {
        for (JSONObject r : match("applications", "user", u.get("uid")))
            if (r.getString("room").equals(room) && r.getIntValue("record_status") == 1) throw new Fail(1113, "该房屋已有申请在审核中，请联系物业");
    }

    // ---- residents, notices, files ----

    private JSONObject owner(JSONObject u) {
        JSONObject def = defRoom(u);
        if (def == null || !"1".equals(def.getString("ur_identity"))) throw new Fail(1003, "仅业主可管理授权");
        return def;
    }

    private JSONObject findAuth(String room, String phone) {
        return match("auths", "room", room).stream().filter(a -> phone.equals(a.getString("user_phone"))).findFirst().orElse(null);
    }

    /** Add or edit a resident the owner authorises; the resident gets the room (and its keys) until "expired". */
    private void saveAuth(JSONObject ownRel, JSONObject auth, Map<String, String> p) {
        long until = Long.parseLong(need(p, "expired"));
        if (until > ownRel.getLongValue("ur_expired")) throw new Fail(1001, "授权期限不能超过房屋有效期");
        String phone = need(p, "phone"), identity = "3".equals(p.get("identity")) ? "3" : "2", room = auth.getString("room");
        JSONObject other = findAuth(room, phone), was = find("users", "user_phone", auth.get("user_phone"));
        if (other != null && other != auth) throw new Fail(1003, "该号码已授权");
        if (was != null && !phone.equals(auth.get("user_phone"))) was.getJSONArray("rooms").remove(rel(was, room));
        auth.putAll(obj("user_phone", phone, "user_name", p.get("user_name"), "user_id_card", p.getOrDefault("user_id_card", ""), "ur_identity", identity,
                "ur_expired", "" + until, "country_code", p.getOrDefault("country_code", "86"), "updated_at", "" + now()));
        if (!empty(p.get("face_image"))) auth.put("face", face(p.get("face_image")));
        JSONObject member = find("users", "user_phone", phone);
        if (member == null) member = newUser(phone, p.get("user_name"));
        JSONObject rel = rel(member, room);
        if (rel == null) member.getJSONArray("rooms").add(rel = obj("room", room, "ur_default_room", rooms(member).isEmpty() ? "Y" : "N", "ur_dnd", "N", "ur_transfer_phone", ""));
        rel.fluentPut("ur_identity", identity).put("ur_expired", "" + until);
    }

    private List<JSONObject> notices(JSONObject u, boolean unreadOnly) {
        List<Object> projects = rooms(u).stream().map(r -> where(r.getString("room"))[0].get("uid")).collect(Collectors.toList());
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject n : all("notices")) {
            boolean read = arr(u, "read").contains(n.getString("uid"));
            if (projects.contains(n.get("project")) && !arr(u, "deleted").contains(n.getString("uid")) && !(unreadOnly && read))
                list.add(((JSONObject) n.clone()).fluentPut("uid", n.getString("uid") + "." + u.getString("uid")).fluentPut("status", read ? 1 : 0).fluentPut("project_name", find("projects", "uid", n.get("project")).get("project_name")));
        }
        list.sort(Comparator.comparingLong(n -> -n.getLongValue("created_at")));
        return list;
    }

    private JSONObject uploadToken() {
        String name = "f" + hex(8), token = hex(16);
        uploadKeys.put(token, name);
        return obj("fileName", name, "token", token);
    }

    /** An uploaded key becomes a URL under /files/. */
    private JSONObject face(String key) {
        return obj("uid", id("F"), "update_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()), "source", "app", "face_image", key.startsWith("http") ? key : host + CommunityServer.PATH + "/files/" + key);
    }

    private JSONObject pad(JSONObject h) {
        JSONObject[] x = where(h.getString("room"));
        JSONObject d = find("pads", "guid", h.get("gate_guid"));
        return pick(h, "uid", "gate_guid", "gate_id", "gate_name").fluentPutAll(obj("gate_type", "3", "gate_online", d.get("online"), "gate_app_ver", d.get("gate_app_ver"),
                "gate_system_ver", d.get("gate_system_ver"), "project_name", x[0].get("project_name"), "building_name", x[1].get("building_name"), "room_name", x[2].get("room_name")));
    }

    // ---- smart locks (ApiConfig paths) ----

    private JSONObject managedLock(JSONObject u, String lockUid) {
        JSONObject l = find("locks", "uid", lockUid);
        if (l == null || !l.getString("owner").equals(u.getString("uid"))) throw new Fail(1003, "无此锁的管理权限");
        return l;
    }

    private JSONObject findGrant(String lockUid, String phone) {
        return match("lock_auth", "lock_id", lockUid).stream().filter(a -> phone.equals(a.getString("la_phone"))).findFirst().orElse(null);
    }

    /** /lock_auth, /lock_finger, /lock_iccard, /lock_password, /lock_record: POST adds, GET /x/{lock_uid} pages, DELETE /x/{uid} removes. */
    private Object lockItems(JSONObject u, String method, String[] path, Map<String, String> p) {
        String coll = path[1];
        if (method.equals("POST") && path.length == 2) {
            String lockUid = need(p, "lock_id");
            if (!coll.equals("lock_record")) managedLock(u, lockUid);
            else if (keys(u).stream().noneMatch(k -> lockUid.equals(k.get("lock_uid")))) throw new Fail(1003, "无此锁权限");
            JSONObject item = new JSONObject();
            for (Map.Entry<String, String> e : p.entrySet()) item.put(e.getKey(), seconds(e.getValue()));
            JSONObject old = coll.equals("lock_auth") ? findGrant(lockUid, need(p, "la_phone")) : null;
            if (old != null && !"1".equals(p.get("update_flag"))) throw new Fail(1095, "该号码已授权，是否更新？");
            if (old != null) old.putAll(item);
            else add(coll, item.fluentPut("uid", id("LI"))).putIfAbsent("created_at", "" + now());
            return null;
        }
        if (path.length == 3 && method.equals("GET")) {
            if (keys(u).stream().noneMatch(k -> path[2].equals(k.get("lock_uid")))) throw new Fail(1003, "无此锁权限");
            return page(newestFirst(match(coll, "lock_id", path[2])), p, 10);
        }
        if (path.length == 3 && method.equals("DELETE")) {
            JSONObject item = or(find(coll, "uid", path[2]), "记录不存在");
            managedLock(u, item.getString("lock_id"));
            arr(db, coll).remove(item);
            return null;
        }
        throw new Fail(404, "no such path");
    }

    /** Lock screens send times as "yyyy-MM-dd HH:mm" (or "yyyy-M-d") and read them back as epoch seconds. */
    private static String seconds(String v) {
        if (!v.matches("\\d{4}-\\d{1,2}-\\d{1,2}( \\d{1,2}:\\d{2})?")) return v;
        try {
            return "" + new SimpleDateFormat(v.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd").parse(v).getTime() / 1000;
        } catch (java.text.ParseException e) {
            return v;
        }
    }

    // ---- plumbing ----

    /** Newest first by created_at (seconds; lock records come in any order); of one second, the later added first. */
    private static List<JSONObject> newestFirst(List<JSONObject> l) {
        Collections.reverse(l);
        l.sort(Comparator.comparingLong(r -> -r.getLongValue("created_at")));
        return l;
    }

    /** {project, building, room} of a room uid. */
    private JSONObject[] where(String roomUid) {
        for (JSONObject pr : all("projects"))
            for (JSONObject b : each(pr.getJSONArray("buildings")))
                for (JSONObject r : each(b.getJSONArray("rooms"))) if (r.getString("uid").equals(roomUid)) return new JSONObject[]{pr, b, r};
        throw new Fail(1004, "房屋不存在");
    }

    private static List<JSONObject> rooms(JSONObject u) {
        return each(u.getJSONArray("rooms"));
    }

    private static JSONObject defRoom(JSONObject u) {
        return rooms(u).stream().filter(r -> "Y".equals(r.getString("ur_default_room"))).findFirst().orElse(null);
    }

    private static JSONObject rel(JSONObject u, String room) {
        return rooms(u).stream().filter(r -> r.getString("room").equals(room)).findFirst().orElse(null);
    }

    private static JSONObject needRel(JSONObject u, String room) {
        return or(rel(u, room), "房屋不存在");
    }

    private static boolean expired(JSONObject rel) {
        return rel.getLongValue("ur_expired") < now();
    }

    private List<JSONObject> all(String coll) {
        return each(arr(db, coll));
    }

    private List<JSONObject> match(String coll, String field, Object value) {
        return all(coll).stream().filter(o -> value != null && value.equals(o.get(field))).collect(Collectors.toList());
    }

    private JSONObject find(String coll, String field, Object value) {
        List<JSONObject> l = match(coll, field, value);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The item uid of coll whose field (its owner: user, room) has the given value. */
    private JSONObject mine(String coll, String uid, String field, Object value) {
        JSONObject o = or(find(coll, "uid", uid), "记录不存在");
        if (!o.get(field).equals(value)) throw new Fail(1004, "记录不存在");
        return o;
    }

    private JSONObject add(String coll, JSONObject o) {
        arr(db, coll).add(o);
        return o;
    }

    private static <T> T or(T found, String msg) {
        if (found == null) throw new Fail(1004, msg);
        return found;
    }

    private static JSONArray arr(JSONObject o, String name) {
        if (o.getJSONArray(name) == null) o.put(name, new JSONArray());
        return o.getJSONArray(name);
    }

    private static List<JSONObject> each(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        if (a != null) for (Object o : a) l.add((JSONObject) o);
        return l;
    }

    private static JSONObject pick(JSONObject from, String... fields) {
        JSONObject o = new JSONObject(true);
        for (String f : fields) if (from.containsKey(f)) o.put(f, from.get(f));
        return o;
    }

    private static JSONObject page(List<JSONObject> all, Map<String, String> p, int defSize) {
        int size = Math.max(1, int0(p.get("size"), defSize)), page = Math.max(1, int0(p.get("page"), 1)), from = Math.min(all.size(), (page - 1) * size);
        return obj("data", all.subList(from, Math.min(all.size(), from + size)), "last_page", Math.max(1, (all.size() + size - 1) / size));
    }

    private static String need(Map<String, String> p, String name) {
        if (empty(p.get(name))) throw new Fail(1001, "缺少参数 " + name);
        return p.get(name);
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private String id(String prefix) {
        return prefix + "-" + (++seq);
    }

    private String hex(int bytes) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bytes; i++) s.append(String.format("%02x", rnd.nextInt(256)));
        return s.toString();
    }

    private static int int0(String s, int def) {
        return s != null && s.matches("\\d{1,9}") ? Integer.parseInt(s) : def;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
