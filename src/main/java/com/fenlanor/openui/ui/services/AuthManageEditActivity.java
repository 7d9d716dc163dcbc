/*
 * Edits one existing authorization entry: setRootView loads the entry and the upper expiry bound
 * from the intent, initView binds the views, and initData fills them from the entry, so initData
 * needs both of the others to have run first. The user can change the identity text, the expiry
 * date (picked between now and the bound), the name and the face photo. The save button sends the
 * form through editOauth, and the underlined title text offers removal through deleteOauth. Both
 * success paths post event code 16001 and close the screen. EventBus events 16002 and 16003 feed
 * face and camera-permission results back in.
 */
package com.fenlanor.openui.ui.services;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.openui.AppSettings;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseActivity;
import com.fenlanor.openui.beans.AuthManageBean;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.dialog.DialogPermission;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.dialog.TitleMessageDialog;
import com.fenlanor.openui.ui.main.UpdateFaceCameraActivity;
import com.fenlanor.openui.ui.mine.FacePhotoActivity;
import com.fenlanor.openui.utils.ActivityUtils;
import com.fenlanor.openui.utils.DateFormatUtils;
import com.fenlanor.openui.utils.DateUtils;
import com.fenlanor.openui.utils.PermissionManager;
import com.fenlanor.openui.utils.PermissionUtils;
import com.fenlanor.openui.utils.ToastUtil;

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

public class AuthManageEditActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout titleLayout;
	private ImageView backButton;
	private TextView titleRightText;
	private EditText idCardEdit;
	private EditText nameEdit;
	private EditText phoneEdit;
	private ImageView phoneIcon;
	private ImageView phoneIconImage;
	private RelativeLayout loreLayout;
	private TextView loreText;
	private RelativeLayout dateLayout;
	private TextView dateText;
	private RelativeLayout faceLayout;
	private TextView faceNoText;
	private TextView faceHasText;
	private Button commitButton;
	private TextView countryCodeText;
	private String selectedCountryCode;
	private String selectedIdentity;
	/**
	 * Expiry bound in epoch seconds, read from the "accredit_expired" extra. The date picker
	 * multiplies it by 1000 for milliseconds, so it must parse as a long.
	 */
	private String accreditExpired = "";
	/**
	 * Entry being edited, from the "bean" extra. initData skips filling when it is null, but
	 * openFaceCapture, saveAuthorization and deleteAuthorization read it without a check, so they
	 * need the extra to be present.
	 */
	private AuthManageBean.ListBean listBean;
	private ArrayList<String> identityOptions;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for CAMERA_PHOTO_REQUEST, even a cancel, reopens face capture.
		if (requestCode == PermissionManager.CAMERA_PHOTO_REQUEST) {
			openFaceCapture();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Builds the confirm dialog only on first use and reuses it afterwards. Confirming dismisses
	 * it before deletion starts.
	 */
	private void showRemoveDialog() {
		if (removeDialog == null) {
			removeDialog = new TitleMessageDialog(this);
			removeDialog.setConfirmText(getStringByID(R.string.removeauthorization));
			removeDialog.setTitleAndMessage(getStringByID(R.string.removeauthorization), getStringByID(R.string.removeauthorization_mes));
			removeDialog.setCallback(new TitleMessageDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
					removeDialog.dismissSafely();
					deleteAuthorization();
                }
            });
		}

		removeDialog.showDialog();
	}

	/**
	 * Stays null until showRemoveDialog first runs. deleteAuthorization's error path dismisses it,
	 * which is safe because deletion is only reached through this dialog's confirm.
	 */
	TitleMessageDialog removeDialog;

	/**
	 * Writes the pick as zero-padded yyyy-MM-dd, the same pattern onClick parses and
	 * saveAuthorization converts. For example, monthOfYear 2 and dayOfMonth 5 give "-03-05".
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// DatePicker months are zero-based, so 0 means the first month and must become "01".
			int monthNumber = monthOfYear + 1;
			String month = monthNumber + "";
			if (month.length() == 1) {
				month = "0" + month;
			}
			String day = dayOfMonth + "";
			if (day.length() == 1) {
				day = "0" + day;
			}
			dateText.setText(year + "-" + month + "-" + day);
		}
	};

	/**
	 * Code 16003 offers to open app settings for the camera permission. Code 16002 carries the new
	 * FaceBean and stores it in listBean, so the next openFaceCapture takes the existing-photo
	 * branch. A null payload changes nothing.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(EventBusBean event) {
		switch (event.getCode()) {
			case 16003:
				DialogPermission dialogPermission = new DialogPermission(this,DialogPermission.PERMISSION_TYPE.CAMERA_PHOTO);
				dialogPermission.setListener(new DialogPermission.PermissionListener() {
					@Override
					public void onConfirm() {
						ActivityUtils.openAppSettings(AuthManageEditActivity.this, 0);
					}

					@Override
					public void onCancel() {

					}
				});
				dialogPermission.showPermissionDialog();
				break;
			case 16002:
				AuthManageBean.ListBean.FaceBean faceBean = (AuthManageBean.ListBean.FaceBean) event.getData();
				if (faceBean != null) {
					faceNoText.setVisibility(View.GONE);
					faceHasText.setVisibility(View.VISIBLE);
					listBean.setFace(faceBean);
				}
				break;
		}
	}

	@Override
	public boolean hasEventBus() {
		return true;
	}

	/**
	 * Only reads the intent here; the views are not yet bound, so filling them is left to
	 * initData.
	 */
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_authmanage_add);
		setTitle(getString(R.string.authmana_add));
		accreditExpired = getIntent().getStringExtra("accredit_expired");
		listBean = (AuthManageBean.ListBean) getIntent().getSerializableExtra("bean");
	}

	@Override
	public void initData() {
		identityOptions = new ArrayList<>();
		identityOptions.add(getStringByID(R.string.owner_family));
		identityOptions.add(getStringByID(R.string.tenant));
		if (listBean != null) {
			String idcard = listBean.getUser_id_card();
			if (!TextUtils.isEmpty(idcard)) {
				idCardEdit.setText(idcard);
			}
			dateText.setText(DateFormatUtils.formatDate(listBean.getUr_expired()));
			nameEdit.setText(listBean.getUser_name());
			phoneEdit.setText(listBean.getUser_phone());
			if (TextUtils.equals(listBean.getUr_identity(), "3")) {
				loreText.setText(getStringByID(R.string.owner_family) + "   ");
			} else if (TextUtils.equals(listBean.getUr_identity(), "2")) {
				loreText.setText(getStringByID(R.string.tenant) + "   ");
			}
			// The face counts as present only when it has a non-empty uid. The same test chooses
			// the branch in openFaceCapture.
			if(listBean.getFace() != null && !TextUtils.isEmpty(listBean.getFace().getUid())){
				faceNoText.setVisibility(View.GONE);
				faceHasText.setVisibility(View.VISIBLE);
			}
			// The code is shown with a leading "+" only when the setting is on. saveAuthorization
			// strips the "+" again, or falls back to the bean's code when the text is empty.
			if(AppSettings.showCountryCode) {
				countryCodeText.setText("+"+listBean.getCountry_code());
				countryCodeText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.genduo_icon, 0);
			}
		}
	}

	/**
	 * Returns false for every key without calling the superclass, so none of Activity's own
	 * onKeyDown handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void initView() {
		titleLayout = findViewById(R.id.title);
		titleLayout.setVisibility(View.VISIBLE);
		backButton = findViewById(R.id.img_back);
		backButton.setOnClickListener(this);
		titleRightText = findViewById(R.id.text_bar_right);
		TextPaint paint = titleRightText.getPaint(); //获取画笔
		paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);//给右侧文字添加下划线 Paint.UNDERLINE_TEXT_FLAG为下划线
		titleRightText.setOnClickListener(this);
		idCardEdit = findViewById(R.id.authmana_edit_idcard);
		nameEdit = findViewById(R.id.authmana_edit_name);
		nameEdit.addTextChangedListener(new FieldTextWatcher());
		phoneEdit = findViewById(R.id.authmana_edit_phone);
		phoneEdit.addTextChangedListener(new FieldTextWatcher());
		// The phone is shown read-only, but its text is still sent on save and still counts toward
		// enabling the save button.
		phoneEdit.setEnabled(false);
		phoneIcon = findViewById(R.id.authmana_img_phone);
		phoneIconImage = findViewById(R.id.authmana_img_phone_img);
		phoneIconImage.setVisibility(View.GONE);
		phoneIcon.setOnClickListener(this);
		loreLayout = findViewById(R.id.authmana_relat_lore_content);
		loreLayout.setOnClickListener(this);
		loreText = findViewById(R.id.authmana_relat_lore_tv);
		loreText.setCompoundDrawables(null, null, null, null);
		dateLayout = findViewById(R.id.authmana_relat_date);
		dateLayout.setOnClickListener(this);
		dateText = findViewById(R.id.aauthmana_tv_date);
		faceLayout = findViewById(R.id.authmana_relat_face);
		faceLayout.setOnClickListener(this);
		faceNoText = findViewById(R.id.authmana_tv_face_no);
		faceHasText = findViewById(R.id.authmana_tv_face_has);
		commitButton = findViewById(R.id.authmana_commit);
		countryCodeText = findViewById(R.id.tv_country_code);
		countryCodeText.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		commitButton.setText(getStringByID(R.string.ser_save));
	}


	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.img_back) {
			finish();
		} else if (id == R.id.authmana_relat_date) {
			// The picker opens on the date currently shown. If that text is empty or not
			// yyyy-MM-dd, the ParseException is caught and no picker appears. Only ParseException
			// is caught, so a non-numeric accreditExpired escapes from parseLong.
			String rentedHouseTime = dateText.getText().toString().trim();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date calendarDate = null;
			try {
				calendarDate = simpleDateFormat.parse(rentedHouseTime);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(calendarDate);
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				DatePickerDialog datePickerDialog = new DatePickerDialog(this, dateSetListener, year, month, day);
				DatePicker datePicker = datePickerDialog.getDatePicker();
				// The selectable range runs from now up to the bound, converted from seconds to
				// milliseconds.
				datePicker.setMinDate(System.currentTimeMillis());
				datePicker.setMaxDate((Long.parseLong(accreditExpired) * 1000));
				datePickerDialog.show();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else if (id == R.id.authmana_relat_face) {
			// Without the camera permission, a hint toast shows and then the request starts.
			// openFaceCapture runs only from the granted callback, or later through
			// onActivityResult for CAMERA_PHOTO_REQUEST.
			if (PermissionUtils.isGrantedActivity(this, Manifest.permission.CAMERA)) {
				openFaceCapture();
			} else {
				ToastUtil.show(getStringByID(R.string.permission_dialog_hint_camera), 1);
				PermissionManager.getInstance().requestCameraPermission(this, new PermissionManager.PermissionCallback() {
					@Override
					public void onGranted() {
						openFaceCapture();
					}

					@Override
					public void onDenied() {
						ToastUtil.show(getStringByID(R.string.system_noifi_state_close), 1);
					}
				});
			}
		} else if (id == R.id.authmana_commit) {
			saveAuthorization();
		} else if (id == R.id.text_bar_right) {
			showRemoveDialog();
		}
	}

	/**
	 * An existing face (non-empty uid) opens the photo viewer with its update time, source and
	 * image URL. Otherwise the camera opens with cameratype 2. Both receive the entry uid.
	 */
	private void openFaceCapture() {
		if (listBean.getFace() != null&& !TextUtils.isEmpty(listBean.getFace().getUid())) {
			Intent intent = new Intent(this, FacePhotoActivity.class);
			intent.putExtra("isauthmangeedit", true);
			AuthManageBean.ListBean.FaceBean faceBean = listBean.getFace();
			intent.putExtra("uid", listBean.getUid());
			intent.putExtra("update_time", faceBean.getUpdate_time());
			intent.putExtra("source", faceBean.getSource());
			intent.putExtra("photo_url", faceBean.getFace_image());
			startActivity(intent);
		} else {
			Intent intent = new Intent(AuthManageEditActivity.this, UpdateFaceCameraActivity.class);
			intent.putExtra("cameratype", 2);
			intent.putExtra("uid", listBean.getUid());
			startActivity(intent);
		}

	}

	private void saveAuthorization() {
		LoadingDialog.show(this);
		Map<String, String> reqmap = new HashMap<>();

		// Anything other than the exact owner/family label, including an empty text, is sent as
		// identity "2".
		if (TextUtils.equals(loreText.getText().toString().trim(), getStringByID(R.string.owner_family))) {
			reqmap.put("identity", "3");
		} else {
			reqmap.put("identity", "2");
		}
		String endTime = DateUtils.dateToTimestamp(dateText.getText().toString(), "yyyy-MM-dd");
		// Moves the expiry to the last second of the chosen day, treating the timestamp as
		// seconds. For example, a start-of-day value T becomes T + 86400 - 1 = T + 86399.
		long aLong = Long.parseLong(endTime) + 60 * 60 * 24 - 1;
		reqmap.put("expired", aLong+"");
		reqmap.put("phone", phoneEdit.getText().toString());
		String idCard = idCardEdit.getText().toString();
		// An empty ID card is left out of the request rather than sent blank.
		if (!TextUtils.isEmpty(idCard))
			reqmap.put("user_id_card", idCard);
		reqmap.put("user_name", nameEdit.getText().toString());
		String countryCodeStr = countryCodeText.getText().toString();
		if(TextUtils.isEmpty(countryCodeStr)){
			reqmap.put("country_code", listBean.getCountry_code());
		}else {
			reqmap.put("country_code", countryCodeStr.replace("+", ""));
		}
		// The loading dialog is closed on both outcomes. Only success posts 16001 and finishes; an
		// error keeps the form open with the server message.
		ZghlMClient.getInstance().editOauth(listBean.getUid(), reqmap, new ZghlStateListener() {
			@Override
			public void onSuccess(int code, String data) {
				LoadingDialog.dismissInstance();
				EventBus.getDefault().post(new EventBusBean(0, 16001, ""));
				showToast(getStringByID(R.string.save_succ));
				finish();
			}

			@Override
			public void onError(int code, String msg) {
				LoadingDialog.dismissInstance();
				showToast(msg);
			}
		});
	}

	/**
	 * Shared by the name and phone fields, so every edit to either one re-evaluates the save
	 * button. Changes to the date text do not go through it.
	 */
	private class FieldTextWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			refreshCommitButton();
		}
	}

	/**
	 * The save button is clickable only when the date, name and phone texts are all non-empty, and
	 * its background switches to match. The button starts in the layout's state until a watched
	 * field first changes.
	 */
	private void refreshCommitButton() {
		if (!TextUtils.isEmpty(dateText.getText().toString()) && !TextUtils.isEmpty(nameEdit.getText().toString()) && !TextUtils.isEmpty(phoneEdit.getText().toString())) {
			commitButton.setBackgroundResource(R.drawable.btn_next);
			commitButton.setClickable(true);
		} else {
			commitButton.setBackgroundResource(R.drawable.apply_key_add_commit_shape);
			commitButton.setClickable(false);
		}
	}

	/**
	 * On failure the dialog and loading indicator close and the message is shown. On success the
	 * same 16001 event as saving is posted before finishing.
	 */
	private void deleteAuthorization() {
		LoadingDialog.show(this);
		ZghlMClient.getInstance().deleteOauth(listBean.getUid(), new ZghlStateListener() {
			@Override
			public void onSuccess(int code, String data) {
				LoadingDialog.dismissInstance();
				EventBus.getDefault().post(new EventBusBean(0, 16001, ""));
				showToast(getStringByID(R.string.deletesucc));
				finish();
			}

			@Override
			public void onError(int code, String msg) {
				removeDialog.dismissSafely();
				LoadingDialog.dismissInstance();
				showToast(msg);
			}
		});
	}

}
