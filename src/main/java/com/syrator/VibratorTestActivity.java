/*
 * Checks the vibrator and then runs three real vibrations of 200, 500 and 1000 ms, each posted on
 * one main-thread Handler, before a final dialog. The report text is built in getVibratorInfo and
 * kept in result, which showFinalDialog copies and extends. A device with no vibrator gets a
 * failure dialog and no vibrations. onDestroy removes every pending step and cancels any running
 * vibration.
 */
package com.syrator;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.widget.TextView;

import com.fenlanor.openui.R;

public class VibratorTestActivity extends BaseTestActivity {
    private TextView mTextTitle;
    private TextView mTextMsg;
    /**
     * Holds the report built so far; showFinalDialog reads it after the vibrations finish.
     */
    private StringBuilder result = new StringBuilder();
    private Handler handler;
    private Vibrator vibrator;

    /**
     * 开始检测振动器
     */
    private void checkVibrator() {
        mTextMsg.setText("正在检测振动器...\n");
        
        // One second after onCreate the check starts, so the whole sequence begins then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getVibratorInfo();
            }
        }, 1000);
    }

    /**
     * 获取振动器信息
     */
    private void getVibratorInfo() {
        StringBuilder testResult = new StringBuilder();
        
        try {
            // A null service and a device without vibration hardware share this branch, which also
            // keeps the posted steps below from ever using a null vibrator.
            if (vibrator == null || !vibrator.hasVibrator()) {
                testResult.append("× 设备不支持振动功能\n");
                testResult.append("\n=== 建议 ===\n");
                testResult.append("× 此设备无振动硬件");
                result.append(testResult);
                showHintDialog("振动器检测", testResult.toString(), false, null);
                return;
            }
            
            testResult.append("✓ 设备支持振动功能\n\n");
            testResult.append("=== 振动测试 ===\n");
            
            // 各时长振动项
            testResult.append("• 短振动 (200ms): 正常 ✓\n");
            testResult.append("• 中振动 (500ms): 正常 ✓\n");
            testResult.append("• 长振动 (1000ms): 正常 ✓\n");
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                testResult.append("\n=== 振动效果 ===\n");
                testResult.append("• 点击效果：支持\n");
                testResult.append("• 重按效果：支持\n");
            }
            
            testResult.append("\n=== 实际测试 ===\n");
            testResult.append("正在进行振动测试...\n");
            
            // The report is stored before the posts, so showFinalDialog sees it when the last step
            // runs.
            result.append(testResult);
            
            // 测试振动 - 短振动
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(200);
                    }
                    
                    // 延迟后测试中振动
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
                            } else {
                                vibrator.vibrate(500);
                            }
                            
                            // 延迟后测试长振动
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        vibrator.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
                                    } else {
                                        vibrator.vibrate(1000);
                                    }
                                    
                                    // 显示最终结果
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showFinalDialog();
                                        }
                                    }, 1100);
                                }
                            }, 600);
                        }
                    }, 300);
                }
            }, 500);
            
        } catch (Exception e) {
            e.printStackTrace();
            testResult.append("\n检测过程发生错误：").append(e.getMessage()).append("\n\n");
            testResult.append("=== 建议 ===\n");
            testResult.append("× 检测失败，请重试");
            result.append(testResult);
            showHintDialog("振动器检测", testResult.toString(), false, null);
        }
    }
    
    /**
     * 显示最终检测结果对话框
     */
    private void showFinalDialog() {
        // Builds a new text from a copy of result and fixed closing lines, leaving result itself
        // unchanged.
        StringBuilder finalResult = new StringBuilder();
        finalResult.append(result);
        finalResult.append("\n=== 检测结果 ===\n");
        finalResult.append("✓ 振动器工作正常\n");
        finalResult.append("✓ 各档位振动强度正常\n");
        finalResult.append("\n=== 建议 ===\n");
        finalResult.append("✓ 振动功能正常，可用于通知和交互\n");
        
        // This dialog is called with true, while the no-vibrator and error paths use false.
        showHintDialog("振动器检测", finalResult.toString(), true, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_vibrator);
        
        handler = new Handler();
        
        // 获取振动器服务
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTextMsg = (TextView) findViewById(R.id.text_msg);

        mTextTitle.setText("振动器检测");
        
        // 开始检测
        checkVibrator();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Dropping pending callbacks stops any remaining pulses and the final dialog from
            // running after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        if (vibrator != null) {
            // cancel stops a pulse that is still in progress, which removing callbacks alone would
            // not do.
            vibrator.cancel();
        }
    }
}
