/*
 * Runs an NFC card-swipe check. It finds out whether NFC hardware exists and is switched on, shows
 * a hint dialog, and when NFC is usable it arms a six-second timeout. While the activity is
 * resumed, foreground dispatch sends each tag intent back to this same single-top activity through
 * onNewIntent. There handleIntent marks the card as found, cancels the timeout and shows the tag's
 * technologies. cardDetected is shared between handleIntent and the timeout runnable, and
 * isDispatchEnabled pairs each enable in onResume with one disable in onPause or onDestroy.
 */
package com.syrator;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlanor.openui.R;

public class CardTestActivity extends BaseTestActivity {

    /**
     * Null when the device has no NFC adapter; onResume, onPause and onDestroy test it before use.
     */
    private NfcAdapter nfcAdapter;
    /**
     * Built by initNFC only while NFC is on; if it is still null, onResume calls initNFC again to
     * build it.
     */
    private PendingIntent pendingIntent;
    private IntentFilter[] intentFiltersArray;
    private String[][] techListsArray;
    
    private Handler handler;
    private TextView mText;
    private boolean hasNfcHardware = false;
    private boolean isNfcEnabled = false;
    private boolean cardDetected = false;
    /**
     * True from enableForegroundDispatch until the next disable, so whichever of onPause or
     * onDestroy runs second skips its disable.
     */
    private boolean isDispatchEnabled = false;

    /**
     * 获取 Tag 的技术类型信息
     */
    private String getTagTechInfo(Tag tag) {
        // Keeps the part of each technology name after its last dot and joins the parts with
        // commas: android.nfc.tech.NfcA and android.nfc.tech.MifareClassic give "NfcA,
        // MifareClassic", and an empty list gives "Unknown".
        StringBuilder techInfo = new StringBuilder();
        String[] techList = tag.getTechList();
        
        for (String tech : techList) {
            if (techInfo.length() > 0) {
                techInfo.append(", ");
            }
            // 获取简短的类名
            String shortName = tech.substring(tech.lastIndexOf('.') + 1);
            techInfo.append(shortName);
        }
        
        return techInfo.length() > 0 ? techInfo.toString() : "Unknown";
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        
        // Accepts all three discovery actions, because the dispatch set up in initNFC can deliver
        // a tag under any of them, depending on which filter matched.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) ||
            NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) ||
            NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (tag != null) {
                cardDetected = true;
                // Cancels the pending six-second timeout so it cannot replace the success dialog
                // with the fallback pass/fail one.
                handler.removeCallbacksAndMessages(null);
                
                // 获取卡片类型信息
                String cardTypeInfo = getTagTechInfo(tag);
                upDateHintDialog("刷卡检测", 
                    "检测到 NFC 卡！\n" +
                    "卡片类型：" + cardTypeInfo + "\n" +
                    "点击合格进入下一项，不合格重试", true);
                Toast.makeText(this, "刷卡成功", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 初始化 NFC
     */
    @SuppressWarnings("deprecation")
    private void initNFC() {
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        
        // Without a default adapter the device lacks NFC, so both flags stay false and onCreate
        // shows the unsupported message.
        if (nfcAdapter == null) {
            hasNfcHardware = false;
            isNfcEnabled = false;
            return;
        }
        
        hasNfcHardware = true;
        isNfcEnabled = nfcAdapter.isEnabled();
        
        // With NFC off, the dispatch objects stay null. onResume builds them later if the adapter
        // reports enabled by then.
        if (!isNfcEnabled) {
            return;
        }

        // 创建 PendingIntent
        pendingIntent = PendingIntent.getActivity(
            this, 
            0,
            new Intent(this, CardTestActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            0
        );

        // 设置 Intent Filter
        IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        // The wildcard MIME type lets the first filter match tag intents carrying data of any
        // type, next to the plain action filters. The single tech list matches a tag for tech
        // discovery only when it offers both MifareClassic and NfcA.
        try {
            tagDetected.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("fail", e);
        }

        // 设置 Intent Filters
        intentFiltersArray = new IntentFilter[]{
            tagDetected,
            new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED),
            new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
            new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED)
        };

        // 支持的卡技术列表
        techListsArray = new String[][]{
            new String[]{MifareClassic.class.getName(), NfcA.class.getName()}
        };
    }

    /**
     * 开始刷卡检测
     */
    private void startNfcDetection() {
        // Reset before posting so that a card seen in an earlier round cannot suppress this
        // round's timeout.
        cardDetected = false;
        
        // 6秒超时
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Shows the pass/fail choice and a toast only if no tag arrived within six
                // seconds.
                if (!cardDetected) {
                    upDateHintDialog(true);  // 显示合格/不合格
                    Toast.makeText(CardTestActivity.this, 
                        "未检测到 NFC 卡，请点击合格/不合格", 
                        Toast.LENGTH_SHORT).show();
                }
            }
        }, 6000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_card);

        // Created before startNfcDetection, which posts the timeout on it.
        handler = new Handler();
        
        initNFC();

        // Without usable NFC the swipe cannot happen, so the pass/fail choice is offered at once
        // and no timeout is armed.
        if (!hasNfcHardware || !isNfcEnabled) {
            // NFC 不可用，直接显示合格/不合格
            showHintDialog("刷卡检测",
                !hasNfcHardware ? "设备不支持 NFC 功能！" : "NFC 未启用，请开启后重试！",
                true, null);
        } else {
            // NFC 可用，显示提示并开始检测
            showHintDialog("刷卡检测", "请刷卡或将 NFC 卡靠近手机背面！", false, null);
            startNfcDetection();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(0);
        
        // 禁用前台分发
        if (nfcAdapter != null && nfcAdapter.isEnabled() && isDispatchEnabled) {
            nfcAdapter.disableForegroundDispatch(this);
            isDispatchEnabled = false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Tag intents arrive here because the PendingIntent targets this activity with SINGLE_TOP,
        // so the running instance receives them instead of a new one.
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 暂停时禁用前台分发
        if (nfcAdapter != null && nfcAdapter.isEnabled() && isDispatchEnabled) {
            nfcAdapter.disableForegroundDispatch(this);
            isDispatchEnabled = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            // Covers NFC being switched on after onCreate: the dispatch objects are created now,
            // before their first use.
            if (pendingIntent == null) {
                initNFC();
            }
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFiltersArray, techListsArray);
            isDispatchEnabled = true;
        }
    }
}
