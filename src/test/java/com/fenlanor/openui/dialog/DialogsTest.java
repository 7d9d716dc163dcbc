/*
 * Shows each openui dialog on a bare FragmentActivity, built fresh before every test, and checks
 * it from outside. It covers the time range dialog's validation and result, the phone dialog's
 * contact pick and number formatting, NoticeDialog's two listeners, MessageDialog ignoring back,
 * LoadingDialog's shared instance, and ToastDialog's showing and skipping. The helpers wait for a
 * dialog to show and read text from its content view. Contacts is a stub contacts provider
 * registered under the ContactsContract authority.
 */
package com.fenlanor.openui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private Activity activity;

    @Before
    public void setUp() {
        // A new activity for each test, so dialogs and started intents do not carry over.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static void shown(BaseDialog dialog) {
        // Waits for isShowing, since showing the dialog may not be immediate.
        Screens.await(dialog::isShowing);
    }

    private static String text(BaseDialog dialog, int id) {
        return ((TextView) dialog.getContentView().findViewById(id)).getText().toString();
    }

    private static void setTime(BaseDialog dialog, int id, int hour, int minute) {
        TimePicker picker = dialog.getContentView().findViewById(id);
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    /** The alarm time range: an end before the start is refused with a toast, a right range comes back as "HH:mm-HH:mm". */
    @Test
    public void timeRangeComesBackAsHoursAndMinutes() {
        String[] picked = new String[1];
        TimeRangeDialog dialog = new TimeRangeDialog(activity);
        dialog.setCallback(time -> picked[0] = time);
        dialog.showDialog();
        shown(dialog);
        setTime(dialog, R.id.start_time, 17, 30);
        // An end of 08:05 is before the start of 17:30, so confirm shows the startdatebigerenddate
        // toast and the dialog stays open.
        setTime(dialog, R.id.end_time, 8, 5);
        dialog.getContentView().findViewById(R.id.bt_dialog_confirm).performClick();
        // Idles briefly so the toast is posted before it is read.
        Screens.idle(10);
        assertEquals(activity.getString(R.string.startdatebigerenddate), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        setTime(dialog, R.id.start_time, 8, 5);
        setTime(dialog, R.id.end_time, 17, 30);
        dialog.getContentView().findViewById(R.id.bt_dialog_confirm).performClick();
        // Hours and minutes are zero-padded: hour 8 and minute 5 become "08:05".
        assertEquals("08:05-17:30", picked[0]);
        assertFalse(dialog.isShowing());
    }

    /** Picking a contact: the pick goes out under request code 0, and the contact read back fills name and spaced number. */
    @Test
    public void pickedContactFillsThePhoneDialog() {
        // Routes queries to ContactsContract.AUTHORITY to the Contacts stub below.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        PhoneDialog dialog = new PhoneDialog(activity);
        dialog.showDialog();
        shown(dialog);
        dialog.getContentView().findViewById(R.id.iv_dialog_service_phone).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(0, pick.requestCode);

        // One contact row with _ID 7 and HAS_PHONE_NUMBER 1. It is moved to the first row because
        // readContactPhone reads the cursor's current row.
        MatrixCursor contact = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
        contact.addRow(new Object[]{7, 1});
        contact.moveToFirst();
        // Returns the bare digits, while the field shows them grouped 3-4-4: "13812345678" becomes
        // "138 1234 5678". The name comes from the same phone row.
        assertEquals("13812345678", dialog.readContactPhone(contact));
        assertEquals("138 1234 5678", text(dialog, R.id.et_dialog_service_phone_number));
        assertEquals("张三", text(dialog, R.id.tv_dialog_service_phone_name));
        assertTrue(dialog.getContentView().findViewById(R.id.bt_dialog_service_send).isEnabled());
        EditText number = dialog.getContentView().findViewById(R.id.et_dialog_service_phone_number);
        // Short input is used so the next line tests only the trailing space.
        number.setText("13");
        number.append(" ");  // a space typed after the digits is dropped
        assertEquals("13", number.getText().toString());
    }

    /** The phone rows of contact 7 only. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor rows = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
            // args[0] is the contact id passed as a selection argument. Only "7" yields a row: the
            // number, type 2 (Phone.TYPE_MOBILE) and the name. Any other id gets an empty cursor.
            if ("7".equals(args[0])) rows.addRow(new Object[]{"13812345678", 2, "张三"});
            return rows;
        }

        /**
         * These overrides exist only because ContentProvider declares them abstract. The dialog
         * uses query alone.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** The permission notice of the settings screen: its title shown, each button answers its own listener. */
    @Test
    public void noticeShowsItsTitleAndAnswersBothButtons() {
        StringBuilder taps = new StringBuilder();
        NoticeDialog dialog = new NoticeDialog(activity);
        dialog.setOnConfirmListener(() -> taps.append("confirm "));
        dialog.setOnCancelListener(() -> taps.append("cancel"));
        // Sets the title and shows the dialog in one call.
        dialog.setTitleAndShow("需要通知权限");
        shown(dialog);
        assertEquals("需要通知权限", text(dialog, R.id.tv_dialog_allkey_name));
        dialog.getContentView().findViewById(R.id.bt_dialog_allkey_det_confirm).performClick();
        dialog.getContentView().findViewById(R.id.bt_dialog_allkey_det_cancel).performClick();
        // The string records the tap order: confirm first, then cancel, each reaching only its own
        // listener.
        assertEquals("confirm cancel", taps.toString());
    }

    /** The signed-out message of the home screen: back does not close it, only its button, which then tells the listener. */
    @Test
    public void messageClosesOnlyByItsButton() {
        boolean[] tapped = new boolean[1];
        MessageDialog dialog = new MessageDialog(activity);
        dialog.setListener(() -> tapped[0] = true);
        dialog.setContent("下线通知", new SpannableStringBuilder("账号在别处登录"), "我知道了");
        shown(dialog);
        assertEquals("账号在别处登录", text(dialog, R.id.text_msg));
        // Both the down and up events of back are sent to the dialog, and it still shows
        // afterwards.
        dialog.getDialog().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.getDialog().onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        dialog.getContentView().findViewById(R.id.text_btn).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(tapped[0]);
    }

    /** The loading dialog the screens share: shown by show, closed by dismissInstance, and shown anew for the next request. */
    @Test
    public void loadingDialogIsSharedAndShownAgainAfterDismiss() {
        LoadingDialog.show(activity);
        Screens.idle(10);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        LoadingDialog.show(activity);
        Screens.idle(10);
        assertTrue(ShadowDialog.getLatestDialog() == first);
        LoadingDialog.dismissInstance();
        assertFalse(first.isShowing());
        LoadingDialog.show(activity);
        Screens.idle(10);
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Dismissed at the end so the shared instance is not left showing.
        LoadingDialog.dismissInstance();
    }

    /** BaseActivity's icon toast: shown with its text while the screen is up, closed by dismissToast, skipped when finishing. */
    @Test
    public void toastDialogShowsWhileTheScreenIsUp() {
        // Shows an icon toast dialog with the given text, which the test reads from R.id.toast.
        ToastDialog.showToastIfActive(activity, "图形验证码错误", R.drawable.log_in_no_icon, activity);
        Dialog toast = ShadowDialog.getLatestDialog();
        assertTrue(toast.isShowing());
        assertEquals("图形验证码错误", ((TextView) toast.findViewById(R.id.toast)).getText().toString());
        ToastDialog.dismissToast();
        assertFalse(toast.isShowing());
        // Once the activity is finishing, showToastIfActive shows nothing new, so the latest
        // dialog is still the earlier toast.
        activity.finish();
        ToastDialog.showToastIfActive(activity, "不再显示", R.drawable.log_in_no_icon, activity);
        assertTrue(ShadowDialog.getLatestDialog() == toast);
    }
}
