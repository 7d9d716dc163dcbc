/*
 * Checks the login screen's test paths. A long press on the logo signs in the seeded test phone
 * and opens home. The check account name, with the agreement ticked, opens the test menu. With
 * adsReady set, the country code starts at +60 and takes the code picked in the country list. The
 * tests change AppSettings statics, so reset restores them and closes screens after each test,
 * keeping one test's account name or ad flag out of the next.
 */
package com.fenlanor.community.home;

import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlanor.community.R;
import com.fenlanor.mclient.client.ZghlMClient;
import com.fenlanor.openui.AppSettings;
import com.fenlanor.openui.ui.Screens;
import com.fenlanor.openui.ui.main.CountryCodeActivity;
import com.fenlanor.openui.utils.SpUtil;
import com.syrator.TestMainActivity;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The test login: the seeded test phones sign in with 9999 after the splash ads, to home or, for
 * "check", to the test menu. The overseas build's country codes come from the app's server.
 */
public class ZGLoginActivityTest extends Screens {

    @After
    public void reset() {
        AppSettings.accountName = "";
        AppSettings.adsReady = false;
        closeAll();
    }

    @Test
    public void logoLongPressSignsInTheTestPhone() {
        // Consent is stored first, as agreeing on the welcome screen would store it.
        SpUtil.put("user_privacy_state", true);
        start(ZGLoginActivity.class).findViewById(R.id.img_logo).performLongClick();
        next(ZGHomeActivity.class);
        // The long press signs in 13000000001, not the 13800000001 that signIn gives in the other
        // tests.
        assertEquals("13000000001", ZghlMClient.getInstance().getUserPhone());
    }

    @Test
    public void checkBuildStartsTheTestMenu() {
        AppSettings.accountName = "check";
        ZGLoginActivity login = start(ZGLoginActivity.class);
        ((CheckBox) login.findViewById(R.id.rg_check_agreement)).setChecked(true);
        // The agreement box is ticked before the test button is pressed.
        login.findViewById(R.id.btn_start_test).performClick();
        nextIntent(TestMainActivity.class);
    }

    @Test
    public void pickedCountryCodeShowsOnTheLoginScreen() {
        AppSettings.adsReady = true;
        ZGLoginActivity login = start(ZGLoginActivity.class);
        // +60 is the code shown before any pick.
        assertEquals("+60", text(login, R.id.tv_country_code));
        login.findViewById(R.id.tv_country_code).performClick();
        CountryCodeActivity codes = next(CountryCodeActivity.class);
        RecyclerView list = codes.findViewById(R.id.recy_country);
        assertEquals("China", ((TextView) row(list, 0).findViewById(R.id.text_name)).getText().toString());
        // tap picks the row showing +852; the list screen then finishes and the login screen shows
        // the picked code.
        tap(list, "+852");
        assertTrue(codes.isFinishing());
        assertEquals("+852", text(login, R.id.tv_country_code));
    }
}
