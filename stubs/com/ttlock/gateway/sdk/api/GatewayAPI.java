// Stand-in for the TTLock gateway SDK's GatewayAPI (vendor AAR, not on Maven Central); the app
// only declares a field of this type.
package com.ttlock.gateway.sdk.api;

public class GatewayAPI {
}
