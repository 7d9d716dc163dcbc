// Stand-in for the TTLock Bluetooth lock SDK's ExtendedBluetoothDevice (vendor AAR, not on Maven
// Central): a lock seen in a scan; one lock per MAC address.
package com.ttlock.bl.sdk.scanner;

public class ExtendedBluetoothDevice {
    private final String name;
    private final String address;
    /** True while the lock waits to be bound to an administrator. */
    private boolean settingMode;

    public ExtendedBluetoothDevice(String name, String address, boolean settingMode) {
        this.name = name;
        this.address = address;
        this.settingMode = settingMode;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public boolean isSettingMode() {
        return settingMode;
    }

    public void setSettingMode(boolean settingMode) {
        this.settingMode = settingMode;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ExtendedBluetoothDevice && address != null
                && address.equals(((ExtendedBluetoothDevice) o).address);
    }

    @Override
    public int hashCode() {
        return address == null ? 0 : address.hashCode();
    }
}
