/*
 * Holds one process-wide on/off flag in a lazily created singleton. The holder class loads on the
 * first getInstance call, and the flag is false until setEnabled changes it.
 */
package com.fenlanor.openui.push;

/**
 * 单例持有的开关状态
 */
public class PushSwitch {

    private boolean pushEnabled;

    private static class InstanceHolder {
        private static PushSwitch instance = new PushSwitch();
    }

    public static PushSwitch getInstance() {
        return PushSwitch.InstanceHolder.instance;
    }

    public boolean isEnabled() {
        return pushEnabled;
    }

    public void setEnabled(boolean enabled) {
        this.pushEnabled = enabled;
    }
}
