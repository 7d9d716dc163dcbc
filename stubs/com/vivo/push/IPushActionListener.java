// Stand-in for the vivo push SDK's IPushActionListener (not on Maven Central); state 0 = done.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
