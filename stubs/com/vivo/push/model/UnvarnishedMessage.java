// Stand-in for the vivo push SDK's UnvarnishedMessage (not on Maven Central): a pass-through message.
package com.vivo.push.model;

public class UnvarnishedMessage {
    private String message;

    /**
     * Always null here, because nothing sets message.
     */
    public String getMessage() {
        return message;
    }
}
