/*
 * Robolectric tests of the report flows, all driven through Screens. Each test saves a user_info
 * row, builds the launcher activity and taps views, then builds whichever activity the tap started
 * with follow. Album picks are faked as results, and the test polls the main looper until a toast
 * appears. The checks then read what Backend.uploadedPictures() holds, the activities' finishing
 * state and the app's SQLite tables. Backend.start() runs before every test.
 */
package com.velrovo.ebor.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.velrovo.ebor.detection.DB.EborUserSQLiteOpenHelper;
import com.velrovo.ebor.detection.UI.DraftListActivity;
import com.velrovo.ebor.detection.UI.LoginActivity;
import com.velrovo.ebor.detection.UI.SelectMediaTypeActivity;
import com.velrovo.ebor.detection.UI.StartJBActivity;
import com.velrovo.ebor.detection.UI.WroldOrderDetailsActivity;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

/** J10 media type, J11 start report, J15 upload, J17 one-key upload, J20 world order detail. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Before
    public void startBackend() throws Exception {
        // Runs before each test method, ahead of any screen the test launches.
        Backend.start();
    }

    @Test
    public void dailyReportUploadsWatermarkedPictures() throws Exception {
        // Arguments are user id, b_id, company, media id and media name. A b_id of "1" is the
        // value that lets the start button open the next screen (see
        // homeButtonsNeedLoginAndVerifiedCompany).
        Screens.saveUser("1", "1", "示例传媒", "11", "公交站牌");
        Activity main = Screens.launchApp();
        StartJBActivity report = Screens.reportScreen(main);
        // Taps the album button, then answers the album intent with RESULT_OK and a selected_imgs
        // list holding the sample's path.
        Screens.pickFromAlbum(report, Screens.picture());
        Screens.click(report, R.id.commit_to_server);
        // Screens.click idles the looper only once, and the upload ends later, so waitForToast
        // keeps idling and polling for up to ten seconds.
        Screens.waitForToast("上传成功");
        assertTrue(report.isFinishing());
        List<byte[]> uploaded = Backend.uploadedPictures();
        assertEquals(1, uploaded.size());
        // The uploaded bytes must decode as an image, and a width of 320 means the 320x240 sample
        // went up without being resized.
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(uploaded.get(0)));
        assertEquals(320, image.getWidth());
        // The sample is blue at its bottom left; the white watermark text stands there now.
        boolean white = false;
        // Scans x 0..159 and y 180..239: the left half of the bottom quarter of a 320x240 picture.
        for (int x = 0; x < 160; x++) {
            for (int y = 180; y < 240; y++) {
                // The mask drops alpha, and the RGB is then compared as one packed number, so the
                // red byte decides first. For example, 0xf0f0f0 passes and pure blue 0x0000ff does
                // not. With |=, a single matching pixel is enough.
                white |= (image.getRGB(x, y) & 0xffffff) > 0xe0e0e0;
            }
        }
        assertTrue(white);
    }

    /** A full-size photo is watermarked and encoded behind the screen: the tap returns at once. */
    @Test
    public void uploadOfFullSizePhotoLeavesScreenFree() throws Exception {
        File photo = File.createTempFile("photo", ".jpg");
        // A black 4000x3000 JPEG, far larger than the 320x240 sample.
        ImageIO.write(new BufferedImage(4000, 3000, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Screens.saveUser("1", "1", "示例传媒", "11", "公交站牌");
        StartJBActivity report = Screens.reportScreen(Screens.launchApp());
        Screens.pickFromAlbum(report, photo.getPath());
        long start = System.nanoTime();
        // performClick is called directly instead of Screens.click, so no looper idling falls
        // inside the timed span; only the work done on the tap itself is measured.
        report.findViewById(R.id.commit_to_server).performClick();
        long tap = System.nanoTime() - start;
        Screens.waitForToast("上传成功");
        long upload = System.nanoTime() - start;
        // The tap must take under a quarter of the time up to the toast. For example, if the toast
        // comes 2 s after the tap starts, the tap must return within 0.5 s.
        assertTrue(tap < upload / 4);
    }

    @Test
    public void uploadRefusedByServer() throws Exception {
        // The only change from the success case is user id 99, which this test expects to end in
        // 上传失败.
        Screens.saveUser("99", "1", "示例传媒", "11", "公交站牌");
        Activity main = Screens.launchApp();
        StartJBActivity report = Screens.reportScreen(main);
        Screens.click(report, R.id.commit_to_server);
        // With no picture picked, the tap shows its toast at once, so lastToast is read without
        // waiting.
        assertEquals("请选择上传图片", Screens.lastToast());
        Screens.pickFromAlbum(report, Screens.picture());
        Screens.click(report, R.id.commit_to_server);
        Screens.waitForToast("上传失败");
        assertFalse(report.isFinishing());
        // A refused upload leaves the screen open and records no picture.
        assertTrue(Backend.uploadedPictures().isEmpty());
    }

    @Test
    public void homeButtonsNeedLoginAndVerifiedCompany() throws Exception {
        Activity main = Screens.launchApp();
        Screens.click(main, R.id.main_add_layout);
        // follow consumes the next started intent, so the second follow checks the intent started
        // by the second tap.
        Screens.follow(main, LoginActivity.class);
        Screens.click(main, R.id.start_to_jc);
        Screens.follow(main, LoginActivity.class);
        // Login state is set on the application directly, with no saved user row.
        Screens.app().setLogined(true);
        Screens.app().setbId("0");
        Screens.click(main, R.id.start_to_jc);
        // b_id "0" is refused with a toast instead of opening a screen.
        assertEquals("未认证企业", Screens.lastToast());
        Screens.app().setbId("1");
        Screens.click(main, R.id.start_to_jc);
        Screens.follow(main, SelectMediaTypeActivity.class);
    }

    @Test
    public void mediaTypePickedIsShownAndKept() throws Exception {
        // Empty media id and name make the home field fall back to 请选择.
        Screens.saveUser("1", "1", "示例传媒", "", "");
        Activity main = Screens.launchApp();
        assertEquals("请选择", Screens.text(main, R.id.main_media_type_edit));
        Screens.click(main, R.id.main_add_layout);
        SelectMediaTypeActivity select = Screens.follow(main, SelectMediaTypeActivity.class);
        ListView list = select.findViewById(R.id.select_type_listview);
        // The list fills after the launch, so the test waits for its three rows.
        Screens.waitFor(() -> list.getChildCount() == 3);
        // Row 0 shows its media_type_view and row 1 hides it.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.media_type_view).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.media_type_view).getVisibility());
        // Picking row 1 sets media id 12, named 楼宇大屏, and finishes the picker with a result.
        list.getChildAt(1).findViewById(R.id.media_type_item_view).performClick();
        assertTrue(select.isFinishing());
        // The picker's result has to be handed back to main by hand before the home field changes.
        Screens.returnResult(select, main);
        assertEquals("楼宇大屏", Screens.text(main, R.id.main_media_type_edit));
        assertEquals("12", Screens.app().getMediaId());
        // saveUser inserted the only user_info row, so moveToFirst reads the row the pick updated.
        Cursor row = new EborUserSQLiteOpenHelper(main).getReadableDatabase().rawQuery("select media_id, media_name from user_info", null);
        assertTrue(row.moveToFirst());
        assertEquals("12", row.getString(0));
        assertEquals("楼宇大屏", row.getString(1));
    }

    @Test
    public void worldOrderDetailStartsTypeOneReport() throws Exception {
        Screens.saveUser("1", "1", "示例传媒", "11", "公交站牌");
        Activity main = Screens.launchApp();
        Screens.click(main, R.id.world_view);
        ListView list = main.findViewById(R.id.world_main_listview);
        // Waits for more than one row to load before tapping the first.
        Screens.waitFor(() -> list.getChildCount() > 1);
        list.getChildAt(0).performClick();
        WroldOrderDetailsActivity detail = Screens.follow(main, WroldOrderDetailsActivity.class);
        Screens.waitFor(() -> Screens.text(detail, R.id.world_detail_text).startsWith("公交站牌监播第1期"));
        Screens.click(detail, R.id.world_detail_start);
        StartJBActivity report = Screens.follow(detail, StartJBActivity.class);
        // The detail screen starts the report with type 1, p_id "1" and the order's media name as
        // extras.
        assertEquals(1, report.getIntent().getIntExtra("type", -1));
        assertEquals("1", report.getIntent().getStringExtra("p_id"));
        assertEquals("公交站牌", report.getIntent().getStringExtra("media_name"));
        Screens.pickFromAlbum(report, Screens.picture());
        Screens.click(report, R.id.commit_to_server);
        Screens.waitForToast("上传成功");
        assertTrue(report.isFinishing());
        assertEquals(1, Backend.uploadedPictures().size());
    }

    @Test
    public void draftsUploadedWithOneKey() throws Exception {
        Screens.saveUser("1", "1", "示例传媒", "11", "公交站牌");
        Activity main = Screens.launchApp();
        StartJBActivity report = Screens.reportScreen(main);
        Screens.pickFromAlbum(report, Screens.picture());
        // save_traft stores the picked picture as a traft_info row instead of uploading it.
        Screens.click(report, R.id.save_traft);
        Screens.click(main, R.id.draft_layout);
        DraftListActivity drafts = Screens.follow(main, DraftListActivity.class);
        Screens.click(drafts, R.id.second_text);
        ListView list = drafts.findViewById(R.id.detection_listview);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.draft_list_checkbox)).setChecked(true);
        // The latest popup's content view is the one-key upload control, and clicking it uploads
        // the ticked drafts.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
        Screens.waitForToast("上传成功");
        // After the upload, traft_info holds no rows.
        assertEquals(0, new EborUserSQLiteOpenHelper(main).getReadableDatabase().rawQuery("select * from traft_info", null).getCount());
        assertEquals(1, Backend.uploadedPictures().size());
    }
}
