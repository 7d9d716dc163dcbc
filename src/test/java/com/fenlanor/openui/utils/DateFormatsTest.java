/*
 * Checks the date helpers that turn epoch-second strings into day and day-time text and turn a
 * picked day back into seconds. The default zone is forced to Asia/Shanghai so the expected text
 * is fixed, and the previous zone is saved first and put back after the class.
 */
package com.fenlanor.openui.utils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

/** Server times (epoch seconds) shown on the key, authorisation and lock screens, and dates picked there sent back. */
public class DateFormatsTest {
    /**
     * Default zone in force before the class ran; it is restored afterwards so later test classes
     * see the usual zone.
     */
    private static TimeZone zone;

    @BeforeClass
    public static void inChina() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @AfterClass
    public static void back() {
        TimeZone.setDefault(zone);
    }

    /** As AuthManage shows ur_expired and AuthManageEdit sends the picked day: seconds to day and back. */
    @Test
    public void secondsShowAsDayAndTimeAndPickedDayGoesBackToSeconds() {
        assertEquals("2025-03-01", DateFormatUtils.formatDate("1740787200"));
        // The instant is midnight UTC, hence 08:00 at UTC+8. Note that formatTime takes
        // milliseconds, unlike formatDay, which takes seconds.
        assertEquals("2025-03-01 08:00", DateFormatUtils.formatDateTime("1740787200"));
        assertEquals("2025-03-01", DateFormatUtils.formatDay(1740787200L));
        assertEquals("08:00", DateFormatUtils.formatTime(1740787200000L));
        assertEquals("", DateFormatUtils.formatDate(""));
        // The day goes back as Shanghai midnight, 8 × 3600 s before the input: 1740787200 − 28800
        // = 1740758400.
        assertEquals("1740758400", DateUtils.dateToTimestamp(DateFormatUtils.formatDate("1740787200"), "yyyy-MM-dd"));
        // A day string that does not parse, such as the unpicked placeholder, yields "0" rather
        // than an error.
        assertEquals("0", DateUtils.dateToTimestamp("请选择", "yyyy-MM-dd"));
    }

    /** The stored lock version goes to the lock SDK as its JSON; a version already in another form is kept. */
    @Test
    public void lockVersionBecomesTheJsonTheLockTakes() {
        assertEquals("{\"protocolType\":5,\"protocolVersion\":3,\"scene\":2,\"groupId\":1,\"orgId\":1}",
                DateFormatUtils.formatVersion("5.3.2.1.1"));
        assertEquals("{\"protocolType\":5}", DateFormatUtils.formatVersion("{\"protocolType\":5}"));
    }
}
