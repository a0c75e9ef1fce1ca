/*
 * Launch checks for the home tab. One runs with no saved user and checks the defaults; the other
 * saves a user_info row through Screens.saveUser before launching and checks that the login and
 * the names come back from it.
 */
package com.velrovo.ebor.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velrovo.ebor.detection.UI.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** J1: the launcher starts MyApplication and MainActivity on the home tab. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void homeTabWithoutUserShowsDateAndUnverifiedCompany() throws Exception {
        Activity main = Screens.launchApp();
        assertTrue(main instanceof MainActivity);
        assertFalse(Screens.app().isLogined());
        // The city list is filled at launch, with 北京 first.
        assertEquals("北京", Screens.app().getCityBeans().get(0).getCityName());
        assertEquals("日常检测", Screens.text(main, R.id.main_title_text));
        // The shown date must equal today formatted as yyyy.MM.dd.
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()), Screens.text(main, R.id.detection_current_time));
        assertEquals("0", Screens.text(main, R.id.main_num_text));
        // With no user, the company field shows 未认证企业.
        assertEquals("未认证企业", Screens.text(main, R.id.company_name));
    }

    @Test
    public void savedUserRestoresLogin() throws Exception {
        // The row is saved and MyApplication.onCreate rerun before the launch, so the activity
        // finds the user already logged in.
        Screens.saveUser("7", "3", "Acme Media", "12", "Billboard");
        Activity main = Screens.launchApp();
        assertTrue(Screens.app().isLogined());
        assertEquals("7", Screens.app().getLoginUserId());
        assertEquals("Acme Media", Screens.text(main, R.id.company_name));
        assertEquals("Billboard", Screens.text(main, R.id.main_media_type_edit));
    }
}
