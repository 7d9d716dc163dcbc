/*
 * Stores each chat's message list as one JSON array string in the private "ChatHistory"
 * preferences file, under "chat_" plus the chat id, so chat "42" is kept under "chat_42".
 * saveHistory serialises with ChatMessages.toJson and loadHistory rebuilds with
 * ChatMessages.fromJson.
 */
package com.fenlanor.openui.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.beans.ChatMessages;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatHistoryManager {
    private static final String HISTORY_PREF_NAME = "ChatHistory";
    private static final String KEY_PREFIX = "chat_";

    public static List<ChatMessages> loadHistory(Context context, String chatId) {
        SharedPreferences prefs = context.getSharedPreferences(HISTORY_PREF_NAME, Context.MODE_PRIVATE);
        String key = KEY_PREFIX + chatId;
        String historyJson = prefs.getString(key,"");
        LogUtil.d("ChatHistoryManager", "尝试加载键名: " + key);

        List<ChatMessages> messages = new ArrayList<>();

        // A missing or empty entry gives an empty list, and so does text that is not a JSON array;
        // single entries that fail to parse are skipped and the rest kept.
        if (!TextUtils.isEmpty(historyJson)) {
            try {
                JSONArray jsonArray = new JSONArray(historyJson);
                LogUtil.d("ChatHistoryManager", "JSON数组长度: " + jsonArray.length());

                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject object = jsonArray.getJSONObject(i);
                        ChatMessages message = ChatMessages.fromJson(object);
                        messages.add(message);
                        LogUtil.d("ChatHistoryManager", "成功加载消息: " + message.toJson().toString());
                    } catch (Exception e) {
                        LogUtil.e("ChatHistoryManager", "解析单个消息失败: " + e);
                    }
                }
            } catch (Exception e) {
                LogUtil.e("ChatHistoryManager", "解析JSON失败: " + e);
            }
        }

        return messages;
    }

    public static void saveHistory(Context context, String chatId, List<ChatMessages> messages) {
        SharedPreferences prefs = context.getSharedPreferences(HISTORY_PREF_NAME, Context.MODE_PRIVATE);
        JSONArray jsonArray = new JSONArray();

        for (ChatMessages message : messages) {
            try {
                JSONObject messageJson = message.toJson();
                jsonArray.put(messageJson);
            } catch (JSONException e) {
                LogUtil.e("ChatHistoryManager", "添加聊天消息到JSON数组失败: " + e);
            }
        }

        // The whole stored array is replaced on each save, and messages whose toJson failed are
        // left out; apply() updates the in-memory preferences at once and writes to disk
        // asynchronously.
        prefs.edit().putString(KEY_PREFIX + chatId, jsonArray.toString()).apply();
    }
}
