/*
 * Binds ChatAdapter rows by hand inside a bare FragmentActivity, without a RecyclerView. The
 * adapter is given three messages: the user's own text, a received text, and the user's own
 * picture. The test checks the sender label on each text row, and that tapping the picture starts
 * FullScreenImageActivity with the image file path.
 */
package com.fenlanor.openui.adapter;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlanor.openui.R;
import com.fenlanor.openui.beans.ChatMessages;
import com.fenlanor.openui.ui.services.FullScreenImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatAdapterTest {

    /**
     * Repeats what a RecyclerView would do: create a holder for the position's view type, then
     * bind it. The cast is needed because onBindViewHolder takes ChatAdapter.ChatViewHolder.
     */
    private static RecyclerView.ViewHolder bind(ChatAdapter adapter, FrameLayout parent, int position) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder((ChatAdapter.ChatViewHolder) holder, position);
        return holder;
    }

    /** The unit chat: own text is signed "我", a received one by its sender; a sent picture opens full screen from its file. */
    @Test
    public void rowsShowTheirSenderAndAPictureOpensFullScreen() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A real temporary file, so the image row has an existing path to work with.
        File photo = File.createTempFile("chat", ".jpg");
        ChatMessages mine = new ChatMessages("13800000001", "张三", "开门了吗", 0, true, ChatMessages.TYPE_TEXT);
        ChatMessages theirs = new ChatMessages("GATE0001", "室内机", "已开", 0, false, ChatMessages.TYPE_TEXT);
        ChatMessages picture = new ChatMessages("13800000001", "张三", "[图片]", 0, true, ChatMessages.TYPE_IMAGE);
        picture.setMediaPath("/raw/" + photo.getPath());
        ChatAdapter adapter = new ChatAdapter(Arrays.asList(mine, theirs, picture));
        FrameLayout parent = new FrameLayout(activity);

        RecyclerView.ViewHolder row = bind(adapter, parent, 0);
        // The own-message flag shows "我" instead of the sender name 张三.
        assertEquals("我", ((TextView) row.itemView.findViewById(R.id.senderName)).getText().toString());
        assertEquals("开门了吗", ((TextView) row.itemView.findViewById(R.id.messageText)).getText().toString());
        row = bind(adapter, parent, 1);
        assertEquals("室内机", ((TextView) row.itemView.findViewById(R.id.senderName)).getText().toString());

        bind(adapter, parent, 2).itemView.findViewById(R.id.imageContent).performClick();
        Intent full = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), full.getComponent().getClassName());
        assertEquals(photo.getPath(), full.getStringExtra("image_path"));
    }
}
