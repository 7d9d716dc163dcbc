package com.fenlanor.community.home;

import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlanor.community.R;
import com.fenlanor.community.mine.ZGSettingActivity;
import com.fenlanor.openui.ui.Screens;
import com.fenlanor.openui.ui.key.ApplyDoorKeyActivity;
import com.fenlanor.openui.ui.main.ADRewardActivity;
import com.fenlanor.openui.ui.main.TaokeActivity;
import com.fenlanor.openui.ui.mine.FeedbackActivity;
import com.fenlanor.openui.ui.mine.MineMessageActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import static com.fenlanor.community.home.ZGServiceFragmentTest.item;
import static com.fenlanor.community.home.ZGServiceFragmentTest.names;
import static org.junit.Assert.assertEquals;

/** The "mine" tab's menu: fixed entries in order, each opening its screen. */
public class ZGMineFragmentTest extends Screens {

    @Test
    public void menuEntriesOpenTheirScreens() {
        signIn();
        ZGHomeActivity home = start(ZGHomeActivity.class);
        RadioGroup tabs = tabs(home);
        tabs.check(tabs.getChildAt(2).getId());
        idle(10);
        RecyclerView menu = home.getSupportFragmentManager().findFragmentByTag("fragment_2").getView().findViewById(R.id.recy_mine);
        List<String> names = names(menu);
        assertEquals("[申请添加, 人脸信息, 推客分享, 免广告, 意见反馈, 设置]", names.toString());
        List<Class<?>> opens = Arrays.asList(ApplyDoorKeyActivity.class, MineMessageActivity.class, TaokeActivity.class,
                ADRewardActivity.class, FeedbackActivity.class, ZGSettingActivity.class);
        for (int i = 0; i < names.size(); i++) {
            item(menu, names.get(i)).performClick();
            nextIntent((Class) opens.get(i));
        }
    }
}
