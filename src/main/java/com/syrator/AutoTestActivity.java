/*
 * Runs an automatic hardware check sequence and then either shows a summary dialog or moves on to
 * the result screen. One second after creation, the network, 4G and SIM checks run back to back in
 * one Handler callback. Then the port check, the push check and the finish step are chained
 * through delayed posts, each posted from the previous step's callback. Every check writes a
 * pass/fail value under its own key through LSSpUtil2, appends a line to the on-screen log
 * mTextMsg and adds a summary line to result. In single-step mode, checkOver hands result to the
 * hint dialog. Destroying the activity drops every pending post.
 */
package com.syrator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.TextView;

import com.fenlanor.mclient.client.utils.LogUtil;
import com.fenlanor.mclient.client.utils.MacUtil;
import com.fenlanor.mclient.client.utils.ShellUtils;
import com.fenlanor.openui.R;

public class AutoTestActivity extends BaseTestActivity {

    /**
     * Summary text for the single-step dialog; it gains one line per check, in the order the
     * checks run.
     */
    private StringBuilder result = new StringBuilder();
    private TextView mText, mTextMsg;
    private Handler handler;
    private boolean isDestroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_auto);
        mText = this.findViewById(R.id.text);
        mTextMsg = this.findViewById(R.id.text_msg);
        handler=new Handler();
        mText.setText("自动检测 网络、4G、端口");
        // The first three checks run synchronously in this single callback. checkLH then starts
        // the delayed chain: the port result at +2000 ms, the push result at +2000 ms and the
        // finish step at +1000 ms, so the flow ends about 6 s after creation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkNET();
                check4G();
                checkSIM();
                checkLH();
            }
        },1000);

    }
    private void checkLH() {
        mTextMsg.append("正在进行  L+口和high-trigger口检测...\n");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The verdict uses isLHOK as it stands when this callback fires, 2000 ms after the
                // progress line was printed.
                if (isLHOK) {
                    LSSpUtil2.put("L+口和high-trigger口", "合格");
                    mTextMsg.append("       检测结果：合格\n");
                    result.append("L+口和high-trigger口检测结果：合格\n");
                } else {
                    LSSpUtil2.put("L+口和high-trigger口", "不合格");
                    mTextMsg.append("       检测结果：不合格\n");
                    result.append("L+口和high-trigger口检测结果：不合格\n");
                }
                // Starting the next check from this callback keeps the log lines in order and
                // makes each 2 s wait begin only after the previous result is shown.
                checkPUSH();
            }
        }, 2000);
    }
    /**
     * Read by the delayed port and push callbacks at the moment each one runs.
     */
    private boolean isLHOK,isPushOK;
    private void checkPUSH() {
        mTextMsg.append("正在进行  Push-in/out口 检测...\n");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isPushOK) {
                    LSSpUtil2.put("Push-in/out口", "合格");
                    mTextMsg.append("       检测结果：合格\n");
                    result.append("Push-in/out口检测结果：合格\n");
                } else {
                    LSSpUtil2.put("Push-in/out口", "不合格");
                    mTextMsg.append("       检测结果：不合格\n");
                    result.append("Push-in/out口检测结果：不合格\n");
                }
                checkOver();
            }
        }, 2000);
    }
    private void checkSIM2() {
        mTextMsg.append("正在进行 SIM检测...\n");
        String result = null;
        String simStateString = "" ;
        boolean simOk = false;
        TelephonyManager tm = null;
        tm = (TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        int simState = tm.getSimState();
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                simStateString = "没有SIM卡";
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                simStateString = "需要NetworkPIN解锁";
                simOk = true;
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                simStateString = "需要PIN解锁";
                simOk = true;
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                simStateString = "需要PUK解锁";
                simOk = true;
                break;
            case TelephonyManager.SIM_STATE_READY:
                simStateString = "良好";
                simOk = true;
                break;
            default:
                simStateString = "未知状态";
                break;
        }

        if (!simOk) {
            result = "       检测结果：不合格 " + simStateString;
            LSSpUtil2.put("SIM检测", "不合格");
            mTextMsg.append(result + "\n");
            this.result.append("SIM检测结果：不合格\n");
        } else {
            result = "       检测结果：合格 " + simStateString;
            LSSpUtil2.put("SIM检测", "合格");
            mTextMsg.append(result + "\n");
            this.result.append("SIM检测结果：合格\n");
        }
    }

    private void checkSIM() {
        mTextMsg.append("正在进行 SIM检测...\n");
        // Reads the SIM state property through a shell. The check passes only when the whole
        // output, upper-cased, equals READY, so any other text in the output fails it.
        ShellUtils.CommandResult result = ShellUtils.execCmd("getprop gsm.sim.state", false);
        if (result != null && TextUtils.equals("READY", result.successMsg.toUpperCase())) {
            LSSpUtil2.put("SIM检测", "合格");
            mTextMsg.append("       检测结果：合格\n");
            this.result.append("SIM检测结果：合格\n");
        } else {
            LSSpUtil2.put("SIM检测", "不合格");
            mTextMsg.append("       检测结果：不合格\n");
            this.result.append("SIM检测结果：不合格\n");
        }
    }

    private void checkNET() {
        mTextMsg.append("正在进行 网络检测...\n");
        if (TextUtils.equals("0.0.0.0", MacUtil.getMacAddress())) {
            LSSpUtil2.put("网络测试", "不合格");
            mTextMsg.append("       检测结果：不合格\n");
            result.append("网络测试结果：不合格\n");
        } else {
            LSSpUtil2.put("网络测试", "合格");
            mTextMsg.append("       检测结果：合格\n");
            result.append("网络测试结果：合格\n");
        }
    }

    private void check4G() {
        mTextMsg.append("正在进行 4G检测...\n");
        // Lists device nodes matching /dev/ttyUS*. Passing needs non-empty output that names one
        // of ttyUSB0 to ttyUSB5 (see checkShellBack).
        ShellUtils.CommandResult result = ShellUtils.execCmd("ls /dev/ttyUS*", false);
        if (result != null && !TextUtils.isEmpty(result.successMsg) && checkShellBack(result.successMsg)) {
            LSSpUtil2.put("4G检测", "合格");
            mTextMsg.append("       检测结果：合格\n");
            this.result.append("4G检测结果：合格\n");
        } else {
            LSSpUtil2.put("4G检测", "不合格");
            mTextMsg.append("       检测结果：不合格\n");
            this.result.append("4G检测结果：不合格\n");
        }
    }

    private void checkOver() {
        mTextMsg.append("\n检测完成，即将自动跳转...\n");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This guard and the callback removal in onDestroy keep the activity from showing
                // a dialog or navigating after it is destroyed.
                if (isDestroyed) return;
                // 检查是否是单步测试模式
                boolean isSingleStep = getIntent().getBooleanExtra("singleStep", false);

                // The title has no full-width （, so the dialog's buttons save under the whole
                // title. next is null, so the exit button stores 合格 and finishes without starting
                // anything.
                if (isSingleStep) {
                    // 单步测试模式：显示结果对话框
                    showHintDialog("自动检测 网络、4G、端口", result.toString(), true, null);
                } else {
                    // 连续测试模式：跳转到结果页面
                    Intent intent = new Intent(AutoTestActivity.this, ResultTestActivity.class);
                    // The results page is started before finish(), so this screen closes once the
                    // next one is on its way.
                    startActivity(intent);
                    finish();
                }
            }
        }, 1000);
    }

    // 检查shell的返回有没有ttyUSB0~5
    private boolean checkShellBack(String s) {
        // Matching is by substring, so e.g. ttyUSB10 also passes because it contains ttyUSB1.
        LogUtil.e("4G", s + "");
        return s.contains("ttyUSB0") || s.contains("ttyUSB1") || s.contains("ttyUSB2") || s.contains("ttyUSB3") || s.contains("ttyUSB4") || s.contains("ttyUSB5");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
        // The null token removes every queued callback and message, cancelling whichever step of
        // the chain is still pending.
        handler.removeCallbacksAndMessages(null);
    }
}
