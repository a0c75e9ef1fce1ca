/*
 * Checks the paged lists for detection records, world orders and order records against the local
 * backend, covering pull to refresh, the end-of-data footer and the error paths. A @Before method
 * starts the backend for every test. Data is created either through the app's own report screen or
 * by posting straight to the backend with xUtils' HttpUtils. The helpers either scroll a row into
 * view and read one of its TextViews, or scroll to the end and report an idle scroll state to the
 * screen's listener, which is how the next page is requested. The list counts asserted include the
 * footer row, so a page of 20 shows as 21.
 */
package com.velrovo.ebor.detection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.velrovo.ebor.detection.Fragment.WorldOrderFragment;
import com.velrovo.ebor.detection.UI.DetectionListActivity;
import com.velrovo.ebor.detection.UI.OrderRecorderActivity;
import com.velrovo.ebor.detection.UI.PersonCenterActivity;
import com.velrovo.ebor.detection.UI.StartJBActivity;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;

/** J18 detection records, J19 world orders, J21 order records: paging and pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Before
    public void startBackend() throws Exception {
        // Every test starts the backend afresh, so uploads and reports from one test are not seen
        // by the next.
        Backend.start();
    }

    private static String row(ListView list, int position, int id) {
        list.setSelection(position);
        Screens.waitFor(() -> true);
        // A ListView holds child views only for visible rows, so after setSelection the child
        // index is the position minus the first visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Scrolls to the list's end and stops there, as a finger does. */
    private static void scrollToEnd(ListView list, AbsListView.OnScrollListener listener) {
        // setSelection does not report any scroll state, so the idle state is passed to the
        // listener by hand. The wait comes first so the last row is on screen when the listener
        // runs.
        list.setSelection(list.getCount() - 1);
        Screens.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static void uploadDaily(Activity main, String remark) throws Exception {
        // Makes one daily upload through the report screen: pick a picture, type the remark,
        // commit. The wait for the report screen to finish is what marks the upload as done.
        StartJBActivity report = Screens.reportScreen(main);
        Screens.pickFromAlbum(report, Screens.picture());
        Screens.type(report, R.id.pic_remark_name, remark);
        Screens.click(report, R.id.commit_to_server);
        Screens.waitFor(report::isFinishing);
    }

    @Test
    public void detectionRecordsAndRefresh() throws Exception {
        Screens.saveUser("1", "1", "示例传媒", "11", "公交站牌");
        Activity main = Screens.launchApp();
        // An empty remark is used, so the first row shows the list's placeholder text in place of
        // a remark.
        uploadDaily(main, "");
        Screens.click(main, R.id.to_check_list);
        DetectionListActivity records = Screens.follow(main, DetectionListActivity.class);
        ListView list = records.findViewById(R.id.detection_list_listview);
        Screens.waitFor(() -> list.getCount() == 1);
        assertEquals("暂无备注", row(list, 0, R.id.remark_text));
        // One picture was sent, so the row's num reads "1". The media type comes from the saved
        // user.
        assertEquals("1", row(list, 0, R.id.num));
        assertEquals("公交站牌", row(list, 0, R.id.media_type_text));

        // This second upload happens while the records screen is open, so the list stays at one
        // row until the pull down. The newest record then sits at row 0.
        uploadDaily(main, "站台东侧");
        Screens.pullDown(records.findViewById(R.id.detection_list_refreshLayout));
        Screens.waitFor(() -> list.getCount() == 2);
        assertEquals("站台东侧", row(list, 0, R.id.remark_text));
    }

    @Test
    public void detectionRecordsRefusedEndTheRefresh() throws Exception {
        // User "99" is unknown to the backend, so loading the records is refused with a toast.
        Screens.saveUser("99", "1", "示例传媒", "11", "公交站牌");
        Activity main = Screens.launchApp();
        Screens.click(main, R.id.to_check_list);
        DetectionListActivity records = Screens.follow(main, DetectionListActivity.class);
        Screens.waitForToast("用户不存在");
        View list = records.findViewById(R.id.detection_list_listview);
        Screens.pullDown(records.findViewById(R.id.detection_list_refreshLayout));
        // During the pull the list is shifted down. Its return to 0 shows that the refresh ends
        // even though the request was refused.
        assertTrue(list.getTranslationY() > 0);
        Screens.waitFor(() -> list.getTranslationY() == 0);
    }

    @Test
    public void worldOrdersPageAndRefresh() throws Exception {
        Activity main = Screens.launchApp();
        Screens.click(main, R.id.world_view);
        // Index 1 is the world tab's WorldOrderFragment, which is also the list's scroll listener
        // that scrollToEnd calls.
        WorldOrderFragment fragment = (WorldOrderFragment) main.getFragmentManager().getFragments().get(1);
        ListView list = main.findViewById(R.id.world_main_listview);
        // 25 tasks in all: a page of 20 and the footer, then the last 5.
        Screens.waitFor(() -> list.getCount() == 21);
        assertEquals("已完成0%", row(list, 0, R.id.world_percent));
        scrollToEnd(list, fragment);
        // Count 26 is all 25 tasks plus the footer, and the footer now shows the end-of-data text.
        Screens.waitFor(() -> list.getCount() == 26);
        assertEquals("无更多数据", Screens.text(main, R.id.footer_text));
        // The first row is unchanged, so the second page was appended to the first rather than
        // replacing it.
        assertEquals("已完成0%", row(list, 0, R.id.world_percent));
        Screens.pullDown(main.findViewById(R.id.world_order_pulllayout));
        // The refresh reloads only the first page: the count drops back to 21 and the footer
        // returns to its loading text.
        Screens.waitFor(() -> list.getCount() == 21);
        assertEquals("正在加载中...", Screens.text(main, R.id.footer_text));
    }

    /** Reports on tasks 1 to n for user 1, as world order uploads do. */
    private static void reportOnTasks(int n) throws Exception {
        // The sample image is encoded with java.util.Base64 and sent inside a JSON array holding
        // one object with an image key, one request per task id.
        String image = Base64.getEncoder().encodeToString(Files.readAllBytes(Paths.get("stubs/server/sample.jpg")));
        // HttpUtils.send returns at once and calls back later, so finished posts are counted here
        // and the method waits until all n have succeeded.
        AtomicInteger done = new AtomicInteger();
        for (int t = 1; t <= n; t++) {
            RequestParams params = new RequestParams();
            params.addBodyParameter("user_id", "1");
            params.addBodyParameter("p_id", String.valueOf(t));
            params.addBodyParameter("json", "[{\"image\":\"" + image + "\"}]");
            new HttpUtils().send(HttpRequest.HttpMethod.POST, "http://api.example/goods/world?", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    done.incrementAndGet();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // A failed post throws an AssertionError that carries the failure message.
                    throw new AssertionError(msg);
                }
            });
        }
        Screens.waitFor(() -> done.get() == n);
    }

    /** User 1's order records after reports on tasks 1 to 21, showing a page of 20 and the footer. */
    private static OrderRecorderActivity orderRecords() throws Exception {
        // 21 reports are one more than a page of 20, so the order records need a second page.
        reportOnTasks(21);
        Screens.saveUser("1", "1", "示例传媒", "11", "公交站牌");
        Activity main = Screens.launchApp();
        Screens.click(main, R.id.personal_center_img);
        PersonCenterActivity center = Screens.follow(main, PersonCenterActivity.class);
        Screens.click(center, R.id.to_order_record);
        OrderRecorderActivity records = Screens.follow(center, OrderRecorderActivity.class);
        ListView list = records.findViewById(R.id.record_list_listview);
        // Count 21 is the first page of 20 plus the footer.
        Screens.waitFor(() -> list.getCount() == 21);
        return records;
    }

    @Test
    public void orderRecordsPageAndRefresh() throws Exception {
        OrderRecorderActivity records = orderRecords();
        ListView list = records.findViewById(R.id.record_list_listview);
        assertEquals("已完成33%", row(list, 0, R.id.world_percent));
        scrollToEnd(list, records);
        // Count 22 is all 21 records plus the footer.
        Screens.waitFor(() -> list.getCount() == 22);
        assertEquals("无更多数据", Screens.text(records, R.id.footer_text));
        assertEquals("已完成33%", row(list, 0, R.id.world_percent));
        Screens.pullDown(records.findViewById(R.id.record_list_refreshLayout));
        // The refresh leaves only the first page and the footer, as on the world tab.
        Screens.waitFor(() -> list.getCount() == 21);
    }

    @Test
    public void orderRecordsAfterNetworkError() throws Exception {
        OrderRecorderActivity records = orderRecords();
        ListView list = records.findViewById(R.id.record_list_listview);
        // With the backend stopped, the page load that scrollToEnd triggers fails and shows the
        // network error toast.
        Backend.stop();
        scrollToEnd(list, records);
        Screens.waitForToast("网络错误");
        Screens.pullDown(records.findViewById(R.id.record_list_refreshLayout));
        // The pull down also fails, and the wait shows that the refresh gesture still ends.
        Screens.waitFor(() -> list.getTranslationY() == 0);
        // The backend is back (with its data anew): the next scroll to the end loads again.
        Backend.start();
        // The restarted backend holds no reports, so they are posted again before scrolling.
        reportOnTasks(21);
        scrollToEnd(list, records);
        Screens.waitFor(() -> list.getCount() == 21);
    }
}
