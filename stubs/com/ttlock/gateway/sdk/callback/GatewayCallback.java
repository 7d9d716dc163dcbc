// Stand-in for the TTLock gateway SDK's GatewayCallback (vendor AAR, not on Maven Central); the
// app only declares a field of this type.
package com.ttlock.gateway.sdk.callback;

public interface GatewayCallback {
}
