/*
 * Shows the logged-in user's records as a paged list, 20 rows per page, fetched by POST with
 * user_id, page and pagesize parameters. Each successful response is parsed into WorldBean rows
 * and appended through one adapter, and a footer text reports whether more pages remain.
 * Pull-to-refresh resets to page 1 and clears the list. Scrolling to the bottom loads the next
 * page only while the currentPage, canLoadingMore and isHasMore fields allow it.
 */
package com.velrovo.ebor.detection.UI;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrovo.ebor.detection.Adapter.MyListViewAdapter;
import com.velrovo.ebor.detection.App.MyApplication;
import com.velrovo.ebor.detection.Bean.WorldBean;
import com.velrovo.ebor.detection.PullableView.PullToRefreshLayout;
import com.velrovo.ebor.detection.PullableView.PullableListView;
import com.velrovo.ebor.detection.R;
import com.velrovo.ebor.detection.Utils.Log;
import com.velrovo.ebor.detection.Utils.MyToast;
import com.velrovo.ebor.detection.Utils.UtfRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderRecorderActivity extends Activity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    private MyApplication application;
    private RequestQueue queue;
    private ImageView backImg;
    private PullToRefreshLayout pullToRefreshLayout;
    private PullableListView pullableListView;
    private View listviewFooter;
    private TextView footerText;

    /**
     * This same list instance is handed to the adapter on the first response, and onRefresh clears
     * it.
     */
    private ArrayList<WorldBean> worldBeens;
    private MyListViewAdapter myListViewAdapter;

    /**
     * A 1-based page number that getParams reads when the request is sent; it increases by one
     * after every response with status "1", including an empty one.
     */
    private int currentPage = 1;
    /**
     * canLoadingMore is false only while a scroll-triggered request is pending, and both listeners
     * set it back to true. isHasMore is true only when the last page held 20 or more items.
     */
    private boolean canLoadingMore = true, isHasMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_order_recorder);
        initView();
    }

    private void initView() {
        application = (MyApplication) getApplication();
        queue = application.getRequestQueue();
        backImg = (ImageView) findViewById(R.id.record_list_back);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.record_list_refreshLayout);
        pullableListView = (PullableListView) findViewById(R.id.record_list_listview);
        // The footer is inflated without a parent and attached to the list only once, when the
        // adapter is first created.
        listviewFooter = getLayoutInflater().inflate(R.layout.media_fragment_slidelistview_footer, null);
        footerText = (TextView) listviewFooter.findViewById(R.id.footer_text);
        worldBeens = new ArrayList<>();


        pullableListView.setOnScrollListener(this);
        pullToRefreshLayout.setOnRefreshListener(this);
        backImg.setOnClickListener(this);
        // Requests page 1 as soon as the views and listeners are in place.
        getRecorderList();
    }

    private void getRecorderList() {
        String url = "http://api.app.example/task/record?";
        UtfRequest request = new UtfRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("世界单列表：" + response);
                // Both flags are reset before parsing, so a later JSONException still lets the
                // next scroll or refresh issue a request.
                canLoadingMore = true;
                // Ends the pull-to-refresh indicator with code 0 here, while the error listener
                // passes 1.
                pullToRefreshLayout.refreshFinish(0);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // status, msg and data are all read before status is checked, so any response
                    // without one of them goes straight to the catch block and no msg toast is
                    // shown.
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    JSONObject dataItemObject;
                    ArrayList<WorldBean> beans = new ArrayList<WorldBean>();
                    if (status.equals("1")) {
                        // The branches compare the page size with the requested 20. An empty array
                        // or 1–19 items mean no further pages, and 20 or more items set isHasMore.
                        // For example, 20 rows on page 1 allow a scroll-triggered request for page
                        // 2, and 7 rows there stop further loading.
                        if (dataArray.length() == 0) {
                            if (currentPage == 1) {
                                isHasMore = false;
                                footerText.setText("无更多数据");
                            } else {
                                isHasMore = false;
                                footerText.setText("无更多数据");
                            }
                        } else if (dataArray.length() > 0 && dataArray.length() < 20) {
                            isHasMore = false;
                            footerText.setText("无更多数据");
                            for (int i = 0; i < dataArray.length(); i++) {
                                dataItemObject = dataArray.getJSONObject(i);
                                // Every row needs all nine keys, or getString throws and the whole
                                // page is dropped through the catch. created_at and end_at are
                                // joined with "-" into one value, so "a" and "b" become "a-b".
                                WorldBean worldBean = new WorldBean(dataItemObject.getString("t_id"), dataItemObject.getString("example"), dataItemObject.getString("complete"), dataItemObject.getString("name"), dataItemObject.getString("media_name"), dataItemObject.getString("add_time"), dataItemObject.getString("total"), dataItemObject.getString("created_at")+"-"+dataItemObject.getString("end_at"), dataItemObject.getString("price"));
                                beans.add(worldBean);
                            }

                        } else {
                            isHasMore = true;
                            for (int i = 0; i < dataArray.length(); i++) {
                                dataItemObject = dataArray.getJSONObject(i);
                                WorldBean worldBean = new WorldBean(dataItemObject.getString("t_id"), dataItemObject.getString("example"), dataItemObject.getString("complete"), dataItemObject.getString("name"), dataItemObject.getString("media_name"), dataItemObject.getString("add_time"), dataItemObject.getString("total"), dataItemObject.getString("created_at")+"-"+dataItemObject.getString("end_at"), dataItemObject.getString("price"));
                                beans.add(worldBean);
                            }
                            footerText.setText("正在加载中...");
                        }

                        // Advances the page after any status "1" response, even when the array was
                        // empty.
                        currentPage++;

                    } else {
                        MyToast.showToast(OrderRecorderActivity.this, msg);
                    }
                    // The first response builds the adapter over worldBeens with the extra
                    // argument 1, and the footer is added after setAdapter. Later responses,
                    // including those after a refresh, go through addData. On a status other than
                    // "1", beans is empty.
                    if (myListViewAdapter == null) {
                        worldBeens.addAll(beans);
                        myListViewAdapter = new MyListViewAdapter(OrderRecorderActivity.this, worldBeens, 1);
                        pullableListView.setAdapter(myListViewAdapter);
                        pullableListView.addFooterView(listviewFooter, null, false);
                    } else {
                        myListViewAdapter.addData(beans);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("解析数据出错:" + e);
                    MyToast.showToast(OrderRecorderActivity.this, "解析数据出错");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                canLoadingMore = true;
                pullToRefreshLayout.refreshFinish(1);
                MyToast.showToast(OrderRecorderActivity.this, "网络错误");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("user_id", application.getLoginUserId());
                map.put("page", "" + currentPage);
                map.put("pagesize", "20");
                return map;
            }
        };
        // Sets a 5000 ms timeout with 0 retries and a backoff multiplier of 1.0, so a slow
        // response goes straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        queue.add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.record_list_back:
                finish();
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Resets to page 1 and empties both the backing list and the adapter before fetching, so
        // refreshed rows do not pile onto old ones.
        currentPage = 1;
        worldBeens.clear();
        if (myListViewAdapter != null) {
            myListViewAdapter.clearData();
        }
        getRecorderList();
    }

    /**
     * Left empty; more pages are loaded from onScrollStateChanged instead.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The bottom is reached when scrolling stops with the last position visible. getCount()
        // includes the footer once it is added, so 20 rows plus the footer give a count of 21 and
        // a last position of 20.
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
            Log.e("滑动到底部");
            if (canLoadingMore) {
                if (isHasMore) {
                    // Clearing the flag before the request stops repeated idle-at-bottom events
                    // from queuing the same page twice while the first request is pending.
                    canLoadingMore = false;
                    getRecorderList();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
