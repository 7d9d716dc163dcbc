/*
 * Collects a phone number in a centered dialog. As the user types, the text is formatted into
 * groups of three, four and four characters separated by spaces, and the send button is enabled
 * only when the text is 13 characters long. On send, the text must also start with "1"; its spaces
 * are removed and the result goes to the SendListener, and otherwise a toast shows an error
 * string. The picture button starts the contact picker, and readContactPhone fills the input and
 * the name label from a contacts cursor supplied by the caller.
 */
package com.fenlanor.openui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.fenlanor.openui.R;
import com.fenlanor.openui.utils.DensityUtil;

public class PhoneDialog extends BaseDialog implements View.OnClickListener{

    private Button sendButton;

    private Button cancelButton;

    private EditText phoneInput;

    private SendListener sendListener;
    private TextView contactNameText;

    private ImageView pickButton;

    private Activity hostActivity;

    public PhoneDialog(@NonNull Activity context) {
        super(context);
        hostActivity = context;
        initWithLayout(R.layout.dialog_service_addressee, 0);
    }

    public void setSendListener(SendListener sendListener) {
        this.sendListener = sendListener;
    }

    private void setupViews() {
        // 窗口大小由外边距（30dp）
        layoutParams.gravity = Gravity.CENTER;
        Point point = DensityUtil.getScreenSize(hostActivity, false);
        layoutParams.width = point.x - DensityUtil.dp2px(60);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;  // 背景变暗
        layoutParams.windowAnimations = 0;  // 关闭动画
        sendButton = (Button) findView(R.id.bt_dialog_service_send);
        cancelButton = (Button) findView(R.id.bt_dialog_service_cancel);
        phoneInput = (EditText) findView(R.id.et_dialog_service_phone_number);
        pickButton = (ImageView)findView(R.id.iv_dialog_service_phone);
        contactNameText = (TextView) findView(R.id.tv_dialog_service_phone_name);

        pickButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        dialog.setOnDismissListener(this);

        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {


                // Empty text returns before the send button is touched, so clearing the field
                // leaves the button's enabled state as it was.
                if (charSequence == null || charSequence.length() == 0) {
                    return;
                }

                // Rebuilds the text in its formatted form. For example, typing "4" after "123"
                // gives "1234", which becomes "123 4" because the builder reaches length 4 ending
                // in a non-space, so a space is inserted before that last character.
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < charSequence.length(); i++) {
                    // 位置 3、8 原样拼接，其余位置跳过空格
                    if (i == 3 || i == 8 || charSequence.charAt(i) != ' ') {
                        stringBuilder.append(charSequence.charAt(i));
                        if ((stringBuilder.length() == 4 || stringBuilder.length() == 9) && stringBuilder.charAt(stringBuilder.length() - 1) != ' ') {
                            // 这个位置 刚刚好是空格位置，补充字符
                            stringBuilder.insert(stringBuilder.length() - 1, ' ');
                        }
                    }
                }

                // setText re-enters this watcher. The second pass finds the text already formatted
                // and the strings are equal, so this check is what ends the recursion.
                if (!stringBuilder.toString().equals(charSequence.toString())) { //为了更新edittext的textcontentmap
                    // editIndex puts the cursor after the edited character, shifted across an
                    // added or removed separator. Trace: adding "4" to "123" (start 3, before 0)
                    // puts a space at index 3, so the index goes from 4 to 5, after the "4".
                    // Deleting the space in "123 4567" (start 3, before 1) rebuilds the same text,
                    // and the index goes from 4 to 3, just before the space.
                    int editIndex = start + 1;

                    if (start < stringBuilder.length() && stringBuilder.charAt(start) == ' ') { //控制插入的位置。
                        if (before == 0) { //添加一个文字
                            ++editIndex;
                        } else { //删除一个文字
                            --editIndex;
                        }
                    } else {
                        if (before == 1) { // 删除一个文字
                            --editIndex;
                        }
                    }

                    phoneInput.setText(stringBuilder.toString());
                    phoneInput.setSelection(Math.min(editIndex, stringBuilder.length()));
                }

                // Thirteen characters means eleven non-space characters plus the two separators,
                // as in "123 4567 8901".
                if (stringBuilder.length() == 13) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    public void showDialog(){
        setupViews();
        showWindow();
    }

    @Override
    public void dismiss() {
        // Clearing the input after the window closes means a reused dialog opens empty. The null
        // check covers a dismiss before the first showDialog, when setupViews has not yet bound
        // phoneInput.
        super.dismiss();
        if (phoneInput != null){
            phoneInput.setText("");
        }
    }


    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.iv_dialog_service_phone){
            // The picker result goes back to the host activity's onActivityResult with request
            // code 0; this class does not receive it.
            Intent pickIntent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
            hostActivity.startActivityForResult(pickIntent,0);
        }

        if (id == R.id.bt_dialog_service_send){
            String phone =  phoneInput.getText().toString();
            // The text must be exactly 13 characters and begin with "1". sendListener is called
            // without a null check, so it must be set before send is tapped.
            if (!TextUtils.isEmpty(phone) && phone.length() == 13 && TextUtils.equals("1", phone.substring(0, 1))) {
                // Spaces are removed, so "123 4567 8901" is sent as "12345678901".
                sendListener.send(phoneInput.getText().toString().replaceAll(" ", ""));
            } else {
                showToast(hostActivity.getResources().getString(R.string.phone_number_error));
            }
        }

        if (id == R.id.bt_dialog_service_cancel){
            dismissSafely();
        }
    }


    /**
     * Expects a contacts cursor already positioned on the chosen row. It queries that contact's
     * phone rows and keeps the number and display name from the last row, because each pass of the
     * loop overwrites both; with no phone rows, both stay empty. Writing the number into
     * phoneInput runs the formatting watcher, and the cursor is then moved to the end of the
     * formatted text. The return value is the number as stored in contacts, not the formatted
     * text.
     */
    public String readContactPhone(Cursor cursor) {
        String phoneNumber = "";
        String contactName = "";
        //是否有电话号码
        int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
        if (hasPhoneNumber >= 0) {
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            //得到联系人的电话号码
            Cursor phonesCursor = hostActivity.getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{contactId}, null);
            //遍历每一个电话
            if (phonesCursor.moveToFirst()) {
                while (!phonesCursor.isAfterLast()) {
                    int indexPhoneNumber = phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    int indexPhoneType = phonesCursor.getInt(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                    contactName = phonesCursor.getString(phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    phoneNumber = phonesCursor.getString(indexPhoneNumber);
                    phonesCursor.moveToNext();
                }
                if (!phonesCursor.isClosed()) {
                    phonesCursor.close();
                }
            }

        }
        phoneInput.setText(phoneNumber);
        contactNameText.setText(contactName);
        Editable etext = phoneInput.getText();
        int position = etext.toString().length();
        phoneInput.setSelection(position);
        return phoneNumber;

    }

    public interface SendListener{
        void send(String phone);
    }


}
