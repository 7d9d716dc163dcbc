// Stand-in for the vivo push SDK's VivoPushException (not on Maven Central).
package com.vivo.push.util;

public class VivoPushException extends Exception {
}
