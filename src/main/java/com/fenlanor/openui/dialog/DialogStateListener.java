/*
 * Callback base for BaseDialog state changes; every method is an empty default, so a subclass
 * overrides only the events it needs.
 */
package com.fenlanor.openui.dialog;

import androidx.annotation.NonNull;

public abstract class DialogStateListener {

    public void onCancel( @NonNull BaseDialog dialog){

    }

    public void onDismiss( @NonNull BaseDialog dialog){

    }

    public void onHide( @NonNull BaseDialog dialog){

    }

    public void onShow( @NonNull BaseDialog dialog){

    }
}
