/*
 * Exercises taking and choosing pictures for the report screen, saving drafts, and the draft box
 * list. DevicePictures is a ContentProvider registered under the MediaStore authority, so the
 * album screen's query returns whatever paths a test puts in its static array. Tests move between
 * activities with Screens.follow and Screens.returnResult, feed camera results through the
 * activity shadow, and check the outcome in grid counts, saved files, the traft_info table and
 * toasts.
 */
package com.velrovo.ebor.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velrovo.ebor.detection.DB.EborUserSQLiteOpenHelper;
import com.velrovo.ebor.detection.UI.DraftListActivity;
import com.velrovo.ebor.detection.UI.ShowPicActivity;
import com.velrovo.ebor.detection.UI.StartJBActivity;
import com.velrovo.ebor.detection.UI.TakePicActivity;
import com.velrovo.ebor.detection.UI.TakePicsFromCameraActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** J12 camera, J13 album, J14 preview and delete, J16 save draft, J17 the draft box. */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

    /** The device's picture store, holding the pictures that a test puts in it. */
    public static class DevicePictures extends ContentProvider {
        /**
         * Static, so a test sets it before registering the provider. Left empty, every query
         * returns a cursor with no rows.
         */
        static String[] paths = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection as its columns, and each row holds only the
            // path, so the projection must have exactly one column or MatrixCursor.addRow throws
            // IllegalArgumentException.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only query is used here; the other methods return null or 0 and change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void cameraPictureIsSavedAndAddedToReport() throws Exception {
        Screens.saveUser("1", "1", "示例传媒", "11", "公交站牌");
        Activity main = Screens.launchApp();
        StartJBActivity report = Screens.reportScreen(main);
        Screens.click(report, R.id.take_pic_from_camera);
        TakePicsFromCameraActivity camera = Screens.follow(report, TakePicsFromCameraActivity.class);
        // The camera screen starts the capture intent for a result, and the test reads that intent
        // from the shadow to answer it.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        // The picture comes back as a Bitmap in the data extra, as it does from an
        // ACTION_IMAGE_CAPTURE result.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertTrue(camera.isFinishing());
        GridView grid = report.findViewById(R.id.gridview);
        Screens.waitFor(() -> grid.getCount() == 1);
        // The picture is saved as a file under the app's external files directory in
        // EborDetection, and its width of 64 matches the bitmap returned.
        File[] saved = new File(camera.getExternalFilesDir(null), "EborDetection").listFiles();
        assertEquals(1, saved.length);
        assertEquals(64, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        // Taking a picture also raises today's count on the main screen to 1.
        assertEquals("1", Screens.text(main, R.id.main_num_text));
    }

    @Test
    public void albumPicksPreviewAndDelete() throws Exception {
        DevicePictures.paths = new String[]{Screens.picture(), Screens.picture(), Screens.picture()};
        // Registering the provider under MediaStore.AUTHORITY makes the album screen's media
        // queries reach DevicePictures.
        Robolectric.setupContentProvider(DevicePictures.class, MediaStore.AUTHORITY);
        Screens.saveUser("1", "1", "示例传媒", "11", "公交站牌");
        StartJBActivity report = Screens.reportScreen(Screens.launchApp());
        GridView reportGrid = report.findViewById(R.id.gridview);
        for (int round = 0; round < 2; round++) {
            Screens.click(report, R.id.take_pic_from_album);
            TakePicActivity album = Screens.follow(report, TakePicActivity.class);
            GridView albumGrid = album.findViewById(R.id.take_pic_grid);
            assertEquals(3, albumGrid.getCount());
            if (round == 0) {
                // In the first round the pictures at positions 0 and 2 are picked; the second
                // round confirms with no new clicks.
                albumGrid.getChildAt(0).performClick();
                albumGrid.getChildAt(2).performClick();
            }
            Screens.click(album, R.id.take_pic_confirm);
            Screens.returnResult(album, report);
            // The second round returns the same two: each is added once.
            assertEquals(2, reportGrid.getCount());
        }

        // Clicking position 1 opens the preview for the second picture.
        reportGrid.performItemClick(reportGrid.getChildAt(1), 1, 0);
        ShowPicActivity preview = Screens.follow(report, ShowPicActivity.class);
        ImageView picture = preview.findViewById(R.id.show_pic_image);
        Screens.waitFor(() -> picture.getDrawable() != null);
        Screens.click(preview, R.id.show_pic_back);
        Screens.returnResult(preview, report);
        // Going back from the preview leaves both pictures in the report.
        assertEquals(2, reportGrid.getCount());

        reportGrid.performItemClick(reportGrid.getChildAt(1), 1, 0);
        preview = Screens.follow(report, ShowPicActivity.class);
        // Deleting from the preview removes that picture from the report grid.
        Screens.click(preview, R.id.show_pic_delete);
        Screens.returnResult(preview, report);
        assertEquals(1, reportGrid.getCount());
    }

    @Test
    public void saveDraftOfEachType() throws Exception {
        Screens.saveUser("1", "1", "示例传媒", "11", "公交站牌");
        StartJBActivity report = Screens.reportScreen(Screens.launchApp());
        Screens.click(report, R.id.save_traft);
        // With no picture chosen, saving a draft is refused with a toast and nothing is stored.
        assertEquals("未选择上传图片,不能保存草稿", Screens.lastToast());
        String path = Screens.picture();
        Screens.pickFromAlbum(report, path);
        Screens.click(report, R.id.save_traft);
        assertEquals("已经保存到草稿箱", Screens.lastToast());
        // A successful draft save also finishes the report screen.
        assertTrue(report.isFinishing());

        // Extras type 1, p_id and media_name open the report screen as a world order report for
        // task 3.
        Intent world = new Intent().putExtra("type", 1).putExtra("p_id", "3").putExtra("media_name", "楼宇大屏");
        StartJBActivity worldReport = Screens.launch(StartJBActivity.class, world);
        Screens.pickFromAlbum(worldReport, path);
        Screens.click(worldReport, R.id.save_traft);

        // Rows are ordered by id, so the daily draft comes first and the world draft second.
        Cursor rows = new EborUserSQLiteOpenHelper(report).getReadableDatabase()
                .rawQuery("select type, user_id, p_id, media_name, num, images from traft_info order by id", null);
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        assertEquals("0", rows.getString(0));
        assertEquals("1", rows.getString(1));
        assertEquals("公交站牌", rows.getString(3));
        // images holds a JSON array of objects, and the first object's image_path is the picked
        // file's path.
        assertEquals(path, new JSONArray(rows.getString(5)).getJSONObject(0).getString("image_path"));
        rows.moveToNext();
        assertEquals("1", rows.getString(0));
        assertEquals("3", rows.getString(2));
        assertEquals("楼宇大屏", rows.getString(3));
        // The world draft keeps the p_id and media name from the intent, and its num is "1" after
        // one picture was picked.
        assertEquals("1", rows.getString(4));
    }

    private static String tab(GridView tabs, int position) {
        // A tab child must hold a TextView with id title_text.
        return ((TextView) tabs.getChildAt(position).findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void draftBoxTabsDeleteAndEditMode() throws Exception {
        // All three drafts share the first argument "1". The third argument splits them into two
        // daily drafts and one world draft, which the tab labels count.
        Screens.saveDraft("1", "1000", "0");
        Screens.saveDraft("1", "2000", "0");
        Screens.saveDraft("1", "3000", "1");
        DraftListActivity drafts = Screens.launch(DraftListActivity.class, new Intent());
        GridView tabs = drafts.findViewById(R.id.title_grid_view);
        ListView list = drafts.findViewById(R.id.detection_listview);
        assertEquals("日常监播(2)", tab(tabs, 0));
        assertEquals("世界单(1)", tab(tabs, 1));
        assertEquals(2, list.getCount());
        // A draft with no remark shows the placeholder text in its row.
        assertEquals("未填写", ((TextView) list.getChildAt(0).findViewById(R.id.remark_text)).getText().toString());
        tabs.performItemClick(tabs.getChildAt(1), 1, 0);
        assertEquals(1, list.getCount());
        tabs.performItemClick(tabs.getChildAt(0), 0, 0);
        assertEquals(2, list.getCount());

        // A long click asks for confirmation in a dialog. Confirming deletes the draft, and the
        // tab label drops from 2 to 1.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> list.getCount() == 1);
        assertEquals("日常监播(1)", tab(tabs, 0));

        // The second title text toggles edit mode: the label changes, the row checkboxes appear
        // and an upload popup is shown.
        Screens.click(drafts, R.id.second_text);
        assertEquals("取消", Screens.text(drafts, R.id.second_text));
        Screens.waitFor(() -> list.getChildAt(0).findViewById(R.id.draft_list_checkbox).getVisibility() == View.VISIBLE);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().performClick();
        // Uploading with no draft checked is refused with a toast.
        assertEquals("请选择需要上传的草稿", Screens.lastToast());
        Screens.click(drafts, R.id.second_text);
        assertEquals("上传", Screens.text(drafts, R.id.second_text));
        // Leaving edit mode restores the label and dismisses the popup.
        assertFalse(popup.isShowing());
    }
}
