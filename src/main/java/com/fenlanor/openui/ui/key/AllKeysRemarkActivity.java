/*
 * Collects a remark and submits it, together with four identifiers passed in the launching intent,
 * through the client's remewalKeys call. A loading dialog covers the request. On success it
 * toasts, posts event 12000 for other screens and closes; on error it shows the message and stays
 * open.
 */
package com.fenlanor.openui.ui.key;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.mclient.client.ZghlStateListener;
import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;
import com.fenlanor.openui.dialog.LoadingDialog;
import com.fenlanor.openui.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;

public class AllKeysRemarkActivity extends BaseTitleActivity {
    private String recordIdentity;
    private String projectId;
    private String buildingId;
    private String roomId;

    private EditText remarkEdit;
    private Button commitButton;

    @Override
    public void initData() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_allkey_remark);
        // getStringExtra returns null for a missing extra, and such nulls are passed to the
        // request unchanged.
        recordIdentity = getIntent().getStringExtra("record_identity");
        projectId = getIntent().getStringExtra("project_id");
        buildingId = getIntent().getStringExtra("building_id");
        roomId = getIntent().getStringExtra("room_id");

        setTitleText(getStringByID(R.string.remarks));
    }

    @Override
    public void initView() {
        remarkEdit = findViewById(R.id.allkey_remark_edittext);
        commitButton = findViewById(R.id.allkey_remark_commit);

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRemark();
            }
        });
    }

    private void submitRemark() {
        // The text is sent as typed, including when it is empty.
        String remarks = remarkEdit.getText().toString();

        LoadingDialog.show(this);
        ZghlMClient.getInstance().remewalKeys(projectId, buildingId, roomId, recordIdentity, remarks, new ZghlStateListener() {
            @Override
            public void onError(int i, String msg) {
                // The screen stays open after an error so the user can submit again.
                ToastUtil.show(msg);
                LoadingDialog.dismissInstance();
            }

            @Override
            public void onSuccess(int i, String msg) {
                ToastUtil.show(getStringByID(R.string.commit_success));
                // Code 12000 tells subscribed screens that the submission went through.
                EventBus.getDefault().post(new EventBusBean<>(0, 12000, ""));
                Intent intent = new Intent();
                LoadingDialog.dismissInstance();
                finish();
            }
        });
    }
}
