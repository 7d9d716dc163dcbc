/*
 * Builds a pass/fail summary from every stored entry returned by LSSpUtil2.getAll, skipping keys
 * that match a fixed list of names and prefixes. Each kept entry adds its key to the name column
 * and a pass or fail line to the result column. totalCount and notOKCount then decide testResult,
 * the visible pass text and the bottom button. On click, a fully passing run exits the process;
 * any other state opens ScreenTouchTestActivity.
 */
package com.syrator;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlanor.openui.R;

import java.util.Map;

public class ResultTestActivity extends BaseTestActivity {

    private TextView mTextName,mTextReuslt;
    private Button mBtn;

    private boolean testResult;
    /**
     * notOKCount starts at the field default of zero and changes only inside the loop.
     */
    private int totalCount,  notOKCount;

    private TextView textOk;

    private Button textback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_result);
        mTextName = (TextView) findViewById(R.id.text_name);
        mTextReuslt = (TextView) findViewById(R.id.text_reuslt);
        mBtn = (Button) findViewById(R.id.btn);
        textOk = (TextView) findViewById(R.id.text_ok);


        textback=(Button)findViewById(R.id.text_back_t);
        textback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Map<String, ?> all = LSSpUtil2.getAll(ResultTestActivity.this);

        testResult = false;
        totalCount = 0;
        // notOKCount会在循环中自增
        for(Map.Entry<String, ?> item : all.entrySet()) {
            // Exact-name and prefix matches are left out of both the listing and the counts, so a
            // key such as "Camera_x" never affects the verdict.
            if(item.getKey().equals("SP_USER_PRIVSCY") || item.getKey().equals("devce_type") ||
                    item.getKey().equals("watchdog") || item.getKey().equals("device_location") ||
                    item.getKey().startsWith("Device_") || item.getKey().startsWith("Serial_") ||
                    item.getKey().startsWith("Card_") || item.getKey().startsWith("Keyboard_") ||
                    item.getKey().startsWith("Camera") || item.getKey().startsWith("CallDegrees") ||
                    item.getKey().startsWith("gvscall_") || item.getKey().startsWith("locker_") ||
                    item.getKey().startsWith("ladder_"))
                continue;

            totalCount++;
            mTextName.append(item.getKey() + ":\n");
            // Values of kept keys are cast to String, so a non-String value throws here; any other
            // string, or null, counts as a failure.
            if("合格".equalsIgnoreCase((String)item.getValue())) {
                mTextReuslt.append("合格\n");
            } else {
                mTextReuslt.append("不合格\n");
                notOKCount++;
            }
        }

        // With no counted entries the columns show the no-data text, and the button, labelled for
        // starting a check, leads to ScreenTouchTestActivity.
        if (totalCount == 0) {
            Toast.makeText(ResultTestActivity.this,"暂无测试数据，请先检测",Toast.LENGTH_LONG).show();
            mTextName.setText("暂无测试数据\n");
            mTextReuslt.setText("请先检测\n");
            testResult = false;
        } else if(notOKCount > 0) {
            testResult = false;
        } else {
            testResult = true;
            textOk.setVisibility(View.VISIBLE);
        }

        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(testResult) {
                    System.exit(0);
                    ResultTestActivity.this.finish();
                } else {
                    Intent intent = new Intent(ResultTestActivity.this, ScreenTouchTestActivity.class);
                    startActivity(intent);
                    ResultTestActivity.this.finish();
                }
            }
        });

        if (totalCount == 0) {
            mBtn.setText("去检测");
        } else if (testResult) {
            mBtn.setText("重启App");
        } else {
            mBtn.setText("重新检测");
        }
    }

}
