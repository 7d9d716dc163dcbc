/*
 * Shows a list of chat messages in a RecyclerView as text, image or video rows, each in a sent and
 * a received form. getItemViewType derives one of six type codes from a message's type string and
 * sent flag. onCreateViewHolder maps each sent/received pair to one of three layouts and hands the
 * code to ChatViewHolder, which looks up only the views that layout needs. onBindViewHolder then
 * fills those views from the message at the same position. The message list is the caller's own
 * list, so changes to it show after the usual RecyclerView notify calls.
 */
package com.fenlanor.openui.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.openui.R;
import com.fenlanor.openui.beans.ChatMessages;
import com.fenlanor.openui.ui.services.FullScreenImageActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.ChatViewHolder> {

    // 定义消息类型常量
    private static final int TYPE_SENT_TEXT = 0;
    private static final int TYPE_RECEIVED_TEXT = 1;
    /**
     * Sent types are even and received types odd; each pair shares one layout in
     * onCreateViewHolder and one branch in onBindViewHolder, and differs only in the bubble
     * direction set by ChatViewHolder.
     */
    private static final int TYPE_SENT_IMAGE = 2;
    private static final int TYPE_RECEIVED_IMAGE = 3;
    private static final int TYPE_SENT_VIDEO = 4;
    private static final int TYPE_RECEIVED_VIDEO = 5;

    public ChatAdapter(List<ChatMessages> messages) {
        this.messages = messages;
    }
    /**
     * Kept as passed in, not copied; getItemCount and both position lookups read it directly.
     */
    private List<ChatMessages> messages;

    /**
     * Formats as 24-hour hours and minutes in the device's default time zone, so a timestamp of 0
     * shows "00:00" on a UTC device and "08:00" on a UTC+8 device; a new formatter is built on
     * each call.
     */
    private String formatTime(long timestamp) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return sdf.format(new Date(timestamp));
    }

    @Override
    public void onBindViewHolder(ChatAdapter.ChatViewHolder holder, int position) {
        ChatMessages message = messages.get(position);


        // 设置发送者名称
        String senderName = message.isSent() ? "我" : message.getSenderName();
        // Own messages always show the fixed label, so getSenderName() is only read for received
        // messages.
        holder.senderNameView.setText(senderName);

        // 设置时间
        holder.timeView.setText(formatTime(message.getTimestamp()));

        // 根据消息类型设置内容
        switch (holder.viewType) {
            // The switch uses the type stored in the holder, so it touches only the views that
            // holder's constructor looked up; the others stay null.
            case TYPE_SENT_TEXT:
            case TYPE_RECEIVED_TEXT:
                holder.messageTextView.setText(message.getContent());
                break;

            case TYPE_SENT_IMAGE:
            case TYPE_RECEIVED_IMAGE:
                try {
                    // A null path makes startsWith throw, which the catch below turns into the
                    // placeholder image.
                    String path = message.getMediaPath();
                    // 去掉多余的 "/raw/" 前缀
                    if (path.startsWith("/raw//")) {
                        // Cutting five characters keeps the second slash, so "/raw//storage/a.jpg"
                        // becomes the absolute path "/storage/a.jpg".
                        path = path.substring(5); // 移除 "/raw/"
                    }
                    File file = new File(path);
                    // Only an existing local file is handed to Glide; a missing one is logged and
                    // gets the placeholder at once.
                    if (file.exists()) {
                        Glide.with(holder.itemView.getContext())
                                .load(file)
                                .placeholder(R.drawable.wujil_icon)  // 加载时的占位图
                                .error(R.drawable.wujil_icon)       // 加载失败的显示图片
                                .into(holder.imageView);

                        // 添加点击查看大图功能
                        String finalPath = path;
                        // path may have been reassigned above, so the lambda captures the copy; a
                        // tap opens the full-screen viewer with that path in the "image_path"
                        // extra.
                        holder.imageView.setOnClickListener(v -> {
                            Intent intent = new Intent(holder.itemView.getContext(), FullScreenImageActivity.class);
                            intent.putExtra("image_path", finalPath);
                            holder.itemView.getContext().startActivity(intent);
                        });
                    } else {
                        LogUtil.e("ChatAdapter", "文件不存在: " + path);
                        holder.imageView.setImageResource(R.drawable.wujil_icon);
                    }
                } catch (Exception e) {
                    holder.imageView.setImageResource(R.drawable.wujil_icon);
                    LogUtil.e("ChatAdapter", "加载图片失败: " + e.getMessage() + " mediaPath=" + message.getMediaPath());
                }
                break;

            case TYPE_SENT_VIDEO:
            case TYPE_RECEIVED_VIDEO:
                // 视频暂用占位图和固定时长
                holder.videoView.setImageResource(R.drawable.menjing_jiazai_icon);
                holder.durationView.setText("00:30");
                break;
        }
    }

    @Override
    public ChatAdapter.ChatViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // 根据消息类型选择不同的布局
        switch (viewType) {
            case TYPE_SENT_IMAGE:
            case TYPE_RECEIVED_IMAGE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_chat_image, parent, false);
                break;

            case TYPE_SENT_VIDEO:
            case TYPE_RECEIVED_VIDEO:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_chat_video, parent, false);
                break;

            case TYPE_SENT_TEXT:
            case TYPE_RECEIVED_TEXT:
            // Any code that is not an image or video type, including unknown ones, gets the text
            // layout.
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_chat_message, parent, false);
                break;
        }

        return new ChatViewHolder(view, viewType);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    // 根据消息内容确定视图类型
    @Override
    public int getItemViewType(int position) {
        ChatMessages message = messages.get(position);

        // The comparison is exact and case-sensitive: only "image" and "video" select media rows,
        // and any other value, such as "Image" or "text", becomes a text row.
        if (message.getMessageType().equals("image")) {
            return message.isSent() ? TYPE_SENT_IMAGE : TYPE_RECEIVED_IMAGE;
        } else if (message.getMessageType().equals("video")) {
            return message.isSent() ? TYPE_SENT_VIDEO : TYPE_RECEIVED_VIDEO;
        } else {
            return message.isSent() ? TYPE_SENT_TEXT : TYPE_RECEIVED_TEXT;
        }
    }

    class ChatViewHolder extends RecyclerView.ViewHolder {

        TextView senderNameView;
        TextView timeView;
        TextView messageTextView;
        ImageView imageView;
        ImageView videoView;
        TextView durationView;
        LinearLayout bubbleLayout;
        /**
         * Set once in the constructor; RecyclerView reuses a holder only for items of the same
         * view type, so this stays in step with the bound message.
         */
        int viewType;

        public ChatViewHolder(View itemView,int viewType) {
            super(itemView);
            this.viewType=viewType;

            // These three views are looked up for every type, so each of the three layouts needs
            // the ids senderName, messageTime and messageBubble.
            senderNameView = itemView.findViewById(R.id.senderName);
            timeView = itemView.findViewById(R.id.messageTime);
            bubbleLayout = itemView.findViewById(R.id.messageBubble);

            // 根据视图类型找到相应的视图组件
            switch (viewType) {
                case TYPE_SENT_TEXT:
                case TYPE_RECEIVED_TEXT:
                    messageTextView = itemView.findViewById(R.id.messageText);
                    break;

                case TYPE_SENT_IMAGE:
                case TYPE_RECEIVED_IMAGE:
                    imageView = itemView.findViewById(R.id.imageContent);
                    break;

                case TYPE_SENT_VIDEO:
                case TYPE_RECEIVED_VIDEO:
                    videoView = itemView.findViewById(R.id.videoContent);
                    durationView = itemView.findViewById(R.id.videoDuration);
                    break;
            }

            // 根据发送状态调整气泡对齐
            if (viewType == TYPE_SENT_TEXT ||
                    viewType == TYPE_SENT_IMAGE ||
                    viewType == TYPE_SENT_VIDEO) {
                // RTL reverses the horizontal order of the bubble's children, mirroring the row
                // for sent messages; received rows are set to LTR explicitly.
                bubbleLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            } else {
                bubbleLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            }
        }
    }
}
