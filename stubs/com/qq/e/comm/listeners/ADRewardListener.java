// Plain stand-in for the Tencent GDT ad SDK (no real ads): every load reports "no ad".
package com.qq.e.comm.listeners;

import java.util.Map;

public interface ADRewardListener {
    void onReward(Map<String, Object> map);
}
