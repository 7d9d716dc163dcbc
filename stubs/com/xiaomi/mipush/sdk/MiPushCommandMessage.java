// Stand-in for the Xiaomi push SDK's MiPushCommandMessage (not on Maven Central): the result of
// one command such as register.
package com.xiaomi.mipush.sdk;

public class MiPushCommandMessage implements java.io.Serializable {
}
