// Stand-in for the vivo push SDK's UPSNotificationMessage (not on Maven Central).
package com.vivo.push.model;

public class UPSNotificationMessage {
}
