package com.fenlanor.community;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenlanor.bluetoothlock.ApiConfig;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.openui.ui.Screens;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/** Data the community tests need beyond the seed. */
public final class Given {
    private Given() {
    }

    /** A Bluetooth lock of the signed-in user, posted as the add-lock screen posts it. */
    public static void lock(String name, String mac) {
        Map<String, String> lock = new HashMap<>();
        lock.put("lock_name", name);
        lock.put("lock_mac", mac);
        lock.put("lock_key", "key");
        lock.put("aes_key_str", "aes");
        lock.put("lock_admin_pwd", "admin");
        lock.put("lock_version", "5.3.2.1.1");
        Screens.call(l -> ZghlMClient.getInstance().okGoPOST(lock, ApiConfig.getLocksUrl(), l));
    }

    /** Path of a changed copy of the server's seed, for the setting server.seed. */
    public static String seed(Consumer<JSONObject> change) throws IOException {
        JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8"));
        change.accept(seed);
        File copy = File.createTempFile("seed", ".json");
        copy.deleteOnExit();
        Files.write(copy.toPath(), seed.toJSONString().getBytes("UTF-8"));
        return copy.getPath();
    }
}
