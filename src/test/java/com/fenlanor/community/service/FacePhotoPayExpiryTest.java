/*
 * Starts the server with the first project's face configuration given an expiry thirty days ahead,
 * then checks the face screen as for a running subscription. It shows the end date as yyyy-MM-dd,
 * hides the charge modes, shows the add-photo section once loaded, and shows no photo info.
 * Renewal reopens the mode dialog, which is dismissed before continuing. Adding a photo is tapped
 * once before and once after the camera permission is granted, and only then leads to
 * UpdateFaceCameraActivity while the face screen finishes.
 */
package com.fenlanor.community.service;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import com.fenlanor.community.R;
import com.fenlanor.openui.ui.Screens;
import com.fenlanor.openui.ui.main.UpdateFaceCameraActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Face opening with a running subscription: its end date, no photo yet, renewal by the same modes. */
public class FacePhotoPayExpiryTest extends Screens {
    static final long EXPIRES = System.currentTimeMillis() / 1000 + 30 * 86400;

    /** Hides Screens.startServer: the server starts with the changed seed. */
    @BeforeClass
    public static void startServer() {
        // The lambda edits the seed JSON before the server starts, so only this project's
        // expire_time differs from the shared seed.
        startServer(seed -> seed.getJSONArray("projects").getJSONObject(0)
                .getJSONObject("face_config").put("expire_time", EXPIRES));
    }

    @Test
    public void endDateShownAndPhotoAsked() {
        signIn();
        FacePhotoPayActivity face = start(FacePhotoPayActivity.class);
        assertEquals("到期时间： " + new SimpleDateFormat("yyyy-MM-dd").format(new Date(EXPIRES * 1000)), text(face, R.id.tv_expiry_time));
        assertEquals(View.GONE, face.findViewById(R.id.layout_pay_type).getVisibility());
        // Awaited rather than asserted at once, because the add-photo section becomes visible only
        // after the screen has loaded its data.
        await(() -> face.findViewById(R.id.layout_add_photo).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, face.findViewById(R.id.layout_face_photo_info).getVisibility());

        face.findViewById(R.id.tv_renewal).performClick();
        assertEquals("人脸开门一年", ((TextView) inDialog(R.id.tv_btn)).getText().toString());
        // The renewal dialog must be closed, or the taps below would not reach the face screen.
        ShadowDialog.getLatestDialog().dismiss();

        // This first tap comes before CAMERA is granted; only the second tap, after the grant, is
        // expected to produce the camera screen's intent.
        face.findViewById(R.id.tv_add_photo).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        face.findViewById(R.id.tv_add_photo).performClick();
        assertEquals(-1, nextIntent(UpdateFaceCameraActivity.class).getIntExtra("cameratype", 0));
        assertTrue(face.isFinishing());
    }
}
