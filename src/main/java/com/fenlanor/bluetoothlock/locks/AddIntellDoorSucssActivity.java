/*
 * Screen shown after a lock is registered, where the user can rename it. setRootView reads the
 * lock uid and alias from the launching intent, and initView then shows that alias as the hint.
 * initView depends on lockAlias, so it must run after setRootView. Saving with text sends a PUT of
 * lock_alias to the lock's URL and closes on success. Saving with an empty field just closes. On
 * destroy it posts EventBus events chosen by the AppState flags.
 */
package com.fenlanor.bluetoothlock.locks;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenlanor.bluetoothlock.ApiConfig;
import com.fenlanor.bluetoothlock.AppState;
import com.fenlanor.bluetoothlock.R;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.dialog.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 智能锁激活成功
 */
public class AddIntellDoorSucssActivity extends BaseTitleActivity {
    private EditText aliasEditText;

    private Button saveButton;
    /**
     * Filled from the intent extras "uid" and "alias" in setRootView. Both are null if the
     * launcher did not put them.
     */
    private String lockUid, lockAlias;

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        aliasEditText = (EditText) findViewById(R.id.addintelsuc_edittext);

        // The current alias is only a hint, so the field starts empty and saving without typing
        // keeps the old name.
        aliasEditText.setHint(lockAlias);

        saveButton = (Button) findViewById(R.id.addintelsuc_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newAlias = aliasEditText.getText().toString();
                // Empty input means the alias stays as it is, and the screen closes without a
                // request.
                if (!TextUtils.isEmpty(newAlias)) {
                    LoadingDialog.showWithMessage(AddIntellDoorSucssActivity.this, getStringByID(R.string.data_updata));

                    Map<String, String> map = new HashMap<>();
                    map.put("lock_alias", newAlias);

                    // The target is the locks URL plus "/" plus the uid. For uid "abc" it becomes
                    // ApiConfig.getLocksUrl() + "/abc".
                    ZghlMClient.getInstance().okGoPUT(map, ApiConfig.getLocksUrl() + "/" + lockUid, new ZghlStateListener() {
                        @Override
                        public void onSuccess(int what, String body) {
                            LoadingDialog.dismissInstance();
                            showToast(getStringByID(R.string.commit_success));
                            finish();

                        }

                        @Override
                        public void onError(int what, String error) {
                            LoadingDialog.dismissInstance();
                            // On failure the screen stays open and shows the server's error text,
                            // so the user can try again.
                            showToast(error);
                        }
                    });

                } else {
                    finish();
                }
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // openedFromList is checked first, so if both flags are set only the single list event is
        // posted. The scan path posts two events.
        if (AppState.openedFromList) {
            EventBus.getDefault().post(new EventBusBean<String>(0, 12002, ""));
        } else if (AppState.openedFromScan) {
            EventBus.getDefault().post(new EventBusBean<String>(12, 10002, ""));
            EventBus.getDefault().post(new EventBusBean<String>(0, 12002, ""));
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly. The method returns false for every key, back
        // included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_addintelldoorsucss);
        setTitleText(getString(R.string.add_success));
        lockUid = getIntent().getStringExtra("uid");
        lockAlias = getIntent().getStringExtra("alias");

    }
}
