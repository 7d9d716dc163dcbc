// Stands in for Tencent CloudBase as OpenApiClient (com.fenlanor.openui.wxapi) calls it, on both of
// its hosts: the client-credential token (/auth/v1/token/clientCredential), the data-model tables
// under /weda/odata/v1/<env>/<table> (GET with $filter, $orderby, $top and $select; POST adds a
// row) and the gateway's update and delete (/v1/model/<env>/<table>/update, /<id>/delete). Tables
// live in memory, seeded from seed.json's "cloudbase"; served under PATH by CommunityServer.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

class CloudBase {
    static final String PATH = "/cloudbase";
    private static final Pattern CONDITION = Pattern.compile("\\s*(\\w+)\\s+(eq|ne|gt|ge|lt|le)\\s+('(?:[^']|'')*'|[^\\s']+)\\s*(?:and\\s+|$)");

    private final String credential;
    private final JSONObject defaults;
    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private long lastId;

    CloudBase(JSONObject seed) {
        credential = seed.getString("secretId") + ":" + seed.getString("secretKey");
        defaults = seed.getJSONObject("defaults");
        JSONObject rows = seed.getJSONObject("tables");
        for (String table : rows.keySet()) {
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < rows.getJSONArray(table).size(); i++) list.add(rows.getJSONArray(table).getJSONObject(i));
            tables.put(table, list);
        }
    }

    void serve(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().substring(PATH.length()).split("/");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        int status = 200;
        Object out;
        synchronized (this) {
            String method = ex.getRequestMethod();
            if (path.length == 5 && path[4].equals("clientCredential")) {
                // Basic base64(secretId:secretKey) of the environment
                if (auth == null || !auth.equals("Basic " + Base64.getEncoder().encodeToString(credential.getBytes(UTF_8)))) {
                    status = 401;
                    out = error("INVALID_CLIENT", "client credential rejected");
                } else {
                    // Tokens issued here stay valid until the server stops, because nothing ever
                    // removes them from tokens; the service itself lets a token lapse after the
                    // expires_in seconds given in this answer.
                    String token = UUID.randomUUID().toString();
                    tokens.add(token);
                    out = JSON.parseObject("{\"token_type\":\"Bearer\",\"expires_in\":7200}");
                    ((JSONObject) out).put("access_token", token);
                }
            } else if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
                status = 401;
                out = error("PERMISSION_DENIED", "access token missing or invalid");
            } else if (path.length == 6 && path[1].equals("weda") && method.equals("GET")) {
                try {
                    out = query(table(path[5]), ex.getRequestURI().getRawQuery());
                } catch (IllegalArgumentException e) {
                    status = 400;
                    out = error("INVALID_PARAM", e.getMessage());
                }
            } else if (path.length == 6 && path[1].equals("weda") && method.equals("POST")) {
                JSONObject row = JSON.parseObject(body);
                JSONObject fields = defaults.getJSONObject(path[5]);
                if (fields != null) for (String f : fields.keySet()) row.putIfAbsent(f, fields.get(f));
                long now = System.currentTimeMillis();
                row.put("_id", Long.toString(lastId = Math.max(lastId + 1, now), 36).toUpperCase());
                row.put("createdAt", now);
                row.put("updatedAt", now);
                table(path[5]).add(row);
                status = 201;
                out = new JSONObject();
                ((JSONObject) out).put("_id", row.getString("_id"));
            } else if (path.length == 6 && path[1].equals("v1") && path[5].equals("update") && method.equals("PUT")) {
                JSONObject request = JSON.parseObject(body);
                String id = request.getJSONObject("filter").getJSONObject("where").getJSONObject("_id").getString("$eq");
                int count = 0;
                for (JSONObject row : table(path[4])) {
                    if (row.getString("_id").equals(id)) {
                        row.putAll(request.getJSONObject("data"));
                        row.put("updatedAt", System.currentTimeMillis());
                        count++;
                    }
                }
                out = counted(count);
            } else if (path.length == 7 && path[1].equals("v1") && path[6].equals("delete") && method.equals("DELETE")) {
                int before = table(path[4]).size();
                table(path[4]).removeIf(row -> row.getString("_id").equals(path[5]));
                out = counted(before - table(path[4]).size());
            } else {
                status = 404;
                out = error("NOT_FOUND", ex.getRequestURI().getPath());
            }
        }
        byte[] bytes = JSON.toJSONString(out).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(bytes);
        }
    }

    private List<JSONObject> table(String name) {
        return tables.computeIfAbsent(name, n -> new ArrayList<>());
    }

    /** The rows that match $filter, ordered by $orderby, the first $top, with only the $select fields. */
    private JSONObject query(List<JSONObject> rows, String rawQuery) {
        Map<String, String> options = new HashMap<>();
        for (String kv : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) options.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : rows) if (matches(row, options.getOrDefault("$filter", ""))) found.add(row);
        String orderBy = options.get("$orderby");
        if (orderBy != null) {
            Comparator<JSONObject> order = null;
            for (String key : orderBy.split(",")) {
                String[] fieldDir = key.trim().split("\\s+");
                Comparator<JSONObject> by = (a, b) -> compare(a.get(fieldDir[0]), b.get(fieldDir[0]));
                if (fieldDir.length > 1 && fieldDir[1].equals("desc")) by = by.reversed();
                order = order == null ? by : order.thenComparing(by);
            }
            found.sort(order);
        }
        if (options.containsKey("$top")) found = found.subList(0, Math.min(found.size(), Integer.parseInt(options.get("$top"))));
        JSONArray value = new JSONArray();
        for (JSONObject row : found) {
            if (!options.containsKey("$select")) {
                value.add(row);
                continue;
            }
            JSONObject picked = new JSONObject();
            for (String f : options.get("$select").split(",")) if (row.containsKey(f.trim())) picked.put(f.trim(), row.get(f.trim()));
            value.add(picked);
        }
        JSONObject answer = new JSONObject();
        answer.put("value", value);
        return answer;
    }

    /** Conditions "field op value" joined by "and"; values are 'text', true, false, null or numbers. */
    private static boolean matches(JSONObject row, String filter) {
        Matcher m = CONDITION.matcher(filter);
        int at = 0;
        while (at < filter.length()) {
            // Only comparisons joined by and are parsed, each as field, operator and literal, and
            // anything else ends in a 400 INVALID_PARAM answer; the OData standard also defines
            // or, not, parentheses and functions such as contains, which this stub does not
            // accept.
            if (!m.find(at) || m.start() != at) throw new IllegalArgumentException("unsupported $filter: " + filter);
            String v = m.group(3);
            Object value = v.startsWith("'") ? v.substring(1, v.length() - 1).replace("''", "'")
                    : v.equals("null") ? null : v.equals("true") || v.equals("false") ? (Object) Boolean.valueOf(v) : Double.valueOf(v);
            int c = compare(row.get(m.group(1)), value);
            boolean ok;
            switch (m.group(2)) {
                case "eq": ok = c == 0; break;
                case "ne": ok = c != 0; break;
                case "gt": ok = c > 0; break;
                case "ge": ok = c >= 0; break;
                case "lt": ok = c < 0; break;
                default: ok = c <= 0;
            }
            if (!ok) return false;
            at = m.end();
        }
        return true;
    }

    /** Numbers by value, others by their text; a missing field sorts first and equals only null. */
    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static JSONObject counted(int count) {
        JSONObject data = new JSONObject();
        data.put("count", count);
        JSONObject answer = new JSONObject();
        answer.put("data", data);
        return answer;
    }

    private static JSONObject error(String code, String message) {
        JSONObject e = new JSONObject();
        e.put("code", code);
        e.put("message", message);
        return e;
    }
}
