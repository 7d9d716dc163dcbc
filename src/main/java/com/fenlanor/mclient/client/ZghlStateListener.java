/*
 * Each server call ends in onSuccess with data text to parse, or onError with a message to show.
 */
package com.fenlanor.mclient.client;

/**
 * Result of one server call: onSuccess gets the envelope code and the data as text.
 */
public interface ZghlStateListener {
    void onSuccess(int code, String data);

    void onError(int code, String msg);
}
