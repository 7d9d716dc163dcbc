// Plain stand-in for the ByteDance CSJ ad SDK (no real ads): every load reports "no ad".
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationNativeManager extends MediationBaseManager {
    boolean isExpress();
}
