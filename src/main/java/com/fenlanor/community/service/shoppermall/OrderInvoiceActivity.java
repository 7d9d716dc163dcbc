/*
 * Collects invoice details for an order and POSTs them to the invoice endpoint. The form has two
 * modes: a personal invoice needs only a name, and a unit invoice needs the company name, tax
 * number, phone, bank, account and address. Both modes also need the recipient's name, phone and
 * address. invoiceType is set by the two tabs and decides which panel is shown, which check the
 * shared text watcher runs and which fields go into the request. On success an EventBusBean with
 * code 15003 is posted and the screen closes.
 */
package com.fenlanor.community.service.shoppermall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlanor.community.R;
import com.fenlanor.community.UrlConstants;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 开具发票
 */
public class OrderInvoiceActivity extends BaseTitleActivity implements View.OnClickListener{

    /**
     * Tab for personal mode; it is drawn highlighted while invoiceType is 1.
     */
    private TextView personTab;
    private TextView unitTab;
    private EditText personName;
    private LinearLayout personLayout;
    private EditText unitName;
    private EditText taxNumber;
    private EditText unitPhone;
    private EditText bankName;
    private EditText bankAccount;
    private EditText unitAddress;
    private LinearLayout unitLayout;
    private EditText sendName;
    private EditText sendPhone;
    private EditText sendAddress;
    private Button commitButton;
    private LinearLayout allLayout;
    private String orderUid;
    /**
     * Shared by onClick and FormTextWatcher; only the values 1 and 2 are ever set.
     */
    private int invoiceType = 1;//1个人 2单位

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_orderinvoice);
        // Read without a null check and sent unchanged as order_uid.
        orderUid = getIntent().getStringExtra("uid");
        setTitleText(getString(R.string.order_invoice));
    }

    @Override
    public void initData() {
        // The screen starts in personal mode, so the personal check sets the first button state;
        // it uses views found in initView.
        updatePersonCommitState();
    }

    @Override
    public void initView() {
        personTab = findViewById(R.id.tv_person_check);
        personTab.setOnClickListener(this);
        unitTab = findViewById(R.id.tv_unit_check);
        unitTab.setOnClickListener(this);
        personName = findViewById(R.id.edit_person_name);
        // Each field gets its own watcher, and all of them route to the check for the current
        // invoiceType.
        personName.addTextChangedListener(new FormTextWatcher());
        personLayout = findViewById(R.id.lin_person);
        unitName = findViewById(R.id.edit_unit_name);
        unitName.addTextChangedListener(new FormTextWatcher());
        taxNumber = findViewById(R.id.edit_einno);
        taxNumber.addTextChangedListener(new FormTextWatcher());
        unitPhone = findViewById(R.id.edit_unit_phone);
        unitPhone.addTextChangedListener(new FormTextWatcher());
        bankName = findViewById(R.id.edit_unit_bank);
        bankName.addTextChangedListener(new FormTextWatcher());
        bankAccount = findViewById(R.id.edit_unit_bank_no);
        bankAccount.addTextChangedListener(new FormTextWatcher());
        unitAddress = findViewById(R.id.edit_unit_address);
        unitAddress.addTextChangedListener(new FormTextWatcher());
        unitLayout = findViewById(R.id.lin_unit);
        sendName = findViewById(R.id.edit_send_person_name);
        sendName.addTextChangedListener(new FormTextWatcher());
        sendPhone = findViewById(R.id.edit_send_person_phone);
        sendPhone.addTextChangedListener(new FormTextWatcher());
        sendAddress = findViewById(R.id.edit_send_person_address);
        sendAddress.addTextChangedListener(new FormTextWatcher());
        commitButton = findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(this);
        allLayout = findViewById(R.id.all_lin);
        allLayout.setOnClickListener(this);
    }

    @Override
    @SuppressLint("ResourceType")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_person_check:
                // Switching tabs only hides the other panel, so text typed there is kept; the
                // check for the new mode re-runs so the button matches the fields now shown.
                invoiceType = 1;
                personLayout.setVisibility(View.VISIBLE);
                unitLayout.setVisibility(View.GONE);
                personTab.setBackgroundResource(R.drawable.orderinvoice_blue_null);
                personTab.setTextColor(getResources().getColor(R.color.btn_blue));
                unitTab.setBackgroundResource(R.drawable.orderinvoice_gray_null);
                unitTab.setTextColor(getResources().getColor(R.color.black_333));
                updatePersonCommitState();
                break;
            case R.id.tv_unit_check:
                invoiceType = 2;
                personLayout.setVisibility(View.GONE);
                unitLayout.setVisibility(View.VISIBLE);
                personTab.setBackgroundResource(R.drawable.orderinvoice_gray_null);
                personTab.setTextColor(getResources().getColor(R.color.black_333));
                unitTab.setBackgroundResource(R.drawable.orderinvoice_blue_null);
                unitTab.setTextColor(getResources().getColor(R.color.btn_blue));
                // Makes the unit name field focusable and moves focus to it when the unit panel
                // opens.
                unitName.setFocusableInTouchMode(true);
                unitName.setFocusable(true);
                unitName.requestFocus();
                updateUnitCommitState();
                break;
            // Reached only while the check for the current mode has made the button clickable.
            case R.id.btn_commit:

                Map<String, String> params = new HashMap<>();
                params.put("order_uid", orderUid);
                // A personal request sends only the name and the type; any unit fields that were
                // filled are left out.
                if (invoiceType == 1) {//个人
                    params.put("invoice_name", personName.getText().toString());
                    params.put("invoice_type", "personal");

                } else if (invoiceType == 2) {//单位
                    params.put("invoice_name", unitName.getText().toString());
                    params.put("invoice_tax_num", taxNumber.getText().toString());
                    params.put("invoice_bank_name", bankName.getText().toString());
                    params.put("invoice_bank_num", bankAccount.getText().toString());
                    params.put("invoice_company_tel", unitPhone.getText().toString());
                    params.put("invoice_company_address", unitAddress.getText().toString());
                    params.put("invoice_type", "unit");
                }

                // Recipient fields are sent for both invoice types.
                params.put("invoice_user_name", sendName.getText().toString());
                params.put("invoice_user_phone", sendPhone.getText().toString());
                params.put("invoice_user_address", sendAddress.getText().toString());
                // Shown before the request and dismissed in both callbacks.
                LoadingDialog.show(this);
                ZghlMClient.getInstance().okGoPOST(params, UrlConstants.getInvoiceUrl(), new ZghlStateListener() {
                    @Override
                    public void onError(int errorCode, String message) {
                        LoadingDialog.dismissInstance();
                        showToast("" + message);
                    }

                    @Override
                    public void onSuccess(int successCode, String message) {
                        LoadingDialog.dismissInstance();
                        // Tells subscribers with code 15003 that the invoice was submitted, before
                        // the screen closes.
                        EventBus.getDefault().post(new EventBusBean<String>(0, 15003, ""));
                        showToast(getStringByID(R.string.commit_success));
                        finish();
                    }
                });
                break;
            case R.id.all_lin:
                // A tap on the background layout hides the keyboard.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(allLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                break;
        }
    }

    /**
     * Same steps as the framework's default touch dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            onUserInteraction();
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Personal mode needs four non-empty fields: the invoice name and the three recipient fields.
     * A lone space counts as filled.
     */
    private void updatePersonCommitState() {
        if (!TextUtils.isEmpty(personName.getText().toString())&&
                !TextUtils.isEmpty(sendName.getText().toString()) && !TextUtils.isEmpty(sendPhone.getText().toString())
                && !TextUtils.isEmpty(sendAddress.getText().toString())
                ) {
            commitButton.setBackgroundResource(R.drawable.btn_next);
            commitButton.setClickable(true);
        } else {
            commitButton.setBackgroundResource(R.drawable.apply_key_add_commit_shape);
            commitButton.setClickable(false);
        }
    }

    /**
     * Unit mode needs all nine non-empty fields: the six company fields and the three recipient
     * fields.
     */
    private void updateUnitCommitState() {
        if (!TextUtils.isEmpty(unitName.getText().toString()) && !TextUtils.isEmpty(taxNumber.getText().toString())
                && !TextUtils.isEmpty(unitPhone.getText().toString())&&
                !TextUtils.isEmpty(bankName.getText().toString()) && !TextUtils.isEmpty(bankAccount.getText().toString())
                && !TextUtils.isEmpty(unitAddress.getText().toString()) && !TextUtils.isEmpty(sendName.getText().toString()) &&
                !TextUtils.isEmpty(sendPhone.getText().toString()) && !TextUtils.isEmpty(sendAddress.getText().toString())) {
            commitButton.setBackgroundResource(R.drawable.btn_next);
            commitButton.setClickable(true);
        } else {
            commitButton.setBackgroundResource(R.drawable.apply_key_add_commit_shape);
            commitButton.setClickable(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen; every key is still reported as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    private class FormTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An edit in the hidden panel still runs the check for the current mode; for example,
            // typing a tax number while invoiceType is 1 runs the personal check, which ignores
            // that field.
            if (invoiceType == 1) {
                updatePersonCommitState();
            } else if (invoiceType == 2) {
                updateUnitCommitState();
            }
        }
    }

}
