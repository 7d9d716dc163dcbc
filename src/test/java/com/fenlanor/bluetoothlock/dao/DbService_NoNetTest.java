/*
 * Checks the offline request queue of DbService_NoNet. Two requests saved through separate
 * instances must come back from a fresh instance in insertion order, with URL, method, body and
 * auth head intact. An update carrying the first entry's id must replace that entry in place
 * rather than add a third.
 */
package com.fenlanor.bluetoothlock.dao;

import android.content.Context;

import com.fenlanor.bluetoothlock.ApiConfig;
import com.fenlanor.bluetoothlock.model.NoNetRequest;

import com.fenlanor.openui.ui.Screens;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class DbService_NoNetTest extends Screens {

    /**
     * Builds a queued request with a fixed bearer head, so the stored head can be compared
     * afterwards.
     */
    private static NoNetRequest request(String url, String method, String map) {
        NoNetRequest request = new NoNetRequest();
        request.setHead("Bearer token");
        request.setMap(map);
        request.setUrl(url);
        request.setRequesttype(method);
        return request;
    }

    /** Offline queue: failed writes are kept in order across screens; the add-lock screen overwrites its queued POST by id. */
    @Test
    public void failedWritesAreQueuedAndTheQueuedLockPostIsReplaced() {
        Context app = RuntimeEnvironment.getApplication();
        new DbService_NoNet(app).saveNoNetRequest(request(ApiConfig.getLocksUrl(), "POST", "{\"lock_name\":\"S1\"}"));
        new DbService_NoNet(app).saveNoNetRequest(request(ApiConfig.getPasswordUrl() + "/LI1", "DELETE", "{}"));

        DbService_NoNet queue = new DbService_NoNet(app);
        NoNetRequest again = request(ApiConfig.getLocksUrl(), "POST", "{\"lock_name\":\"S2\"}");
        // Taking the id from the stored list ties the update to the row the queue assigned, which
        // is what makes it a replacement.
        again.setId(queue.getNoNetRequestList().get(0).getId());
        queue.updateNoNetRequest(again);

        List<NoNetRequest> queued = new DbService_NoNet(app).getNoNetRequestList();
        assertEquals(2, queued.size());
        assertEquals("{\"lock_name\":\"S2\"}", queued.get(0).getMap());
        assertEquals("POST", queued.get(0).getRequesttype());
        assertEquals(ApiConfig.getPasswordUrl() + "/LI1", queued.get(1).getUrl());
        assertEquals("DELETE", queued.get(1).getRequesttype());
        assertEquals("Bearer token", queued.get(1).getHead());
    }
}
