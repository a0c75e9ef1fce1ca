/*
 * Shows a paged list of WorldBean orders for the app's region, loaded 20 at a time from a POST
 * endpoint through the shared Volley queue. onCreateView inflates the layout and the list footer,
 * and initView wires the listeners and fires the first request. getWorldList's response handler
 * parses each page, advances currentPage, and either builds the adapter or appends to it.
 * Scrolling to the bottom asks for the next page while isHasMore and canLoadingMore allow it, and
 * pull-to-refresh resets to page 1 and clears the list. The footer text tells the user whether
 * more data is coming.
 */
package com.velrovo.ebor.detection.Fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorldOrderFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener,AbsListView.OnScrollListener{
    private View view;
    private TextView currentTime;
    private PullToRefreshLayout pullToRefreshLayout;
    private PullableListView pullableListView;
    /**
     * Becomes false once a page returns fewer than 20 items, which stops bottom-scroll loads until
     * a later page comes back full.
     */
    private boolean isHasMore = true;
    /**
     * 1-based page number sent to the server; it advances only after a response whose status is
     * "1".
     */
    private int currentPage = 1;
    private View listviewFooter;
    /**
     * Prevents overlapping load-more requests: it is cleared when a bottom-scroll load starts and
     * set again in both the response and error handlers.
     */
    private boolean canLoadingMore = true;
    private TextView footerText;
    /**
     * Backing list handed to the adapter when the adapter is first created.
     */
    private ArrayList<WorldBean> worldBeens;
    private MyListViewAdapter myListViewAdapter;
    private MyApplication application;
    private RequestQueue queue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.world_fragment_layout,container,false);
        // Inflated with no parent; it is attached to the list only once, when the adapter is first
        // created in the response handler.
        listviewFooter = inflater.inflate(R.layout.media_fragment_slidelistview_footer,null);
        footerText = (TextView) listviewFooter.findViewById(R.id.footer_text);
        initView(view);
        return view;
    }

    /**
     * Needs the fragment attached to its activity, because it reaches the application's shared
     * RequestQueue through getActivity(). Sets the date header and starts the first page load.
     */
    private void initView(View view) {
        application = (MyApplication) getActivity().getApplication();
        queue = application.getRequestQueue();
        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.world_order_pulllayout);
        pullableListView = (PullableListView) view.findViewById(R.id.world_main_listview);
        currentTime = (TextView) view.findViewById(R.id.current_time_world);
        worldBeens = new ArrayList<>();
        pullableListView.setOnScrollListener(this);
        pullToRefreshLayout.setOnRefreshListener(this);
        currentTime.setText(setTimeFormat());
        getWorldList();
    }

    /**
     * Sends one page request with region_id, page and pagesize=20, then classifies the reply by
     * its size. Zero items means nothing more, and the footer text changes only past page 1. One
     * to 19 items marks the last page, and 20 or more means more may follow. For example, a page
     * of 7 sets isHasMore false and adds 7 beans, while a page of 20 keeps it true and shows the
     * loading text.
     */
    private void getWorldList() {
        String url = "http://api.sample-host.example/task/index?";
        UtfRequest request = new UtfRequest(Request.Method.POST, url, new Response.Listener<String>() {
            ArrayList<WorldBean> beans;
            @Override
            public void onResponse(String response) {
                Log.e("世界单列表："+response);
                // Re-enabled here so the next bottom-scroll can fire once this response has been
                // handled.
                canLoadingMore = true;
                // Ends any pull-to-refresh animation, with 0 here and 1 in the error handler.
                pullToRefreshLayout.refreshFinish(0);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    // Stays empty when the status isn't "1" or the page is empty, so the adapter
                    // step below then adds nothing.
                    beans = new ArrayList<WorldBean>();
                    if (status.equals("1")){
                        if (dataArray.length() == 0){
                            if (currentPage == 1){
                                isHasMore = false;
                            }else {
                                isHasMore = false;
                                footerText.setText("无更多数据");
                            }
                        }else if (dataArray.length() > 0 && dataArray.length() < 20){
                            isHasMore = false;
                            footerText.setText("无更多数据");
                            for (int i=0;i<dataArray.length();i++){
                                JSONObject dataItemObject = dataArray.getJSONObject(i);
                                // The date range joins created_at and end_at with a hyphen.
                                // getString throws JSONException for any missing key, which sends
                                // the whole page into the catch block.
                                WorldBean worldBean = new WorldBean(
                                        dataItemObject.getString("t_id"),
                                        dataItemObject.getString("example"),
                                        dataItemObject.getString("complete"),
                                        dataItemObject.getString("name"),
                                        dataItemObject.getString("media_name"),
                                        dataItemObject.getString("add_time"),
                                        dataItemObject.getString("total"),
                                        dataItemObject.getString("created_at") + "-" + dataItemObject.getString("end_at"),
                                        dataItemObject.getString("price")
                                );
                                beans.add(worldBean);
                            }

                        }else {
                            isHasMore = true;
                            for (int i=0;i<dataArray.length();i++){
                                JSONObject dataItemObject = dataArray.getJSONObject(i);
                                WorldBean worldBean = new WorldBean(
                                        dataItemObject.getString("t_id"),
                                        dataItemObject.getString("example"),
                                        dataItemObject.getString("complete"),
                                        dataItemObject.getString("name"),
                                        dataItemObject.getString("media_name"),
                                        dataItemObject.getString("add_time"),
                                        dataItemObject.getString("total"),
                                        dataItemObject.getString("created_at") + "-" + dataItemObject.getString("end_at"),
                                        dataItemObject.getString("price")
                                );
                                beans.add(worldBean);
                            }
                            footerText.setText("正在加载中...");
                        }
                        // Incremented for every successful page, including an empty one.
                        currentPage ++ ;
                    }else {
                        MyToast.showToast(getActivity(),msg);
                    }
                    // The first parsed response creates the adapter over worldBeens and adds the
                    // footer once, with isSelectable false. Later responses, including those after
                    // a refresh, append through addData.
                    if (myListViewAdapter == null){
                        worldBeens.addAll(beans);
                        myListViewAdapter = new MyListViewAdapter(getActivity(),worldBeens,0);
                        pullableListView.setAdapter(myListViewAdapter);
                        pullableListView.addFooterView(listviewFooter,null,false);
                    }else {
                        myListViewAdapter.addData(beans);
                    }
                } catch (JSONException e) {
                    // On malformed JSON nothing is added and currentPage does not advance, so the
                    // next load asks for the same page.
                    e.printStackTrace();
                    Log.e("解析数据出错:"+e);
                    MyToast.showToast(getActivity(),"解析数据出错");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MyToast.showToast(getActivity(),"网络错误");
                // Leaves currentPage unchanged, so the next bottom-scroll or refresh asks for the
                // same page again.
                pullToRefreshLayout.refreshFinish(1);
                canLoadingMore = true;
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<String, String>();
                map.put("region_id",application.getRegionId());
                // Read from currentPage, which only advances after a successful response, so a
                // failed request is repeated with the same page number.
                map.put("page",currentPage+"");
                map.put("pagesize","20");
                return map;
            }
        };
        // Volley policy of a 5-second timeout, zero retries and a backoff multiplier of 1.0, so a
        // slow server reaches the error handler after a single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(5000,0,1.0f));
        queue.add(request);
    }

    /**
     * 设置格式
     *
     * @return String
     */
    private String setTimeFormat() {
        // Year.month.day with zero-padded month and day, formatted in the device's default locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        return format.format(new Date());
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //判断滑动到底部
        if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount()-1){
            Log.e("滑动到底部");
            if(canLoadingMore && isHasMore){
                // Cleared before the request so repeated idle events at the bottom don't queue
                // duplicate page loads.
                canLoadingMore = false;
                getWorldList();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Resets paging. isHasMore is not reset here; it is set again from the size of the page
        // that comes back.
        currentPage = 1;
        worldBeens.clear();
        if (myListViewAdapter!=null){
            myListViewAdapter.clearData();
        }
        getWorldList();
    }

    /**
     * Left empty; paging is driven by the scroll listener instead.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }

}
