// Plain stand-in for the Tencent GDT ad SDK (no real ads): every load reports "no ad".
// Extra load parameters; this stand-in has no ad server to send them to.
package com.qq.e.comm.constants;

public class LoadAdParams {
}
