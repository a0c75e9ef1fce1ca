/*
 * Drives MainActivity under Robolectric to check its bottom tabs, the draft badge, the double back
 * press exit, the location display and today's picture count. Each test launches the app through
 * Screens, acts on views or on system service shadows, and then asserts on view state, shared
 * preferences or the app object. The color and icon helpers read a TextView's current text colour
 * and the resource id an ImageView's drawable was created from, so that tab highlighting can be
 * compared with fixed values. The location and count tests step the main looper by hand, so posted
 * work runs before each assertion.
 */
package com.velrovo.ebor.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** J2 tabs, J3 draft badge, J4 exit, J8 location, J9 today's count: MainActivity and its home tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The view under the id must be a TextView, or the cast throws ClassCastException.
     */
    private static int color(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    private static int icon(Activity activity, int id) {
        // The view must be an ImageView, and the value is the drawable resource id that
        // Robolectric recorded when the drawable was created.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void tabsSwapFragmentsIconsAndColours() throws Exception {
        // The world tab fills its list from the backend, so the backend is started before launch.
        Backend.start();
        Activity main = Screens.launchApp();
        // This list is taken before the world tab is opened. Index 0 is the home tab's fragment,
        // which opening the world tab hides.
        List<Fragment> fragments = main.getFragmentManager().getFragments();
        Screens.click(main, R.id.world_view);
        assertEquals("世界单", Screens.text(main, R.id.main_title_text));
        assertTrue(fragments.get(0).isHidden());
        ListView worldList = main.findViewById(R.id.world_main_listview);
        // The world list's count includes its footer row, so a count above 1 means at least one
        // task has arrived.
        Screens.waitFor(() -> worldList.getCount() > 1);
        assertEquals(R.drawable.icon_world_checked, icon(main, R.id.world_image));
        assertEquals(R.drawable.icon_jiance_normal, icon(main, R.id.rc_image));
        // A checked tab uses rgb(70, 124, 212) for its text and an unchecked tab uses rgb(77, 77,
        // 77); the home tab is checked again below.
        assertEquals(Color.rgb(70, 124, 212), color(main, R.id.world_text));
        assertEquals(Color.rgb(77, 77, 77), color(main, R.id.rc_text));

        Screens.click(main, R.id.rc_view);
        assertEquals("日常检测", Screens.text(main, R.id.main_title_text));
        assertFalse(fragments.get(0).isHidden());
        // The fragment list is read again here: index 1 is the world tab's fragment, which opening
        // the home tab hides.
        assertTrue(main.getFragmentManager().getFragments().get(1).isHidden());
        assertEquals(R.drawable.icon_jiance_checked, icon(main, R.id.rc_image));
        assertEquals(Color.rgb(70, 124, 212), color(main, R.id.rc_text));
    }

    @Test
    public void draftBadgeCountsThisUsersDrafts() throws Exception {
        // Two drafts are stored under different first arguments, and the badge shows 1, so only
        // the draft that matches the saved user is counted.
        Screens.saveUser("1", "1", "示例传媒", "11", "公交站牌");
        Activity main = Screens.launchApp();
        // With no drafts the badge is INVISIBLE, not GONE, so it keeps its layout space.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.draft_layout).getVisibility());
        Screens.saveDraft("1", "1000", "0");
        Screens.saveDraft("2", "2000", "0");
        // The app is launched again, so the badge is read after both drafts exist.
        main = Screens.launchApp();
        assertEquals(View.VISIBLE, main.findViewById(R.id.draft_layout).getVisibility());
        assertEquals("1", Screens.text(main, R.id.draft_num));
    }

    @Test
    public void secondBackPressWithinTwoSecondsFinishes() throws Exception {
        Activity main = Screens.launchApp();
        // No clock time passes between the two presses, so the second one falls inside the exit
        // window. The first press only shows the toast.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", Screens.lastToast());
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /**
     * getDeclaredField searches only the object's own class and not its superclasses, so a name
     * that is missing there throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void locationFixReachesHomeTab() throws Exception {
        // Fine location permission is granted before launch, so the home tab can receive the
        // simulated fixes.
        shadowOf(Screens.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity main = Screens.launchApp();
        LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        // No address for the fix: it fails, and is only logged.
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // With no geocoder result the label keeps its initial text.
        assertEquals("定位中", Screens.text(main, R.id.current_location_text));

        Fragment detection = main.getFragmentManager().getFragments().get(0);
        // The geocoder is reached through two private fields: the home fragment's location client,
        // and that client's geocoder.
        Geocoder geocoder = (Geocoder) field(field(detection, "mlocationClient"), "geocoder");
        Address address = new Address(Locale.CHINA);
        address.setLocality("北京市");
        address.setSubLocality("朝阳区");
        address.setThoroughfare("建国路");
        address.setSubThoroughfare("88号");
        // From here the shadow geocoder returns this one address for any coordinates.
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        // The clock moves on 31 seconds and the fix is restamped with the new elapsed time, so the
        // second fix is newer than the first by more than 30 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // The label shows only the locality. The stored address joins locality, sub-locality,
        // thoroughfare and sub-thoroughfare with no separators, and this locality maps to region
        // "1".
        assertEquals("北京市", Screens.text(main, R.id.current_location_text));
        assertEquals("1", Screens.app().getRegionId());
        assertEquals("北京市朝阳区建国路88号", Screens.app().getAddress());
        List<Marker> markers = ((MapView) main.findViewById(R.id.detection_fragment_mapview)).getMap().getMapScreenMarkers();
        // Exactly one marker is on the map, placed at the fix's latitude of 39.9.
        assertEquals(1, markers.size());
        assertEquals(39.9, markers.get(0).getPosition().latitude, 1e-9);
    }

    @Test
    public void picturesTakenCountForToday() throws Exception {
        SharedPreferences prefs = Screens.app().getSharedPreferences("record_num", Context.MODE_PRIVATE);
        // record_num keys are dates in yyyy.MM.dd form. This stale day holds 3 pictures, which
        // must not count for today.
        prefs.edit().putInt("2000.01.01", 3).commit();
        Activity main = Screens.launchApp();
        // Today has no key yet, so the count starts at "0" despite the stale entry.
        assertEquals("0", Screens.text(main, R.id.main_num_text));
        main.sendBroadcast(new Intent("com.ebor.update.pic"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", Screens.text(main, R.id.main_num_text));
        // The first broadcast raises today's count to 1 and also removes the entry for the old
        // day.
        assertFalse(prefs.contains("2000.01.01"));
        main.sendBroadcast(new Intent("com.ebor.update.pic"));
        shadowOf(Looper.getMainLooper()).idle();
        // A second broadcast adds one more to today's count: 1 becomes 2.
        assertEquals("2", Screens.text(main, R.id.main_num_text));
    }
}
