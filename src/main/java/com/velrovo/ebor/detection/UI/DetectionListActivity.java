/*
 * Shows the logged-in user's detection list in a pull-to-refresh list, fetched 20 items per page
 * from a POST endpoint through the app's shared Volley queue. onCreate sets up a title-less,
 * translucent window, and initView wires the back button and the refresh listener before loading
 * page 1. Each successful response parses the page into DetectionListBean objects, creates the
 * adapter on the first response and appends on later ones, then advances currentPageNum. A refresh
 * resets the page to 1 and clears the adapter before reloading.
 */
package com.velrovo.ebor.detection.UI;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrovo.ebor.detection.Adapter.MyListAdapter;
import com.velrovo.ebor.detection.App.MyApplication;
import com.velrovo.ebor.detection.Bean.DetectionListBean;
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

public class DetectionListActivity extends Activity implements PullToRefreshLayout.OnRefreshListener {

    private boolean isHasMore = true;
    /**
     * 1-based page number sent as page; incremented after every response whose status is "1".
     */
    private int currentPageNum = 1;
    private PullableListView listView;
    private ArrayList<DetectionListBean> detectionListBeens;
    private MyListAdapter myListAdapter;
    private MyApplication application;
    private RequestQueue queue;
    private PullToRefreshLayout pullToRefreshLayout;
    private ImageView backImg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android only accepts window features before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The translucent status and navigation flags exist from API 19 (KitKat), so older devices
        // skip them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_detection_list);
        initView();
    }

    private void initView() {
        application = (MyApplication) getApplication();
        queue = application.getRequestQueue();
        backImg = (ImageView) findViewById(R.id.detection_list_back);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.detection_list_refreshLayout);
        listView = (PullableListView) findViewById(R.id.detection_list_listview);
        pullToRefreshLayout.setOnRefreshListener(this);
        detectionListBeens = new ArrayList<DetectionListBean>();

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetectionListActivity.this.finish();
            }
        });
        getDetectionList();
    }

    /**
     * Posts user_id, page and pagesize=20 and handles the reply. Status "1" finishes the refresh
     * with 0 and builds the page's beans, while any other status or a parse failure finishes it
     * with 1. The response is logged after handling, whether parsing succeeded or not.
     */
    private void getDetectionList() {
        UtfRequest request = new UtfRequest(Request.Method.POST, "http://api.sample-host.example/goods/list?", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    if (status.equals("1")) {
                        pullToRefreshLayout.refreshFinish(0);
                        ArrayList<DetectionListBean> beans = new ArrayList<DetectionListBean>();
                        // An empty first page skips parsing and leaves beans empty, and on later
                        // pages an empty array just loops zero times. Both branches below build
                        // beans the same way, so a page of 5 gives 5 beans and a page of 20 gives
                        // 20.
                        if (dataArray.length() != 0 || currentPageNum != 1) {
                            if (dataArray.length() > 0 && dataArray.length() < 20) {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject itemObject = dataArray.getJSONObject(i);
                                    // Any missing key makes getString throw, which sends the whole
                                    // page to the catch block with nothing added.
                                    DetectionListBean bean = new DetectionListBean(
                                            itemObject.getString("themb"),
                                            itemObject.getString("add_time"),
                                            itemObject.getString("total"),
                                            itemObject.getString("photo_name"),
                                            itemObject.getString("media_name"),
                                            ""
                                    );
                                    beans.add(bean);
                                }
                            } else {
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject itemObject = dataArray.getJSONObject(i);
                                    DetectionListBean bean = new DetectionListBean(
                                            itemObject.getString("themb"),
                                            itemObject.getString("add_time"),
                                            itemObject.getString("total"),
                                            itemObject.getString("photo_name"),
                                            itemObject.getString("media_name"),
                                            ""
                                    );
                                    beans.add(bean);
                                }
                            }
                        }
                        // The first successful response, even an empty one, creates the adapter
                        // over that page's beans. Later responses, including those after a
                        // refresh, append through addDatas.
                        if (myListAdapter == null) {
                            myListAdapter = new MyListAdapter(DetectionListActivity.this, beans);
                            listView.setAdapter(myListAdapter);
                        } else {
                            pullToRefreshLayout.refreshFinish(0);
                            myListAdapter.addDatas(beans);
                        }
                        // Advanced even when the page was empty.
                        currentPageNum++;
                    } else {
                        pullToRefreshLayout.refreshFinish(1);
                        MyToast.showToast(DetectionListActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed body leaves currentPageNum unchanged, so the next request asks
                    // for the same page.
                    pullToRefreshLayout.refreshFinish(1);
                }
                Log.e("日常检测列表返回:" + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                pullToRefreshLayout.refreshFinish(1);
                MyToast.showToast(DetectionListActivity.this, "网络错误");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // user_id comes from the application state set at login, and page is read from
                // currentPageNum.
                map.put("user_id", application.getLoginUserId());
                map.put("page", currentPageNum + "");
                map.put("pagesize", "20");
                return map;
            }
        };
        // Volley policy of a 5-second timeout, zero retries and a backoff multiplier of 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        queue.add(request);
    }

    private void getRecordList() {

    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Resets to page 1 and clears the adapter, so the reloaded first page replaces the old
        // rows instead of being appended after them.
        currentPageNum = 1;
        detectionListBeens.clear();
        if (myListAdapter != null) {
            myListAdapter.clear();
        }
        getDetectionList();
    }

    /**
     * Left empty; this screen never sends a load-more request from here.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }


}
