/*
 * Robolectric tests of the results screen opened by the menu's result button. Each test builds the
 * menu, stores verdicts through LSSpUtil2 under test titles, and only then opens the screen. The
 * screen lists names and verdicts on separate lines, and its button label and action depend on
 * whether every verdict passed, one failed, or none exist.
 */
package com.syrator;

import android.view.View;

import com.fenlanor.openui.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The results screen from the menu's result button: verdicts listed, and what its button offers. */
public class ResultTestActivityTest extends SelfTest {

    /**
     * Every case stores a non-verdict key beside the verdicts. This checks that the screen leaves
     * it out. noVerdictsAskToTestFirst depends on this, since it expects only the placeholder line
     * although this key is present.
     */
    private ResultTestActivity results(TestMainActivity menu) {
        LSSpUtil2.put(LSSpUtil2.SP_KEY_CAMERA_SIZE, "1280x720");  // a setting in the same file, not a verdict
        menu.findViewById(R.id.btn_aging_test).performClick();
        return next(ResultTestActivity.class);
    }

    private static String text(ResultTestActivity screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void allPassedOffersToRestartTheApp() {
        TestMainActivity menu = menu();
        LSSpUtil2.put("电池检测", "合格");
        LSSpUtil2.put("触摸", "合格");
        ResultTestActivity screen = results(menu);
        // There is one name line per stored verdict. Line order is not asserted here; the failure
        // case below shows why.
        assertEquals(2, text(screen, R.id.text_name).split("\n").length);
        assertEquals("合格\n合格\n", text(screen, R.id.text_reuslt));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.text_ok).getVisibility());
        assertEquals("重启App", text(screen, R.id.btn));  // its tap ends the process, not run here
    }

    @Test
    public void aFailureRestartsTheRunAtTouch() {
        TestMainActivity menu = menu();
        LSSpUtil2.put("电池检测", "合格");
        LSSpUtil2.put("触摸", "不合格");
        ResultTestActivity screen = results(menu);
        String names = text(screen, R.id.text_name), verdicts = text(screen, R.id.text_reuslt);
        // This picks the verdict line of the touch entry: index 0 if the names start with it,
        // otherwise 1. That way the check holds whichever order the two keys are listed in.
        assertEquals("不合格", verdicts.split("\n")[names.startsWith("触摸") ? 0 : 1]);
        assertEquals(View.GONE, screen.findViewById(R.id.text_ok).getVisibility());
        assertEquals("重新检测", text(screen, R.id.btn));
        // The tap must close the results screen and start the touch test. next() asserts that by
        // class.
        screen.findViewById(R.id.btn).performClick();
        assertTrue(screen.isFinishing());
        next(ScreenTouchTestActivity.class);
    }

    @Test
    public void noVerdictsAskToTestFirst() {
        ResultTestActivity screen = results(menu());
        assertEquals("暂无测试数据，请先检测", ShadowToast.getTextOfLatestToast());
        assertEquals("暂无测试数据\n", text(screen, R.id.text_name));
        assertEquals("去检测", text(screen, R.id.btn));
    }
}
