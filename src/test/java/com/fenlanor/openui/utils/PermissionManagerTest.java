/*
 * Drives the permission helper's singleton on a Robolectric activity and records which callback
 * fires in a shared string. A request for what is already granted calls back at once without
 * asking the system. Otherwise denyPrompt answers the system prompt, and what follows depends on
 * whether the platform would show a rationale. If it would, a toast explains the denial. If not,
 * the denial counts as permanent and a dialog leads to the app settings. Call permissions are
 * checked separately through their own listing dialog.
 */
package com.fenlanor.openui.utils;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlanor.openui.R;
import com.fenlanor.openui.ui.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shared permission requests of the screens: go on when granted, explain a denial, lead to the settings when denied for good. */
@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {
    private FragmentActivity activity;
    /**
     * Collects callback names in order, so "granteddenied" proves one grant and then one denial
     * across two requests in the same test.
     */
    private final StringBuilder outcome = new StringBuilder();
    private final PermissionManager.PermissionCallback callback = new PermissionManager.PermissionCallback() {
        @Override
        public void onGranted() {
            outcome.append("granted");
        }

        @Override
        public void onDenied() {
            outcome.append("denied");
        }
    };

    @Before
    public void setUp() {
        // A fresh, started activity per test, so each test's requested permissions and started
        // intents begin empty.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /** Answers the system's permission prompt for the last request with denial of all it asked. */
    private void denyPrompt() {
        // Reads the request the helper last made through the shadow; it holds the request code and
        // permission list that must be echoed back.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // Delivers the denial the way the system would, through the activity's result callback, so
        // the helper's own result handling runs.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        Screens.idle(10);
    }

    @Test
    public void grantedCameraGoesOnAndAPlainDenialIsExplained() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        PermissionManager.getInstance().requestCameraPermission(activity, callback);
        assertEquals("granted", outcome.toString());
        assertNull("nothing is asked", shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity.getApplication()).denyPermissions(CAMERA);
        // A true rationale flag marks an ordinary, not permanent, denial, so after the prompt only
        // a toast follows and no dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        PermissionManager.getInstance().requestCameraPermission(activity, callback);
        denyPrompt();
        assertEquals("granteddenied", outcome.toString());
        assertEquals(activity.getString(R.string.permission_ondenied_cant_do_next), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void cameraDeniedForGoodLeadsToTheAppSettings() {
        // Nothing is granted and no rationale flag is set, so after the denial the rationale check
        // is false and the helper treats the camera as denied for good.
        PermissionManager.getInstance().requestCameraPermission(activity, callback);
        denyPrompt();
        assertEquals("denied", outcome.toString());
        // The dialog appears some time after the result is handled, so the test waits until it is
        // showing before reading it.
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_dialog_hint_camera),
                ((TextView) dialog.findViewById(R.id.tv_permission_hint)).getText().toString());
        // The dialog's button both dismisses it and starts the system app-details screen for a
        // result, with CAMERA_PHOTO_REQUEST as the request code.
        dialog.findViewById(R.id.bt_dialog_camera).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(PermissionManager.CAMERA_PHOTO_REQUEST, settings.requestCode);
    }

    /** Calls from the service tab: a denial lists phone, record and camera with their state; cancel leaves the screen. */
    @Test
    public void callPermissionsDeniedShowEachOnesState() {
        shadowOf(activity.getApplication()).grantPermissions(CALL_PHONE);
        // With phone already granted, only the missing permissions are asked for, in the order
        // record, then camera.
        PermissionManager.getInstance().requestCallPermissions(activity);
        assertEquals(java.util.Arrays.asList(RECORD_AUDIO, CAMERA),
                java.util.Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        denyPrompt();
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.recy_permisson);
        // A dialog RecyclerView that has not been measured and laid out has no child rows, so the
        // test sizes it by hand before reading them.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        StringBuilder states = new StringBuilder();
        for (int i = 0; i < rows.getChildCount(); i++) {
            states.append(((TextView) rows.getChildAt(i).findViewById(R.id.text_is_open)).getText()).append(' ');
        }
        String open = activity.getString(R.string.system_noifi_state_open), closed = activity.getString(R.string.system_noifi_state_close);
        // Rows follow the order phone, record, camera; only phone is granted, so the states read
        // open, closed, closed.
        assertEquals(open + " " + closed + " " + closed + " ", states.toString());
        // Cancelling the dialog finishes the whole screen, not only the dialog.
        dialog.findViewById(R.id.img_cancal).performClick();
        assertTrue(activity.isFinishing());
    }
}
