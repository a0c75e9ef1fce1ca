package com.velrovo.ebor.detection;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velrovo.ebor.detection.App.MyApplication;
import com.velrovo.ebor.detection.DB.EborUserSQLiteOpenHelper;
import com.velrovo.ebor.detection.UI.StartJBActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** Launching the app's screens as the app does, and waiting on the main looper. */
public final class Screens {
    private Screens() {
    }

    public static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** The activity that the manifest's launcher intent names, created, started and resumed. */
    public static Activity launchApp() throws ClassNotFoundException {
        return launchController().get();
    }

    public static ActivityController<? extends Activity> launchController() throws ClassNotFoundException {
        Application app = app();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The activity that from started last, launched with that intent. */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(cls.getName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " started, got " + intent);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The text of the last MyToast shown, or null. */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.my_toast_text)).getText().toString();
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(lastToast()));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** A finger drawn 400 pixels down over the view, as a pull to refresh. */
    public static void pullDown(View view) {
        long now = SystemClock.uptimeMillis();
        float[] ys = {10, 200, 410};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            MotionEvent event = MotionEvent.obtain(now, now + i, actions[i], 50, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A copy of the backend's sample JPEG (320x240), as a picture on the device. */
    public static String picture() throws IOException {
        File file = File.createTempFile("picture", ".jpg");
        Files.copy(Paths.get("stubs/server/sample.jpg"), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file.getAbsolutePath();
    }

    /** The report screen that the home tab's start button opens. */
    public static StartJBActivity reportScreen(Activity main) {
        click(main, R.id.start_to_jc);
        return follow(main, StartJBActivity.class);
    }

    /** Picks these pictures in the album that the report screen opened. */
    public static void pickFromAlbum(Activity report, String... paths) {
        click(report, R.id.take_pic_from_album);
        Intent album = shadowOf(report).getNextStartedActivityForResult().intent;
        Intent picked = new Intent().putStringArrayListExtra("selected_imgs", new ArrayList<>(Arrays.asList(paths)));
        shadowOf(report).receiveResult(album, Activity.RESULT_OK, picked);
    }

    /** Hands the result that from set, as it finishes, back to to, which started it. */
    public static void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A traft_info row of this user, as the report screen saves it, with no picture file. */
    public static void saveDraft(String userId, String tableId, String type) {
        ContentValues values = new ContentValues();
        values.put("table_id", tableId);
        values.put("user_id", userId);
        values.put("type", type);
        values.put("remark", "");
        values.put("media_name", "公交站牌");
        values.put("num", "1");
        values.put("image_path", "/none.jpg");
        values.put("images", "[]");
        new EborUserSQLiteOpenHelper(app()).getWritableDatabase().insert("traft_info", null, values);
    }

    /** A user_info row as a login leaves it, then the app started again so that it reads it. */
    public static void saveUser(String userId, String bId, String company, String mediaId, String mediaName) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("b_id", bId);
        values.put("client_id", "c" + userId);
        values.put("user_head_path", "");
        values.put("phone_num", "13800000000");
        values.put("nick_name", "inspector");
        values.put("user_head_local_path", "");
        values.put("media_id", mediaId);
        values.put("media_name", mediaName);
        values.put("company_name", company);
        new EborUserSQLiteOpenHelper(app()).getWritableDatabase().insert("user_info", null, values);
        app().onCreate();
    }
}
