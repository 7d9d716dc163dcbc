/*
 * Reply holder that keeps the gate groups as a list but the Bluetooth locks as a single group;
 * is_expire is false and the lists null until filled.
 */
package com.fenlanor.mclient.client.beans;

import java.util.List;

/**
 * All keys of the user (/usergate/getKeyList): gate groups, the Bluetooth lock group and whether a
 * room has expired.
 */
public class AllKeysInfo {
    public List<AllKeysGateList> gate_list;
    public AllKeysGateList lock_list;
    public boolean is_expire;

    public List<AllKeysGateList> getGate_list() {
        return gate_list;
    }

    public AllKeysGateList getLock_list() {
        return lock_list;
    }

    public boolean isIs_expire() {
        return is_expire;
    }
}
