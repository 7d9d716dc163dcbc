// Plain stand-in for the Tencent GDT ad SDK (no real ads): every load reports "no ad".
package com.qq.e.comm.pi;

public interface AdData {
    int getECPM();

    int getAdPatternType();

    String getTitle();

    String getDesc();
}
