/*
 * Checks that the services tab leaves out the authorisation item when the first project in the
 * seed has app_accredit set to "N". The seed change is applied once, before any test of this class
 * runs, so every sign-in here sees that project without authorisation. close() shuts every screen
 * after the test.
 */
package com.fenlanor.openui.ui.main;

import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlanor.openui.R;
import com.fenlanor.openui.ui.Screens;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** A default room whose project gives no authorisation (app_accredit "N"). */
public class ServiceTabAccreditTest extends Screens {

    /** Hides Screens.startServer: the server starts with the changed seed. */
    @BeforeClass
    public static void startServer() {
        startServer(seed -> seed.getJSONArray("projects").getJSONObject(0).put("app_accredit", "N"));
    }

    @After
    public void close() {
        closeAll();
    }

    /** The base home's services tab leaves the authorisation item out. */
    @Test
    public void servicesTabLeavesOutAuthorisation() {
        HomeActivity home = homeAfterSignIn(LoginActivity.class, HomeActivity.class);
        ((RadioGroup) home.findViewById(R.id.radio_group)).check(1);
        await(() -> home.fragments.get(1).getView() != null);
        RecyclerView grid = home.fragments.get(1).getView().findViewById(R.id.recy_service);
        // Seven names are expected, so the grid must reach index 6 before its texts are compared.
        row(grid, 6);
        assertEquals("密码开门|访客密码|开门记录|呼叫转移|联系物业|电梯|室内机|", texts(grid));
    }
}
