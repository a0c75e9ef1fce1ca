/*
 * Drives the login, SMS code and register screens under Robolectric against a local Backend,
 * reaching them from the home screen through the personal center. Refusals made on the screen are
 * asserted on the last toast at once, while answers from the backend are awaited with
 * waitForToast. Success cases also check the stored user, the application's login state and the
 * activity started next.
 */
package com.velrovo.ebor.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.view.View;

import com.velrovo.ebor.detection.DB.EborUserSQLiteOpenHelper;
import com.velrovo.ebor.detection.UI.LoginActivity;
import com.velrovo.ebor.detection.UI.MainActivity;
import com.velrovo.ebor.detection.UI.PersonCenterActivity;
import com.velrovo.ebor.detection.UI.RegisterActivity;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** J5 login, J6 SMS code, J7 register, and the checks they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void startBackend() throws Exception {
        // Each test starts with a running backend; loginRefusals stops it to cause the network
        // error.
        Backend.start();
    }

    private LoginActivity loginScreen() throws Exception {
        return loginScreen(Screens.launchApp());
    }

    /**
     * Home, then the personal center, then the personal info entry, which leads to LoginActivity.
     */
    private LoginActivity loginScreen(Activity main) {
        Screens.click(main, R.id.personal_center_img);
        PersonCenterActivity center = Screens.follow(main, PersonCenterActivity.class);
        Screens.click(center, R.id.personal_info_view);
        return Screens.follow(center, LoginActivity.class);
    }

    private void login(LoginActivity login, String phone, String password) {
        Screens.type(login, R.id.login_phone_edit, phone);
        Screens.type(login, R.id.login_pwd_edit, password);
        Screens.click(login, R.id.to_login_text);
    }

    @Test
    public void loginSavesUserAndOpensHome() throws Exception {
        // A draft saved beforehand lets the home screen show a count after login; while logged
        // out, its draft area stays invisible.
        Screens.saveDraft("1", "1000", "0");
        ActivityController<? extends Activity> home = Screens.launchController();
        assertEquals(View.INVISIBLE, home.get().findViewById(R.id.draft_layout).getVisibility());
        LoginActivity login = loginScreen(home.get());
        login(login, "13800000001", "123456");
        Screens.waitForToast("登录成功");
        assertTrue(Screens.app().isLogined());
        assertEquals("示例传媒", Screens.app().getCompanyName());
        // The user row is checked in SQLite, not only in memory.
        Cursor row = new EborUserSQLiteOpenHelper(login).getReadableDatabase().rawQuery("select user_id, company_name from user_info", null);
        assertTrue(row.moveToFirst());
        assertEquals("1", row.getString(0));
        assertEquals("示例传媒", row.getString(1));
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        ActivityInfo target = login.getPackageManager().resolveActivity(started, 0).activityInfo;
        // MainActivity is singleTask, so the intent goes to the existing home through newIntent
        // instead of a new activity, which the next line replays.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, target.launchMode);
        home.newIntent(started);
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.draft_layout).getVisibility());
        // After the new intent, the saved draft shows as a count of 1.
        assertEquals("1", Screens.text(home.get(), R.id.draft_num));
    }

    @Test
    public void loginRefusals() throws Exception {
        LoginActivity login = loginScreen();
        // Ten digits starting with 2 are refused on the screen, before any request.
        login(login, "2380000000", "123456");
        assertEquals("电话号码格式不正确", Screens.lastToast());
        login(login, "13800000001", "");
        assertEquals("请输入密码", Screens.lastToast());
        // A well-formed phone with a wrong password needs the backend's answer, hence the wait.
        login(login, "13800000001", "wrong");
        Screens.waitForToast("手机号或密码错误");
        assertFalse(Screens.app().isLogined());
        // With the backend down, the same valid login ends in the network error toast.
        Backend.stop();
        login(login, "13800000001", "123456");
        Screens.waitForToast("网络出错");
    }

    @Test
    public void smsCodeThenRegister() throws Exception {
        LoginActivity login = loginScreen();
        Screens.click(login, R.id.to_register);
        RegisterActivity register = Screens.follow(login, RegisterActivity.class);
        // Seven digits fail the format check when a code is requested.
        Screens.type(register, R.id.register_phone_edit, "1390000");
        Screens.click(register, R.id.get_code_text);
        assertEquals("所填手机号码格式错误", Screens.lastToast());
        Screens.type(register, R.id.register_phone_edit, "13900000009");
        Screens.click(register, R.id.get_code_text);
        Screens.waitForToast("验证码已发送");
        // Text starting with "获取验证码(5" means the countdown is running and still in its fifties.
        Screens.waitFor(() -> Screens.text(register, R.id.get_code_text).startsWith("获取验证码(5"));
        // The countdown's last second: then the button answers again and counts from 59 anew.
        Field time = RegisterActivity.class.getDeclaredField("time");
        // setAccessible lets reflection write the field whatever its declared access.
        time.setAccessible(true);
        time.setInt(register, 1);
        Screens.waitFor(() -> Screens.text(register, R.id.get_code_text).equals("获取验证码"));
        assertTrue(register.findViewById(R.id.get_code_text).isClickable());
        // A second request is proven by any new toast, since its text is not asserted.
        int toasts = ShadowToast.shownToastCount();
        Screens.click(register, R.id.get_code_text);
        Screens.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        Screens.waitFor(() -> Screens.text(register, R.id.get_code_text).startsWith("获取验证码(5"));
        // The backend keeps the code it sent for this number, so the test can type the right one.
        String code = Backend.codeFor("13900000009");
        assertNotNull(code);

        // The register checks come in order: code, then password, then phone format, and each
        // refusal names only the first failing field.
        Screens.click(register, R.id.register_text);
        assertEquals("请填写验证码", Screens.lastToast());
        Screens.type(register, R.id.register_code_edit, code);
        Screens.click(register, R.id.register_text);
        assertEquals("请填写密码", Screens.lastToast());
        Screens.type(register, R.id.register_pwd_edit, "secret");
        Screens.type(register, R.id.register_phone_edit, "139");
        Screens.click(register, R.id.register_text);
        assertEquals("手机号码格式错误", Screens.lastToast());
        Screens.type(register, R.id.register_phone_edit, "13900000009");
        // Picks a code that surely differs from the real one: "111111" if the real code is
        // "000000", else "000000".
        Screens.type(register, R.id.register_code_edit, "000000".equals(code) ? "111111" : "000000");
        Screens.click(register, R.id.register_text);
        Screens.waitForToast("验证码错误");

        Screens.type(register, R.id.register_code_edit, code);
        Screens.click(register, R.id.register_text);
        Screens.waitForToast("注册成功");
        assertTrue(Screens.app().isLogined());
        // A newly registered account reports a bId of "0".
        assertEquals("0", Screens.app().getbId());
        assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }
}
