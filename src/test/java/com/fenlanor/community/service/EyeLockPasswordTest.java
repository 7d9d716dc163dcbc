/*
 * Checks the iris lock flow across two screens. The entry screen keeps commit unclickable until
 * the input has six digits, then finishes and opens the show screen. That screen displays an
 * eight-digit code split across two four-digit fields, and the same code is its password extra.
 * The timer starts at 05:00 and reaches 00:00 after five minutes of looper time; a new six-digit
 * input then gives a different code and restarts the timer.
 */
package com.fenlanor.community.service;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.fenlanor.community.R;
import com.fenlanor.openui.ui.Screens;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Iris lock: 6+ digits give an 8-digit code valid for 5 minutes, which can be copied and made anew. */
public class EyeLockPasswordTest extends Screens {

    @Test
    public void codeIsShownCopiedAndRegenerated() {
        EyeLockPasswordActivity enter = start(EyeLockPasswordActivity.class);
        EditText input = enter.findViewById(R.id.eyelock_password_et);
        input.setText("12345");
        // Five digits leave commit unclickable.
        assertFalse("needs 6 digits", enter.findViewById(R.id.eyelock_password_commit).isClickable());
        input.setText("123456");
        enter.findViewById(R.id.eyelock_password_commit).performClick();
        assertTrue(enter.isFinishing());

        EyeLockPasswordShowActivity show = next(EyeLockPasswordShowActivity.class);
        String first = code(show);
        assertTrue(first, first.matches("\\d{8}"));
        assertEquals(first, show.getIntent().getStringExtra("password"));
        // 04:5x is also accepted because a few seconds may pass before the timer is read.
        assertTrue(text(show, R.id.eyelock_pwdshow_time).matches("05:00|04:5\\d"));
        show.findViewById(R.id.eyelock_passwordshow_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) show.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(first, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Advancing the main looper by five minutes runs the countdown to its end without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertEquals("00:00", text(show, R.id.eyelock_pwdshow_time));

        ((EditText) show.findViewById(R.id.eyelock_password_et)).setText("654321");
        show.findViewById(R.id.eyelock_password_commit).performClick();
        idle(10);
        assertTrue(code(show).matches("\\d{8}"));
        // The new input must give a different code, and the timer below starts again from five
        // minutes.
        assertNotEquals(first, code(show));
        assertTrue(text(show, R.id.eyelock_pwdshow_time).matches("05:00|04:5\\d"));
    }

    private static String code(EyeLockPasswordShowActivity show) {
        // The first field must hold four characters, so the two fields split the eight-digit code
        // four and four.
        assertEquals(4, text(show, R.id.eyelock_passwordshow_pwd1).length());
        return text(show, R.id.eyelock_passwordshow_pwd1) + text(show, R.id.eyelock_passwordshow_pwd2);
    }
}
