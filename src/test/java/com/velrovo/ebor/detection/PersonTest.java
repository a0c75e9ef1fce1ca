/*
 * Covers the person center screen in its logged-out and logged-in states, the instructions web
 * page, logout, and two small utilities. personCenter opens the screen by clicking the main
 * activity's personal_center_img view. Tests that need a login store a user with Screens.saveUser
 * first. Logout is checked across the app object, the record_num preferences, the user_info table
 * and the screen's own views. The helpers test feeds network states through the
 * ConnectivityManager shadow to the network check, and compares Base64 output exactly.
 */
package com.velrovo.ebor.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.velrovo.ebor.detection.DB.EborUserSQLiteOpenHelper;
import com.velrovo.ebor.detection.UI.DetectionListActivity;
import com.velrovo.ebor.detection.UI.LoginActivity;
import com.velrovo.ebor.detection.UI.OrderRecorderActivity;
import com.velrovo.ebor.detection.UI.PersonCenterActivity;
import com.velrovo.ebor.detection.UI.WebViewActivity;
import com.velrovo.ebor.detection.Utils.Base64EncodeUtils;
import com.velrovo.ebor.detection.Utils.NetConnectionStateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;

/** J22 person center, J23 web pages, J24 logout, J25 helpers. */
@RunWith(RobolectricTestRunner.class)
public class PersonTest {

    private static PersonCenterActivity personCenter() throws Exception {
        Activity main = Screens.launchApp();
        Screens.click(main, R.id.personal_center_img);
        // Fails unless the click starts PersonCenterActivity from the main activity.
        return Screens.follow(main, PersonCenterActivity.class);
    }

    @Test
    public void entriesNeedLogin() throws Exception {
        PersonCenterActivity center = personCenter();
        assertEquals("未登录", Screens.text(center, R.id.personal_center_user_name));
        // Logged out, the logout entry is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, center.findViewById(R.id.exit_account).getVisibility());
        // Each of these three entries must open LoginActivity when no user is logged in, not its
        // own screen.
        for (int entry : new int[]{R.id.personal_info_view, R.id.to_jb_list, R.id.to_order_record}) {
            Screens.click(center, entry);
            Screens.follow(center, LoginActivity.class);
        }
    }

    @Test
    public void loggedInEntriesOpenListsAndBackCloses() throws Exception {
        Screens.saveUser("1", "1", "示例传媒", "11", "公交站牌");
        PersonCenterActivity center = personCenter();
        // The name and phone shown are not among the saveUser arguments.
        assertEquals("inspector", Screens.text(center, R.id.personal_center_user_name));
        assertEquals("13800000000", Screens.text(center, R.id.personal_center_tel));
        Screens.click(center, R.id.to_jb_list);
        Screens.follow(center, DetectionListActivity.class);
        Screens.click(center, R.id.to_order_record);
        Screens.follow(center, OrderRecorderActivity.class);
        Screens.click(center, R.id.personal_center_back);
        // The back control finishes the person center rather than opening another screen.
        assertTrue(center.isFinishing());
    }

    @Test
    public void webPageLoadsUnderItsTitle() throws Exception {
        PersonCenterActivity center = personCenter();
        Screens.click(center, R.id.to_product_instructions);
        WebViewActivity web = Screens.follow(center, WebViewActivity.class);
        assertEquals("使用说明", Screens.text(web, R.id.web_title));
        WebView webView = web.findViewById(R.id.web_view);
        // The page URL is fixed per entry, and the entry also sets the title shown above the web
        // view.
        assertEquals("http://api.app.example/site/instructions", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void logoutClearsUser() throws Exception {
        Screens.saveUser("1", "1", "示例传媒", "11", "公交站牌");
        // A record_num entry is stored first, so logout can be seen clearing that whole
        // preferences file.
        Screens.app().getSharedPreferences("record_num", Context.MODE_PRIVATE).edit().putInt("2026.01.01", 2).commit();
        PersonCenterActivity center = personCenter();
        assertEquals(View.VISIBLE, center.findViewById(R.id.exit_account).getVisibility());
        Screens.click(center, R.id.exit_account);
        assertFalse(Screens.app().isLogined());
        // After logout the user id and media name are empty strings, not null.
        assertEquals("", Screens.app().getLoginUserId());
        assertEquals("", Screens.app().getMediaName());
        assertTrue(Screens.app().getSharedPreferences("record_num", Context.MODE_PRIVATE).getAll().isEmpty());
        // Logout also empties the user_info table in the app's database.
        assertEquals(0, new EborUserSQLiteOpenHelper(center).getReadableDatabase().rawQuery("select * from user_info", null).getCount());
        assertEquals("未登录", Screens.text(center, R.id.personal_center_user_name));
        assertEquals(View.INVISIBLE, center.findViewById(R.id.exit_account).getVisibility());
    }

    @Test
    public void helpers() {
        ConnectivityManager connectivity = (ConnectivityManager) Screens.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the check returns false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(NetConnectionStateUtil.NetConnection(Screens.app()));
        // A connected Wi-Fi network makes the check return true.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetConnectionStateUtil.NetConnection(Screens.app()));

        String encoded = Base64EncodeUtils.Base64Encode("广告检测");
        // The encoder is checked by decoding its output with Android's Base64 as UTF-8 and getting
        // the original text back.
        assertEquals("广告检测", new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8));
        // The exact output is pinned too, including the trailing newline that Android's
        // Base64.DEFAULT flag appends.
        assertEquals("5bm/5ZGK5qOA5rWL\n", encoded);
    }
}
