/*
 * Shows this device's NFC state in one text view and sends a tap on it to the system NFC settings.
 * The text is set in onResume rather than in initView, so it is read again each time the user
 * comes back from the settings page.
 */
package com.fenlanor.openui.ui.mine;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;

/**
 * NFC entry: shows whether this phone has NFC and whether it is on; tapping the state opens the
 * system NFC settings.
 */
public class NFCActivity extends BaseTitleActivity {
    private TextView stateText;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_nfc);
        setTitleText(getStringByID(R.string.nfc));
    }

    @Override
    public void initView() {
        stateText = findViewById(R.id.text_nfc_state);
        stateText.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_NFC_SETTINGS)));
    }

    @Override
    public void initData() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A null adapter means the device has no NFC. The text then says unsupported and the view
        // is disabled, so taps on it no longer open the settings.
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        stateText.setText(adapter == null ? R.string.nfc_unsupported
                : adapter.isEnabled() ? R.string.system_noifi_state_open : R.string.system_noifi_state_close);
        stateText.setEnabled(adapter != null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }
}
