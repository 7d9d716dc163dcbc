/*
 * Collects the details for a new authorization (name, phone, optional ID card, relation, expiry
 * date, optional face image), checks with ZghlMClient whether the phone already has one, and then
 * submits it with addOauth. The text watchers and the phone-mode toggle call updateCommitButton,
 * which makes the commit button clickable only when the required fields pass. The choosePhoneBook
 * flag switches between a typed phone number and a spinner mode that builds the number from index
 * plus userPhone without its first character. The country code and face image come back through
 * EventBus events 10011 and 16002. initData parses accreditExpired, which setRootView reads from
 * the intent, and it uses the views that initView finds.
 */
package com.fenlanor.openui.ui.services;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.qqtheme.framework.picker.OptionPicker;

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.mclient.client.utils.NetDataFormat;
import com.fenlanor.openui.R;
import com.fenlanor.openui.AppSettings;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.AuthCheckBean;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.dialog.DialogPermission;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.dialog.TitleMessageDialog;
import com.fenlanor.openui.ui.main.CountryCodeActivity;
import com.fenlanor.openui.ui.main.UpdateFaceCameraActivity;
import com.fenlanor.openui.utils.PermissionManager;
import com.fenlanor.openui.utils.DateUtils;
import com.fenlanor.openui.utils.ToastUtil;
import com.fenlanor.openui.utils.PermissionUtils;
import com.fenlanor.openui.utils.ActivityUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 授权管理-添加授权
 */

public class AuthManageAddActivity extends BaseTitleActivity implements View.OnClickListener {
    private EditText editIdcard, editName, editPhone;
    private Spinner spTen;


    /*是否选择否按钮*/
    private boolean choosePhoneBook = true;

    private RelativeLayout authDate, realyLore, realyFace;
    private ImageView imgPhone, imgNoPhone;
    private TextView tvLore, tvDate, tvfaceno, tvfaceok;
    private Button btnCommit;
    private ArrayList<String> loreItems;

    /**
     * Expiry limit as decimal seconds since the epoch, taken from the "accredit_expired" extra.
     * initData and the date picker pass it to Long.parseLong, so it must hold a number.
     */
    private String accreditExpired = "";
    /**
     * Refreshed from editPhone at the start of every updateCommitButton call.
     */
    private String phoneNumber = "";
    private TextView mTvCountryCode;
    private TitleMessageDialog confirmDialog;
    /**
     * Set by EventBus event 16002 and sent as face_image only when it is not empty.
     */
    private String faceImage = "";
    /**
     * The most recently picked contact. contactPhone holds the last number read, even one that was
     * rejected for length.
     */
    private String contactName, contactPhone;
    /**
     * Request code for the contact picker, matched in onActivityResult.
     */
    public static int contactRequestCode = 12;

    /**
     * Reads the expiry extra here so that initData can parse it later.
     */
    @Override
    public void setRootView() {
        setContentView(R.layout.activity_authmanage_add);
        setTitleText(getString(R.string.authmana_add));
        accreditExpired = getIntent().getStringExtra("accredit_expired");
    }

    /**
     * Only the name and phone fields get an InputWatcher, so only edits to them re-run
     * updateCommitButton.
     */
    @Override
    public void initView() {
        editIdcard = (EditText) findViewById(R.id.authmana_edit_idcard);
        editName = (EditText) findViewById(R.id.authmana_edit_name);
        editName.addTextChangedListener(new InputWatcher());
        editPhone = (EditText) findViewById(R.id.authmana_edit_phone);
        editPhone.addTextChangedListener(new InputWatcher());
        imgPhone = (ImageView) findViewById(R.id.authmana_img_phone);
        imgPhone.setOnClickListener(this);
        spTen = (Spinner) findViewById(R.id.sp_ten);
        imgNoPhone = (ImageView) findViewById(R.id.none_phone_img);
        imgNoPhone.setOnClickListener(this);
        realyLore = (RelativeLayout) findViewById(R.id.authmana_relat_lore_content);
        realyLore.setOnClickListener(this);
        tvLore = (TextView) findViewById(R.id.authmana_relat_lore_tv);
        authDate = (RelativeLayout) findViewById(R.id.authmana_relat_date);
        authDate.setOnClickListener(this);
        tvDate = (TextView) findViewById(R.id.aauthmana_tv_date);
        realyFace = (RelativeLayout) findViewById(R.id.authmana_relat_face);
        realyFace.setOnClickListener(this);
        tvfaceno = (TextView) findViewById(R.id.authmana_tv_face_no);
        tvfaceok = (TextView) findViewById(R.id.authmana_tv_face_has);
        mTvCountryCode = (TextView) findViewById(R.id.tv_country_code);
        mTvCountryCode.setOnClickListener(this);
        btnCommit = (Button) findViewById(R.id.authmana_commit);
        btnCommit.setOnClickListener(this);
    }

    /**
     * Re-evaluates the commit button after every edit. The other two callbacks do nothing.
     */
    private class InputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            updateCommitButton();
        }
    }

    /**
     * Sends the raw phone text to checkOauth. The loading dialog is dismissed on both the error
     * path and the success path before anything else is shown.
     */
    private void checkAuthorization() {
        LoadingDialog.show(this);
        ZghlMClient.getInstance().checkOauth(editPhone.getText().toString(), new ZghlStateListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                LoadingDialog.dismissInstance();
                showToast(errorMsg);
            }

            @Override
            public void onSuccess(int successState, String data) {
                AuthCheckBean authCheckBean = NetDataFormat.getDataByT(AuthCheckBean.class, data);
                LoadingDialog.dismissInstance();
                // Only "N" goes straight to adding. Any other value, including a missing field or an
                // unreadable answer, is treated as already authorized, and the user must confirm the
                // overwrite first.
                if (authCheckBean != null && TextUtils.equals("N", authCheckBean.getIs_oauth())){
                    addAuthorization();
                }else { //Y:已授权
                    // The dialog is kept in a field so that the confirm callback can dismiss it
                    // before it starts the add request.
                    confirmDialog = new TitleMessageDialog(AuthManageAddActivity.this);
                    confirmDialog.showDialog();
                    confirmDialog.setConfirmText(getStringByID(R.string.determine));
                    confirmDialog.setTitleAndMessage(getStringByID(R.string.updateauthorization), getStringByID(R.string.updateauthorization_mes));
                    confirmDialog.setCallback(new TitleMessageDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            confirmDialog.dismissSafely();
                            addAuthorization();
                        }
                    });
                }
            }
        });
    }

    /**
     * Applies one of two rule sets, chosen by AppSettings.adsReady. With adsReady, date, name and
     * phone must all be non-empty and the phone must have at least 8 characters. For example,
     * "1234567" (7 characters) leaves the button unclickable and "12345678" enables it.
     */
    private void updateCommitButton() {
        phoneNumber = editPhone.getText().toString();
        if (AppSettings.adsReady) {
            if (TextUtils.isEmpty(tvDate.getText().toString())
                    || TextUtils.isEmpty(editName.getText().toString())
                    || TextUtils.isEmpty(phoneNumber)
                    || phoneNumber.length()<8) {
                btnCommit.setBackgroundResource(R.drawable.apply_key_add_commit_shape);
                btnCommit.setClickable(false);
            } else {
                btnCommit.setBackgroundResource(R.drawable.btn_next);
                btnCommit.setClickable(true);
            }
        } else {
            // Without adsReady, a manually typed number must be 11 characters starting with "1".
            // Otherwise this disables the button and returns early. In spinner
            // mode this check is skipped.
            if (choosePhoneBook && (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11 || !phoneNumber.startsWith("1"))) {
                btnCommit.setBackgroundResource(R.drawable.apply_key_add_commit_shape);
                btnCommit.setClickable(false);
                return;
            }

            // In both phone modes the date and the name must also be present.
            if (TextUtils.isEmpty(tvDate.getText().toString())
                    || TextUtils.isEmpty(editName.getText().toString())) {
                btnCommit.setBackgroundResource(R.drawable.apply_key_add_commit_shape);
                btnCommit.setClickable(false);
            } else {
                btnCommit.setBackgroundResource(R.drawable.btn_next);
                btnCommit.setClickable(true);
            }
        }
    }

    /**
     * Builds the form map for addOauth. identity is "3" when the relation text equals the
     * owner_family string, and "2" otherwise, including when no relation has been picked.
     */
    private void addAuthorization() {
        LoadingDialog.show(this);
        Map<String,String> param = new HashMap<>();
        if (TextUtils.equals(tvLore.getText().toString(), getStringByID(R.string.owner_family))) {
            param.put("identity","3");
        }else param.put("identity","2");
        // DateUtils.dateToTimestamp converts the yyyy-MM-dd text, and its result must be a decimal
        // string or Long.parseLong throws.
        long mutableDate = Long.parseLong(DateUtils.dateToTimestamp(tvDate.getText().toString(),"yyyy-MM-dd"));
        param.put("expired",mutableDate+"");
        param.put("phone",editPhone.getText().toString());
        String idcard = editIdcard.getText().toString();
        if (!TextUtils.isEmpty(idcard)){
            param.put("user_id_card", idcard);
        }
        param.put("user_name",editName.getText().toString());
        // An empty country code defaults to "86". Otherwise the "+" is stripped, so "+60" is sent
        // as "60".
        String cc = mTvCountryCode.getText().toString();
        if (TextUtils.isEmpty(cc)){
            param.put("country_code", "86");
        }else param.put("country_code", cc.replace("+", ""));
        if(!TextUtils.isEmpty(faceImage)){
            param.put("face_image", faceImage);
        }
        ZghlMClient.getInstance().addOauth(param, new ZghlStateListener() {
            @Override
            public void onError(int errorCode, String errorMsg) {
                LoadingDialog.dismissInstance();
                showToast(errorMsg);
            }

            @Override
            public void onSuccess(int successState, String data) {
                // On success, event 16001 is posted with empty data, a toast is shown and the
                // screen closes.
                LoadingDialog.dismissInstance();
                EventBus.getDefault().post(new EventBusBean(0, 16001, ""));
                showToast(getStringByID(R.string.save_succ));
                finish();
            }
        });
    }

    /**
     * Shows a wheel picker over loreItems, so initData must have filled loreItems first. Cancel
     * only dismisses the picker, OK copies the selected item into tvLore, and index 0 is
     * preselected on every opening.
     */
    private void showRelationPicker() {
        
        View headView = View.inflate(this, R.layout.apply_key_lore_dialog_head, null);
        final OptionPicker optionPicker = new OptionPicker(this, loreItems);
        headView.findViewById(R.id.apply_key_add_dialog_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionPicker.dismiss();
            }
        });
        headView.findViewById(R.id.apply_key_add_dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvLore.setText(optionPicker.getSelectedItem());
                optionPicker.dismiss();
            }
        });
        optionPicker.setHeaderView(headView);
        optionPicker.setCanceledOnTouchOutside(false);
        optionPicker.setDividerVisible(false);
        optionPicker.setSelectedIndex(0);
        optionPicker.setCycleDisable(true);
        optionPicker.setTextSize(16);
        optionPicker.setTextColor(getResources().getColor(R.color.black_333));
        optionPicker.setTopLineColor(getResources().getColor(R.color.gray_e7));
        optionPicker.setHeight(620);
        optionPicker.show();
    }

    @Override
    public void initData() {
        // With adsReady the country code starts at "+60" and gets a drop-down icon.
        if (AppSettings.adsReady){
            mTvCountryCode.setText("+60");
            mTvCountryCode.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.genduo_icon, 0);
        }
        if (choosePhoneBook) {
            imgNoPhone.setImageResource(R.drawable.select_select_1_icon);//未选中
            spTen.setVisibility(View.GONE);
        } else {
            imgNoPhone.setImageResource(R.drawable.select_select_0_icon_);//选中
            spTen.setVisibility(View.VISIBLE);
            editPhone.setEnabled(false);
        }
        // The spinner logic below takes substrings of userPhone and so assumes it is non-empty.
        userPhone = ZghlMClient.getInstance().getUserPhone();
        spTen.setSelection(index);
        // A selection is ignored, with a toast, when it repeats the current index or when the
        // position's digit equals the first character of userPhone. Otherwise that digit replaces
        // the first character. For example, userPhone "12345678901" at position 2 gives
        // "22345678901", and position 1 is refused.
        spTen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (index == position || userPhone.substring(0, 1).equals(position + "")) {
                    ToastUtil.show(userPhone + getStringByID(R.string.choose12phone2));
                    return;
                }
                index = position;
                editPhone.setText(index + userPhone.substring(1, userPhone.length()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // owner_family must stay the exact string that addAuthorization compares against to choose
        // identity "3".
        loreItems = new ArrayList();
        loreItems.add(getStringByID(R.string.owner_family));
        loreItems.add(getStringByID(R.string.tenant));

        // The default date is the earlier of two times, both in seconds: one year from now at
        // 00:00:00, and accreditExpired. If the expiry is sooner, it is shown, after multiplying
        // by 1000 because format takes milliseconds. On a tie the result is the same date either
        // way.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, calendar.get(calendar.YEAR)+1);
        calendar.set(Calendar.HOUR_OF_DAY, 00);
        calendar.set(Calendar.MINUTE, 00);
        calendar.set(Calendar.SECOND, 00);
        long currentTimeMillis = calendar.getTimeInMillis()/1000;//明年时间戳 单位秒
        long validTimeMillis = Long.parseLong(accreditExpired);//默认有效期时间戳
        if (currentTimeMillis < validTimeMillis){  //明年时间 小于 默认有效期时间
            tvDate.setText(format.format(calendar.getTime()));
        }else {
            tvDate.setText(format.format(Long.parseLong(accreditExpired) * 1000));
        }
    }

    /*日期选择监听*/
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        // DatePicker months start at 0, so 1 is added. Month and day are padded to two digits, so
        // year Y, month index 2 and day 5 give "Y-03-05". This matches the yyyy-MM-dd pattern that
        // addAuthorization and the date click handler parse.
        public void onDateSet(DatePicker view, int year, int month, int day) {
            String monthString, dayString;
            month += 1;
            int length = (month + "").length();
            if (length == 1) {
                monthString = "0" + (month + "");
            } else {
                monthString = month + "";
            }

            length = (day + "").length();
            if (length == 1) {
                dayString = "0" + (day + "");
            } else {
                dayString = day + "";
            }
            String dateString = year + "-" + monthString + "-" + dayString;
            tvDate.setText(dateString);
        }
    };

    /**
     * The digit that replaces userPhone's first character in spinner mode. It also tracks the
     * spinner position and starts at 0.
     */
    private int index = 0;
    /**
     * Filled from ZghlMClient in initData.
     */
    private String userPhone = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning with CAMERA_PHOTO_REQUEST reopens the face camera, whatever the result code.
        if (requestCode == PermissionManager.CAMERA_PHOTO_REQUEST) {
            startActivity(new Intent(AuthManageAddActivity.this, UpdateFaceCameraActivity.class).putExtra("cameratype", 1));
            return;
        }
        // -1 is Activity.RESULT_OK. The picked contact's display name and _ID are read, then its
        // numbers are looked up by CONTACT_ID in the phone table.
        if (resultCode == -1 && requestCode == contactRequestCode) {
            try {
                ContentResolver reContentResolverol = getContentResolver();
                Uri contactData = data.getData();
                Cursor cursor = reContentResolverol.query(contactData, null, null, null, null);
                cursor.moveToFirst();
                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                contactName = name;

                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor phone = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                        null,
                        null);
                // Spaces and dashes are removed, so "123 4567-8901" becomes "12345678901". Numbers
                // longer than 11 characters are skipped with a toast. Each accepted number
                // overwrites the field, so the last accepted one wins, and the name is filled only
                // when at least one number is accepted.
                while (phone.moveToNext()) {
                    String num = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    num = num.replaceAll(" ", "").replaceAll("-", "");
                    contactPhone = num;
                    if (contactPhone.length() > 11) {
                        ToastUtil.show(getStringByID(R.string.choose11phone));
                        continue;
                    }
                    if (!TextUtils.isEmpty(contactName)) {
                        editName.setText(contactName);
                    }
                    if (!TextUtils.isEmpty(contactPhone)) {
                        editPhone.setText(contactPhone);
                    }
                }

            } catch (Exception e) {
                DialogPermission dialogPermission = new DialogPermission(this, DialogPermission.PERMISSION_TYPE.CONTACTS_SMS);
                dialogPermission.setListener(new DialogPermission.PermissionListener() {
                    @Override
                    public void onConfirm() {
                        ActivityUtils.openAppSettings(AuthManageAddActivity.this, 88);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                dialogPermission.showPermissionDialog();
            }
        }
    }

    /**
     * Routes every click by view id. The country code picked in CountryCodeActivity returns
     * through EventBus event 10011, not through this method.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        int id = view.getId();
        if (id == R.id.tv_country_code) {
            startAct(CountryCodeActivity.class);
        } else if (id == R.id.authmana_relat_lore_content) {
            showRelationPicker();
        } else if (id == R.id.authmana_commit) {
            checkAuthorization();
        } else if (id == R.id.none_phone_img) {
            // Toggles the phone mode. Manual mode re-enables the field and clears it. Spinner mode
            // locks the field and fills it, for example index 0 with userPhone "12345678901" gives
            // "02345678901". The setText call re-runs updateCommitButton through the watcher.
            choosePhoneBook = !choosePhoneBook;

            if (choosePhoneBook) {
                ToastUtil.show(getStringByID(R.string.phone_input));
                imgNoPhone.setImageResource(R.drawable.select_select_1_icon);//未选中
                spTen.setVisibility(View.GONE);
                editPhone.setEnabled(true);
                editPhone.setText("");
            } else {
                ToastUtil.show(getStringByID(R.string.choose12phone));
                imgNoPhone.setImageResource(R.drawable.select_select_0_icon_);//选中
                spTen.setVisibility(View.VISIBLE);
                editPhone.setEnabled(false);
                editPhone.setText(index + "" + userPhone.substring(1, userPhone.length()));
            }
        } else if (id == R.id.authmana_img_phone) {
            // Without READ_CONTACTS this only requests the permission and does not open the picker
            // during this click.
            if (PermissionUtils.isGrantedActivity(AuthManageAddActivity.this, Manifest.permission.READ_CONTACTS)) {
                Intent intent2 = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent2, contactRequestCode);
            } else {
                PermissionManager.getInstance().requestReadContactsOnly(this);
                return;
            }
        } else if (id == R.id.authmana_relat_date) {
            // Opens a date picker at the current date text, limited to between now and
            // accreditExpired converted to milliseconds. If the text does not parse, for example
            // when it is empty, the exception is logged and no dialog appears.
            String dateStr = tvDate.getText().toString().trim();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = sdf.parse(dateStr);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(AuthManageAddActivity.this, dateSetListener, year, month, day);
                DatePicker mdDatePicker = datePickerDialog.getDatePicker();
                mdDatePicker.setMinDate(System.currentTimeMillis());//设置最小日期
                mdDatePicker.setMaxDate(Long.parseLong(accreditExpired) * 1000);//设置最大日期
                datePickerDialog.show();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (id == R.id.authmana_relat_face) {
            // Opens the face camera with cameratype 1. The captured image comes back as event
            // 16002. When the permission is refused, the grant callback opens the camera and the
            // deny callback shows a toast.
            if (PermissionUtils.isGrantedActivity(AuthManageAddActivity.this, Manifest.permission.CAMERA)) {
                intent = new Intent(AuthManageAddActivity.this, UpdateFaceCameraActivity.class);
                intent.putExtra("cameratype", 1);
                startActivity(intent);
            }else {
                ToastUtil.show(getStringByID(R.string.permission_dialog_hint_camera), 1);
                PermissionManager.getInstance().requestCameraPermission(this, new PermissionManager.PermissionCallback() {
                    @Override
                    public void onGranted() {
                            Intent intent = new Intent(AuthManageAddActivity.this, UpdateFaceCameraActivity.class);
                            intent.putExtra("cameratype", 1);
                            startActivity(intent);
                    }

                    @Override
                    public void onDenied() {
                        ToastUtil.show(getStringByID(R.string.system_noifi_state_close), 1);
                    }
                });
            }
        }

    }


    /**
     * Only delegates to the base class.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on the main thread because every case touches views. Event 10011 carries an Integer
     * code, so 60 becomes "+60". Event 16002 carries the face image string, and an empty string
     * clears faceImage without resetting the labels. Event 16003 shows the camera permission
     * dialog. Other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventBusBean event) {
        int action = event.getCode();
        switch (action) {
            case 10011://选择区号回调
                mTvCountryCode.setText("+" + (int) event.getData());
                break;
            case 16002:
                faceImage = (String) event.getData();
                if (!TextUtils.isEmpty(faceImage)){
                    tvfaceno.setVisibility(View.GONE);
                    tvfaceok.setVisibility(View.VISIBLE);
                }
                break;
            case 16003:
                DialogPermission dialogPermission = new DialogPermission(this, DialogPermission.PERMISSION_TYPE.CAMERA_PHOTO);
                dialogPermission.setListener(new DialogPermission.PermissionListener() {
                    @Override
                    public void onConfirm() {
                        ActivityUtils.openAppSettings(AuthManageAddActivity.this, 0);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialogPermission.showPermissionDialog();
                break;
        }
    }

    /**
     * Back closes the screen. The method returns false for every key and does not pass other keys
     * to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return false;
    }

    /**
     * Returning true declares that this activity uses EventBus, which the country code, face image
     * and camera permission events above rely on.
     */
    @Override
    public boolean hasEventBus() {
        return true;
    }
}
