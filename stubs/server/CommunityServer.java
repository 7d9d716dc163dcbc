// Stands in for the community server the app talks to: the open-platform OAuth token path
// (/openapi/v3/oauth/token) and the REST API under /mainapp/v1 (Api), plus the MQTT broker with the
// door, lift and indoor units behind it (Units), Tencent CloudBase under /cloudbase (CloudBase) and
// the tracker cloud under /tracker (Tracker). Listens on loopback only.
// Run: java -cp <app classpath> server.CommunityServer [httpPort] [mqttPort]   (0 = any free port)
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Runs a loopback HTTP server seeded from seed.json (a classpath resource, else the server.seed
 * path), plus an MQTT side in Units. /cloudbase and /tracker go to their own handlers, and every
 * other path goes through Api.handle. The server must listen before Units starts, because api.host
 * needs the bound port. If Units fails, HTTP is stopped again. serve reads query, urlencoded or
 * multipart fields and strips leading /mainapp/vN prefixes. It wraps results as code/msg/data JSON
 * unless Api returns Raw bytes. A Fail keeps its code in the body but gets HTTP 404 only for 404,
 * and other runtime errors give 500. reachable(true) listens again on the same port, keeping
 * state.
 */
public class CommunityServer {
    /** API path below the host; the OAuth answer hands host and this path to the client. */
    public static final String PATH = "/mainapp/v1";

    private HttpServer http;
    private final Api api;
    private final Units units;
    private final File uploads;
    private final CloudBase cloudBase;
    private final Tracker tracker;

    private CommunityServer(int httpPort, int mqttPort) throws IOException {
        uploads = Files.createTempDirectory("community-uploads").toFile();
        JSONObject seed = JSON.parseObject(seed());
        api = new Api(seed, uploads);
        cloudBase = new CloudBase(seed.getJSONObject("cloudbase"));
        tracker = new Tracker(seed.getJSONObject("tracker"));
        listen(httpPort);
        api.host = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            units = new Units(api, mqttPort);
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            throw e;
        }
        api.units = units;
    }

    public static CommunityServer start(int httpPort, int mqttPort) {
        try {
            return new CommunityServer(httpPort, mqttPort);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** What the client stores as base_url (host + path). */
    public String baseUrl() {
        return api.host + PATH;
    }

    public int mqttPort() {
        return units.port();
    }

    private void listen(int httpPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.createContext("/", this::serve);
        http.createContext(CloudBase.PATH, cloudBase::serve);
        http.createContext(Tracker.PATH, tracker::serve);
        http.start();
    }

    /** The HTTP side down (as when the server can't be reached) or back on its port, its state kept. */
    public void reachable(boolean up) {
        try {
            if (up) listen(java.net.URI.create(api.host).getPort());
            else http.stop(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
        units.stop();
        for (File f : uploads.listFiles()) f.delete();
        uploads.delete();
    }

    public static void main(String[] args) {
        CommunityServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("[server] API " + s.baseUrl() + "  OAuth " + s.api.host + "/openapi/v3/oauth/token  MQTT tcp://127.0.0.1:" + s.mqttPort());
    }

    private static String seed() throws IOException {
        InputStream in = CommunityServer.class.getResourceAsStream("seed.json");
        if (in == null) in = new FileInputStream(System.getProperty("server.seed", "stubs/server/seed.json"));
        try (InputStream s = in) {
            return new String(s.readAllBytes(), UTF_8);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json;charset=utf-8";
        byte[] out;
        try {
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/")) multipart(body, "--" + ct.substring(ct.indexOf("boundary=") + 9), p, files);
            else if (ct == null || ct.contains("urlencoded")) form(new String(body, UTF_8), p);
            // the shop pages put /mainapp/v1 before paths that already follow base_url
            String path = ex.getRequestURI().getPath().replaceFirst("^(/mainapp/v\\d+)+", "");
            Object data = api.handle(ex.getRequestMethod(), path, p, files, ex.getRequestHeaders().getFirst("Authorization"));
            if (data instanceof Api.Raw) {
                type = ((Api.Raw) data).type;
                out = ((Api.Raw) data).body;
            } else {
                out = envelope(200, "OK", data);
            }
        } catch (Api.Fail f) {
            if (f.code == 404) status = 404;
            out = envelope(f.code, f.getMessage(), null);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            out = envelope(500, String.valueOf(e), null);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    private static byte[] envelope(int code, String msg, Object data) {
        JSONObject o = new JSONObject();
        o.put("code", code);
        o.put("msg", msg);
        if (data != null) o.put("data", data);
        return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect).getBytes(UTF_8);
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    /** multipart/form-data: text fields into p, file fields (those with a filename) into files. */
    private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        String all = new String(body, ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (head < 0 || name < 0 || name > head) continue;
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            byte[] value = part.substring(head + 4, Math.max(head + 4, part.length() - 2)).getBytes(ISO_8859_1);
            if (part.substring(0, head).contains("filename=")) files.put(key, value);
            else p.put(key, new String(value, UTF_8));
        }
    }
}
