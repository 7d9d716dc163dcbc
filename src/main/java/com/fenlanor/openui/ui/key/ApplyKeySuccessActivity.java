/*
 * Shows the confirmation after a key application. Setting the layout posts EventBus code 10005,
 * which ApplyKeySearchActivity uses to close itself. The check button opens ApplyKeyRecordActivity
 * and closes this screen.
 */
package com.fenlanor.openui.ui.key;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fenlanor.openui.R;
import com.fenlanor.openui.base.BaseTitleActivity;
import com.fenlanor.openui.beans.EventBusBean;

import org.greenrobot.eventbus.EventBus;

public class ApplyKeySuccessActivity extends BaseTitleActivity {

    private TextView commitCheckView;

    @Override
    public void initData() {
        commitCheckView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAct(ApplyKeyRecordActivity.class);
                finish();
            }
        });
    }

    @Override
    public void initView() {
        commitCheckView = (TextView) findViewById(R.id.apply_key_commit_succ_check);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes this screen directly, and no other key is handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.apply_key_commit_succ);
        setTitleText(getStringByID(R.string.commit_success));
        //申请钥匙成功
        EventBus.getDefault().post(new EventBusBean<String>(0, 10005, ""));
    }
}
