/*
 * Tests of the account and settings screens. Each test starts its activity directly rather than
 * walking there from the home, then acts through clicks and dialogs. It checks toasts,
 * preferences, the client singleton and the intents started next. Tests that need the server sign
 * in first; those that only look at checks made on the device, or at permission and NFC state, do
 * not.
 */
package com.fenlanor.openui.ui.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.fenlanor.community.home.ZGHomeActivity;
import com.fenlanor.community.home.ZGLoginActivity;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.openui.R;
import com.fenlanor.openui.ui.Screens;
import com.fenlanor.openui.utils.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineScreensTest extends Screens {

    /** Feedback: the text is sent to the server; success closes the screen. */
    @Test
    public void feedbackIsSubmitted() {
        // The feedback request is sent under the signed-in session.
        signIn();
        FeedbackActivity screen = start(FeedbackActivity.class);
        ((EditText) screen.findViewById(R.id.feedback_edittext)).setText("北门刷卡有时没反应");
        screen.findViewById(R.id.feedback_commit).performClick();
        // The screen finishes only after the server accepts the text, so the test waits for that
        // before reading the toast.
        await(screen::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    /** An empty feedback is not sent. */
    @Test
    public void emptyFeedbackIsNotSent() {
        // No sign-in is needed, because the empty text is refused before any request is made.
        FeedbackActivity screen = start(FeedbackActivity.class);
        screen.findViewById(R.id.feedback_commit).performClick();
        await(() -> "请输入您的意见或建议".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    /** Face photo: personal info leads to the registered photo's details, which can be deleted. */
    @Test
    public void facePhotoIsShownAndDeleted() {
        signIn();
        // A face is registered for the user through the client before the info screen opens, so
        // the screen has a photo to show.
        call(l -> ZghlMClient.getInstance().registerMyFace("face-photo", l));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MineMessageActivity info = start(MineMessageActivity.class);
        assertEquals(PHONE, text(info, R.id.minemes_phone));
        assertEquals(View.VISIBLE, info.findViewById(R.id.minemes_facephoto_has).getVisibility());
        await(() -> !ShadowDialog.getLatestDialog().isShowing());  // the photo's details have come
        info.findViewById(R.id.minemes_facephoto_relat).performClick();

        FacePhotoActivity face = next(FacePhotoActivity.class);
        assertEquals("来源：app", text(face, R.id.facephoto_from));
        // The date must show as a full date and time to the second.
        assertTrue(text(face, R.id.facephoto_date).matches("更新时间：\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        face.findViewById(R.id.facephoto_delte).performClick();
        // Deleting needs confirming in the dialog; after that the screen finishes and the client
        // reports no face.
        clickInDialog(R.id.bt_dialog_confirm);
        await(face::isFinishing);
        assertFalse(ZghlMClient.getInstance().hasFace());
    }

    /** Logout: confirmed in the settings, the home screen signs out and shows the login screen. */
    @Test
    public void logoutReturnsToLogin() {
        signIn();
        // The flag is set by hand so the final check shows that logout cleared it.
        SpUtil.put("sp_islogin", true);
        // A ZGHomeActivity is started too, so the test can check that logout finishes it along
        // with the settings screen.
        ZGHomeActivity home = start(ZGHomeActivity.class);
        SettingActivity settings = start(SettingActivity.class);
        settings.findViewById(R.id.text_user_loginout).performClick();
        clickInDialog(R.id.bt_dialog_allkey_det_confirm);
        Intent login;
        // Started intents are drained until one targets ZGLoginActivity, which skips any that were
        // started earlier.
        do {
            login = nextIntent(null);
        } while (!login.getComponent().getClassName().equals(ZGLoginActivity.class.getName()));
        assertTrue(home.isFinishing() && settings.isFinishing());
        assertFalse((Boolean) SpUtil.get("sp_islogin", false));
    }

    /** About shows the version the manifest gives. */
    @Test
    public void aboutShowsTheAppVersion() {
        start(SettingActivity.class).findViewById(R.id.text_about_us).performClick();
        assertEquals("1.0.0", text(next(AboutUsActivity.class), R.id.app_version));
    }

    /** Account cancellation, confirmed in the settings, opens the cancellation page. */
    @Test
    public void accountCancelOpensItsPage() {
        start(SettingActivity.class).findViewById(R.id.text_user_cancel).performClick();
        clickInDialog(R.id.bt_dialog_allkey_det_confirm);
        // Only the started intent is checked; the cancellation page itself is never created.
        nextIntent(UserCancelActivity.class);
    }

    /** System permissions: a closed permission is asked for from its row, and shows open once granted. */
    @Test
    public void permissionRowAsksAndShowsTheGrant() {
        // setup runs create, start and resume, so the rows show the permission state at launch,
        // with the camera closed.
        ActivityController<SettingSystemActivity> controller = Robolectric.buildActivity(SettingSystemActivity.class).setup();
        SettingSystemActivity screen = controller.get();
        assertEquals("已关闭", text(screen, R.id.text_camera));
        screen.findViewById(R.id.layout_camera).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Robolectric does not answer the request, so the grant is made on the application and the
        // result is delivered by hand with the request's own code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Lets posted work run so that the row can refresh.
        idle(10);
        assertEquals("已开启", text(screen, R.id.text_camera));
        // Only the permission that was asked for changes; contacts stays closed.
        assertEquals("已关闭", text(screen, R.id.text_contacts));
    }

    /** NFC: on a phone with NFC switched off the screen says so, and a tap opens the NFC settings. */
    @Test
    public void nfcStateIsShown() {
        // Both the hardware flag and the package manager feature are set, so the screen finds an
        // adapter; that adapter is left disabled, so the screen reports NFC as off.
        ShadowNfcAdapter.setNfcHardwareExists(true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        NFCActivity screen = start(NFCActivity.class);
        assertEquals("已关闭", text(screen, R.id.text_nfc_state));
        screen.findViewById(R.id.text_nfc_state).performClick();
        // The tap starts the system NFC settings action.
        assertEquals(Settings.ACTION_NFC_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }
}
