/*
 * Shows one gate unit taken from the launching intent, with its details and a chat with it.
 * Outgoing text, image and video-chunk messages are published through ZgMqttServer under the gate
 * GUID. Incoming messages arrive as EventBus events and are kept only when the sender matches that
 * GUID. All messages share one list that backs the ChatAdapter and is written to
 * ChatHistoryManager after each sent or received message. The list is reloaded from history 500 ms
 * after initView. Picking media follows the order permission check, then picker, then
 * onActivityResult, matched by request codes; deleting the unit goes through a confirm dialog and
 * a client call that closes the page on success.
 */
package com.fenlanor.openui.ui.services;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.beans.GateInfo;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mqttservice.paho.ZgMqttServer;
import com.fenlanor.openui.R;
import com.fenlanor.openui.adapter.ChatAdapter;
import com.fenlanor.openui.base.BaseActivity;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.base.ChatHistoryManager;
import com.fenlanor.openui.beans.ChatMessages;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.dialog.TitleMessageDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单元详情页面
 */
public class UnitDetailActivity extends BaseTitleActivity implements View.OnClickListener {
    private static final String TAG = UnitDetailActivity.class.getSimpleName();
    /**
     * Read from the "gate_info" intent extra in initView; its GUID is the key for every MQTT send,
     * for incoming-sender filtering and for the saved chat history.
     */
    private GateInfo gateInfo;

    private Button callButton;
    private TextView sendImageButton;
    private TextView sendVoiceButton;
    private TextView cctvButton;
    private RecyclerView chatRecyclerView;
    private EditText chatInput;
    private Button sendButton;
    private ChatAdapter chatAdapter;
    private String projectName;
    /**
     * Created lazily on the first showDeleteConfirm call and reused afterwards, so its text
     * reflects the gateInfo of that first call.
     */
    TitleMessageDialog deleteDialog;
    /**
     * The same list instance is handed to ChatAdapter, so every change is made on the main thread
     * and followed by an adapter notify call.
     */
    private List<ChatMessages> messages = new ArrayList<>();

    /**
     * Applied only by addMessage, which drops the oldest entry first. With 100 entries, one more
     * add removes index 0 and the size stays 100.
     */
    private static final int MAX_MESSAGES = 100;

    private void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // Request code 1002 is matched in onActivityResult, which passes the picked Uri to
        // sendImageMessage.
        startActivityForResult(intent, 1002);
    }
    private void openVideoPicker() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("video/*");
        startActivityForResult(intent, 1004); // 请求码1004用于视频选择
    }

    /**
     * 保存当前会话的聊天记录
     */
    private void saveChatHistory() {
        // 使用异步方式避免阻塞UI线程
        List<ChatMessages> snapshot = new ArrayList<>(messages);
        new Thread(() -> {
            try {
                LogUtil.d(TAG, "开始保存聊天记录，数量: " + snapshot.size());
                if (!snapshot.isEmpty()) {
                    for (ChatMessages message : snapshot) {
                        LogUtil.d(TAG, "保存的消息: " + message.getContent());
                    }
                }
                // Runs on a worker thread and reads a copy of the list taken on the calling
                // thread. Failures are only logged.
                ChatHistoryManager.saveHistory(this, gateInfo.getGate_guid(), snapshot);
                LogUtil.d(TAG, "聊天记录保存完成");
            } catch (Exception e) {
                LogUtil.e(TAG, "保存聊天记录失败" + e);
            }
        }).start();
    }

    /**
     * 发送图片消息
     */
    private void sendImageMessage(Uri imageUri) {
        // Runs on the main thread when called from onActivityResult. It decodes the full bitmap,
        // re-encodes it as JPEG at quality 70 and sends the Base64 text as the raw payload, not
        // wrapped in JSON as text messages are. Any exception, including one from decoding, is
        // only logged, and in that case the message is never added.
        try {
            // 压缩图片
            Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            originalBitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream); // 压缩到70%质量

            byte[] imageBytes = outputStream.toByteArray();
            String base64Image = Base64.encodeToString(imageBytes, Base64.DEFAULT);

            // 创建消息
            ChatMessages message = new ChatMessages(
                    ZghlMClient.getInstance().getUserPhone(),
                    ZghlMClient.getInstance().getUserNickName(),
                    "[图片]",
                    System.currentTimeMillis(),
                    true,
                    "image");

            // 设置图片路径
            String imagePath = getFilePathFromUri(imageUri);
            // Falls back to the Uri's own path when MediaStore returns no DATA value for it.
            message.setMediaPath(imagePath != null ? imagePath : imageUri.getPath());
            // 添加到列表
            addMessage(message);
            // 保存聊天记录
            saveChatHistory();
            // 通过MQTT发送
            ZgMqttServer.getInstance()
                    .sendMessage(gateInfo.getGate_guid(), message.getSenderId(), "msg_img", base64Image);

        } catch (Exception e) {
            LogUtil.e(TAG, "图片发送失败" + e);
        }
    }

    /**
     * 发送文本消息
     */
    private void sendTextMessage(String content) {
        // The message is added locally before publishing, so it stays in the list and is saved
        // even when the send throws. The payload is a JSON object with sender, content, timestamp
        // and type, published on the "msg_txt" topic.
        ChatMessages message = new ChatMessages(
                ZghlMClient.getInstance().getUserPhone(),
                ZghlMClient.getInstance().getUserNickName(),
                content,
                System.currentTimeMillis(),
                true,
                "text");

        // 添加到消息列表
        addMessage(message);

        // 通过MQTT发送消息
        try {
            JSONObject json = new JSONObject();
            json.put("sender", message.getSenderId());
            json.put("content", content);
            json.put("timestamp", message.getTimestamp());
            json.put("type", "text");

            String topic = "msg_txt";
            ZgMqttServer.getInstance()
                    .sendMessage(gateInfo.getGate_guid(), message.getSenderId(), topic, json.toString());
        } catch (Exception e) {
            LogUtil.e(TAG, "消息发送失败" + e);
            showToast("消息发送失败");
        }

        // 保存聊天记录
        saveChatHistory();
    }

    /**
     * Keeps reading until the buffer is full or read returns 0 or -1, and returns the bytes
     * filled; 0 means end of stream. For a 2.5 MB file and a 1 MB buffer it returns 1048576,
     * 1048576, 524288, then 0.
     */
    private int readChunk(InputStream in, byte[] buffer) throws IOException {
        int filled = 0;
        int n;
        while (filled < buffer.length && (n = in.read(buffer, filled, buffer.length - filled)) > 0) {
            filled += n;
        }
        return filled;
    }

    /**
     * Does all file reading and publishing on a new thread. A Uri with no MediaStore path raises
     * an IOException, which is logged, and no chat entry is added. Each chunk is Base64-encoded
     * and published as its own "msg_video" message in read order.
     */
    private void sendVideoMessage(Uri videoUri) {
        new Thread(() -> {
            try {
                // 将 Uri 转换为文件路径
                String filePath = getFilePathFromUri(videoUri);
                if (filePath == null) {
                    throw new IOException("无法获取视频路径");
                }

                // 创建 File 对象
                File videoFile = new File(filePath);

                // 检查 Android 版本，Files API 需要 API 26
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // 使用 Java NIO Files API 读取文件
                    try (InputStream in = Files.newInputStream(videoFile.toPath())) {
                        int chunkSize = 1024 * 1024; // 每个分片 1MB
                        byte[] buffer = new byte[chunkSize];
                        int filled;

                        // 分片发送
                        while ((filled = readChunk(in, buffer)) > 0) {
                            // Trims the copy to the bytes actually read, so a short last chunk
                            // does not carry stale bytes left in the buffer from the previous
                            // chunk.
                            byte[] chunk = Arrays.copyOf(buffer, filled);
                            String base64Chunk = Base64.encodeToString(chunk, Base64.DEFAULT);

                            // 使用 MQTT 发送 Base64 编码的分片
                            String topic = "msg_video";
                            String messagePayload = base64Chunk; // 将分片数据作为消息负载
                            String senderId = ZghlMClient.getInstance().getUserPhone();

                            // 发送消息
                            ZgMqttServer.getInstance()
                                    .sendMessage(gateInfo.getGate_guid(), senderId, topic, messagePayload);
                        }
                    }

                    // 通知用户视频已发送
                    runOnUiThread(() -> Toast.makeText(UnitDetailActivity.this, "视频已发送", Toast.LENGTH_SHORT).show());
                }

                // 创建消息对象并添加到消息列表中
                ChatMessages message = new ChatMessages(
                        ZghlMClient.getInstance().getUserPhone(),
                        ZghlMClient.getInstance().getUserNickName(),
                        "[视频]",
                        System.currentTimeMillis(),
                        true,
                        "video");

                // 设置视频的路径
                message.setMediaPath(filePath);
                // The list and adapter belong to the main thread. Inside this runnable addMessage
                // runs directly, so the following history snapshot includes the video entry.
                runOnUiThread(() -> {
                    addMessage(message);
                    // 保存聊天记录
                    saveChatHistory();
                });
            } catch (Exception e) {
                LogUtil.e(TAG, "视频消息处理失败" + e);
            }
        }).start();
    }

    /**
     * 显示删除按钮
     */
    private void showDeleteAction(boolean show) {
        // true puts a title-bar icon that opens the delete confirmation; false swaps in a
        // transparent drawable with a listener that does nothing.
        if (show) {
            setRightIconAndClick("", R.drawable.doorroom_2_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteConfirm(gateInfo);
                }
            });
        } else {
            setRightIconAndClick("", R.color.transparent, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * 删除确认弹窗
     */
    private void showDeleteConfirm(GateInfo gateInfo) {
        // The dialog text lists the project, location, gate name, GUID and both versions.
        // Confirming dismisses the dialog before deleteGate starts the request.
        if (deleteDialog == null) {
            deleteDialog = new TitleMessageDialog(this);

            deleteDialog.setConfirmText(getStringByID(R.string.determinedelte));
            deleteDialog.setTitleAndMessage(getStringByID(R.string.msg),
                    gateInfo.getProject_name()+ "\n"
                            + gateInfo.getBuilding_name() + " - "+gateInfo.getRoom_name() + "\n"
                            +gateInfo.getGate_name() + "\n"
                            + gateInfo.getGate_guid() + "\n"
                            + gateInfo.getGate_app_ver() + "\n"
                            + gateInfo.getGate_system_ver() + "\n\n"
                            + getStringByID(R.string.determinedelte_desc));
            deleteDialog.setCallback(new TitleMessageDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    deleteDialog.dismissSafely();
                    deleteGate(gateInfo);
                }
            });
        }
        deleteDialog.showDialog();
    }

    /**
     * Null messages are ignored. The work is posted to the main thread so it can be called from
     * worker threads. The message is marked read after insertion, and failures are only logged.
     */
    private void addMessage(ChatMessages message) {
        if (message == null) return;
        runOnUiThread(() -> {
            try {
                // 检查消息数量限制
                if (messages.size() >= MAX_MESSAGES) {
                    messages.remove(0);
                }
                messages.add(message);
                chatAdapter.notifyItemInserted(messages.size() - 1);
                chatRecyclerView.smoothScrollToPosition(messages.size() - 1);

                message.setRead(true); // 标记为已读
            } catch (Exception e) {
                LogUtil.e(TAG, "添加消息失败" + e);
            }
        });
    }

    // 显示欢迎消息
    private void showWelcomeMessage() {
        // Uses the "system" sender and type with isSelf false. Called from inside the history
        // loader's main-thread runnable, it runs at once and adds after the clear. It is not
        // saved, so it shows again on each open until real history exists.
        runOnUiThread(() -> {
            ChatMessages welcomeMsg = new ChatMessages(
                    "system",
                    "系统",
                    "欢迎使用设备聊天功能 (" + gateInfo.getGate_name() + ")",
                    System.currentTimeMillis(),
                    false,
                    "system");
            messages.add(welcomeMsg);
            chatAdapter.notifyItemInserted(messages.size() - 1);
            LogUtil.d(TAG, "已添加欢迎消息，当前消息数量: " + messages.size());
        });
    }

    /**
     * Without the read permission, asks for it with code 1001, and onRequestPermissionsResult
     * opens the picker once it is granted. With the permission, opens the picker directly.
     */
    private void pickImageWithPermission() {
        // 检查权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    1001);
        } else {
            openImagePicker();
        }
    }

    /**
     * Same flow as image picking, using code 1003 for the permission and 1004 for the picker.
     */
    private void pickVideoWithPermission() {
        // 检查权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    1003); // 请求码1003用于视频选择
        } else {
            openVideoPicker(); // 打开视频选择器
        }
    }

    /**
     * 删除设备
     */
    private void deleteGate(GateInfo gateInfo) {
        // The loading dialog stays up until a callback arrives. onError also dismisses the confirm
        // dialog and shows the server message, while onSuccess shows a toast and closes the page.
        LoadingDialog.show(this);
        ZghlMClient.getInstance().deleteUnit(gateInfo.getUid(), new ZghlStateListener() {
            @Override
            public void onError(int code, String errMsg) {
                deleteDialog.dismissSafely();
                LoadingDialog.dismissInstance();
                showToast(errMsg);
            }

            @Override
            public void onSuccess(int code, String response) {
                LoadingDialog.dismissInstance();
                showToast(getStringByID(R.string.deletesucc));
                finish();
            }
        });
    }

    /**
     * 从 Uri 获取文件路径
     */
    private String getFilePathFromUri(Uri uri) {
        // Queries the MediaStore DATA column, which is also used for image Uris here. It returns
        // null when the query gives no cursor or no rows.
        String filePath = null;
        String[] projection = {MediaStore.Video.Media.DATA};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            filePath = cursor.getString(columnIndex);
            cursor.close();
        }
        return filePath;
    }

    /**
     * Fills the detail labels and wires the media buttons: the voice button opens the video
     * picker, the CCTV button calls startCall(1) and the call button calls startCall(0).
     */
    private void bindGateInfo(GateInfo gateInfo, String projectName) {
        // 初始化界面
        TextView tvProject = findViewById(R.id.tv_project);
        TextView tvBuilding = findViewById(R.id.tv_building);
        TextView tvGateName = findViewById(R.id.tv_gate_name);
        TextView tvGateGuid = findViewById(R.id.tv_gate_guid);
        TextView tvAppVer = findViewById(R.id.tv_app_version);
        TextView tvSystemVer = findViewById(R.id.tv_system_version);
        ImageView ivStatus = findViewById(R.id.iv_status);

        tvProject.setText("项目: " + projectName);
        tvBuilding.setText("位置: " + gateInfo.getBuilding_name()+" - "+gateInfo.getRoom_name());
        tvGateName.setText("设备名称: " +gateInfo.getGate_name());
        tvGateGuid.setText("设备ID: " + gateInfo.getGate_guid());
        tvAppVer.setText("应用版本: " +gateInfo.getGate_app_ver());
        tvSystemVer.setText("系统版本: " +gateInfo.getGate_system_ver());
        String online = gateInfo.getGate_online();
        // Only the exact string "Y" shows the online icon; any other value shows the offline one.
        ivStatus.setImageResource(online.equals("Y") ? R.drawable.select_select_1_icon : R.drawable.select_select_0_icon_);

        sendImageButton = findViewById(R.id.tv_sendimg);
        sendImageButton.setOnClickListener(v -> {
            pickImageWithPermission();
        });

        sendVoiceButton = findViewById(R.id.tv_sendvoice);
        sendVoiceButton.setOnClickListener(v -> {
            pickVideoWithPermission();
        });

        cctvButton = findViewById(R.id.tv_cctv);
        cctvButton.setOnClickListener(v -> {
            startCall(1);
        });

        callButton = findViewById(R.id.btn_call);
        callButton.setOnClickListener(v -> {
            startCall(0);
        });
    }

    /**
     * 开始通话
     * @param callType 通话类型（监控按钮为1，呼叫按钮为0）
     */
    private void startCall(int callType) {

    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_service_unit_detail);
        setTitleText(getStringByID(R.string.ver_unit));
        // Shows the delete icon as soon as the layout is set.
        showDeleteAction(true);
    }

    @Override
    public void initView() {
        gateInfo = (GateInfo) getIntent().getSerializableExtra("gate_info");
        projectName = getIntent().getStringExtra("project_name");

        // Calling toString here means a launch without the "gate_info" extra fails at this point
        // rather than later.
        LogUtil.d(TAG, "GateInfo: " + gateInfo.toString());

        setTitleText(gateInfo.getBuilding_name()+"-"+gateInfo.getRoom_name()+" : "+ gateInfo.getGate_name());
        bindGateInfo(gateInfo, projectName);

        // 初始化视图
        chatRecyclerView = findViewById(R.id.chatRecyclerView);
        chatInput = findViewById(R.id.chatInput);
        sendButton = findViewById(R.id.btn_send);

        // 设置RecyclerView
        chatAdapter = new ChatAdapter(messages);
        // The subclass only adds a log of the child count after each layout pass; layout itself is
        // unchanged.
        chatRecyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                LogUtil.d(TAG, "RecyclerView布局完成，子视图数量: " + getChildCount());
            }
        });
        chatRecyclerView.setAdapter(chatAdapter);

        // 发送消息按钮
        sendButton.setOnClickListener(v -> {
            // Input is trimmed, blank input sends nothing, and the field is cleared only after a
            // send.
            String content = chatInput.getText().toString().trim();
            if (!content.isEmpty()) {
                sendTextMessage(content);
                chatInput.setText("");
            }
        });

        // 延迟加载聊天记录
        new Handler().postDelayed(() -> {
            List<ChatMessages> loadedMessages = ChatHistoryManager.loadHistory(this, gateInfo.getGate_guid());
            runOnUiThread(() -> {
                messages.clear();
                if (!loadedMessages.isEmpty()) {
                    messages.addAll(loadedMessages);
                } else {
                    // 显示欢迎消息
                    showWelcomeMessage();
                }
                chatAdapter.notifyDataSetChanged();
                LogUtil.d(TAG, "最终消息数量: " + messages.size());
            });
        }, 500); // 延迟500ms
    }

    @Override
    public void initData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and results without data are ignored. Code 1002 routes to the image
        // sender and 1004 to the video sender.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == 1002) {
                sendImageMessage(data.getData());
            }
            else if (requestCode == 1004) { // 处理视频选择请求
                sendVideoMessage(data.getData()); // 调用发送视频消息的方法
            }
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public boolean hasEventBus() {
        return true;
    }

    /**
     * A unit's message (70001 from the home's MQTT listener, {sender, content, timestamp, type}):
     * one from this unit is added to the chat and its history.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean bus) {
        // Events with any other code are ignored, and the data is cast to a JSON string. A missing
        // content key throws JSONException, which is only logged. Timestamp defaults to now, type
        // defaults to "text", and the display name is the gate name, not the sender field.
        if (bus.getCode() != 70001) {
            return;
        }
        try {
            JSONObject json = new JSONObject((String) bus.getData());
            // Messages from other gates on the same event bus are dropped here.
            if (gateInfo.getGate_guid().equals(json.optString("sender"))) {
                addMessage(new ChatMessages(json.getString("sender"), gateInfo.getGate_name(), json.getString("content"),
                        json.optLong("timestamp", System.currentTimeMillis()), false, json.optString("type", "text")));
                saveChatHistory();
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "消息解析失败" + e);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the page, and the method returns false for every key.
        if(KeyEvent.KEYCODE_BACK == keyCode){
            finish();
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked. An empty result array, as with an interrupted
        // request, opens nothing.
        if (requestCode == 1001 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImagePicker();
            }
        } else if (requestCode == 1003 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openVideoPicker();
            }
        }
    }
}
