/*
 * Robolectric test of BleLockManager.openDoorWithoutBean with no lock in reach. Every callback
 * result goes into one list, so the count and the order show which calls reported. An empty MAC
 * adds nothing and the unreachable MAC adds the connection-failure string. A successful unlock
 * fired straight into the manager's event dispatcher adds "opened", and the next unreachable open
 * then reports failure again.
 */
package com.fenlanor.bluetoothlock;

import android.app.Activity;

import com.fenlanor.bluetoothlock.callback.LockCallbacks;
import com.fenlanor.community.AppCallbacks;
import com.fenlanor.openui.ui.Screens;
import com.ttlock.bl.sdk.entity.Error;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class BleLockManagerTest extends Screens {

    /** Opening a door from its key data (as the key screens' auth flow calls it): a lock out of reach reports a connection failure, also after an earlier open succeeded; no MAC reports nothing. */
    @Test
    public void openDoorWithoutBeanReportsFailureWhenTheLockIsNotReached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppCallbacks.init(activity);
        List<String> results = new ArrayList<>();
        LockCallbacks.UnbindCallback callback = new LockCallbacks.UnbindCallback() {
            @Override
            public void onSuccess() {
                results.add("opened");
            }

            @Override
            public void onFailure(String error) {
                results.add(error);
            }
        };
        BleLockManager manager = BleLockManager.getInstance(activity);
        manager.openDoorWithoutBean(activity, "5.3.2.1.1", "admin", "key", "aes", "", callback);
        manager.openDoorWithoutBean(activity, "5.3.2.1.1", "admin", "key", "aes", "AA:00:00:00:00:99", callback);
        // Waiting for the first result and then idling 100 ms lets a late report from the
        // empty-MAC call reach the list before it is compared.
        await(() -> !results.isEmpty());
        idle(100);
        assertEquals(List.of(activity.getString(R.string.bluetoothconnectionfailure)), results);

        // the lock opens (its answer arriving late, no disconnect after it); the next open that can't connect still reports it
        manager.eventDispatcher.onUnlock(null, Error.SUCCESS);
        manager.openDoorWithoutBean(activity, "5.3.2.1.1", "admin", "key", "aes", "AA:00:00:00:00:99", callback);
        await(() -> results.size() == 3);
        assertEquals("opened", results.get(1));
        assertEquals(activity.getString(R.string.bluetoothconnectionfailure), results.get(2));
    }
}
