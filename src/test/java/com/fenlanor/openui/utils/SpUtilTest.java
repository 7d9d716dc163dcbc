/*
 * Stores values of several types under keys and reads each back through a get whose default fixes
 * the returned type. A key never put returns its default, and clear removes every stored key, so
 * reads fall back to their defaults again.
 */
package com.fenlanor.openui.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SpUtilTest {

    /** Settings keep the type they were put with and are read back by the default's type; clear forgets them all. */
    @Test
    public void valuesComeBackByTheTypeOfTheDefault() {
        SpUtil.put("sp_islogin", true);
        SpUtil.put("wx_oauth_expires", 1740787200000L);
        SpUtil.put("key_all_new", "[{\"guid\":\"GATE0001\"}]");
        SpUtil.put("count", 3);
        SpUtil.put("ratio", 0.5f);
        assertEquals(true, SpUtil.get("sp_islogin", false));
        // The 0L default makes the read come back as a long, matching the millisecond value that
        // was put as a long.
        assertEquals(1740787200000L, SpUtil.get("wx_oauth_expires", 0L));
        assertEquals("[{\"guid\":\"GATE0001\"}]", SpUtil.get("key_all_new", ""));
        assertEquals(3, SpUtil.get("count", 0));
        assertEquals(0.5f, SpUtil.get("ratio", 0f));
        assertEquals(true, SpUtil.get("sp_first_launch_qr", true));

        SpUtil.clear();
        assertEquals(false, SpUtil.get("sp_islogin", false));
        assertEquals("", SpUtil.get("key_all_new", ""));
    }
}
