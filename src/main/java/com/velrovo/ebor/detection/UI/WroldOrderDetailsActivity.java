/*
 * Fetches one task's details by posting its "t_id" to the world detail address, fills a text block
 * and an image from the reply, and keeps the media name for the start button. Start opens
 * StartJBActivity as a type 1 report on this task when the user is logged in, and the login screen
 * otherwise. The fetch runs once, from initView, and Volley delivers its reply to the listeners on
 * the main thread.
 */
package com.velrovo.ebor.detection.UI;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrovo.ebor.detection.App.MyApplication;
import com.velrovo.ebor.detection.Bean.WorldBean;
import com.velrovo.ebor.detection.R;
import com.velrovo.ebor.detection.Utils.ImageLoaderUtils;
import com.velrovo.ebor.detection.Utils.Log;
import com.velrovo.ebor.detection.Utils.MyToast;
import com.velrovo.ebor.detection.Utils.UrlHeader;
import com.velrovo.ebor.detection.Utils.UtfRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One world order task ("t_id" from the list): its details, and the start of a type 1 report on it.
 */
public class WroldOrderDetailsActivity extends Activity implements View.OnClickListener {

    private MyApplication application;
    private ImageView displayImage;
    private TextView detailText;
    private String t_id = "";
    /**
     * Filled only by a successful reply; until then it stays empty, and start passes an empty
     * media name.
     */
    private String media_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_wrold_order_details);
        initView();
    }

    private void initView() {
        application = (MyApplication) getApplication();
        // Read before getWorldDetail runs, because the request's getParams sends this field.
        t_id = getIntent().getStringExtra("t_id");
        displayImage = (ImageView) findViewById(R.id.world_detail_image);
        detailText = (TextView) findViewById(R.id.world_detail_text);
        findViewById(R.id.world_detail_back).setOnClickListener(this);
        findViewById(R.id.world_detail_start).setOnClickListener(this);
        getWorldDetail();
    }

    private void getWorldDetail() {
        UtfRequest request = new UtfRequest(Request.Method.POST, UrlHeader.WORLD_DETAIL_HEADER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("世界单详情：" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A status other than "1" shows the server's msg; a missing key in the reply
                    // throws JSONException and ends in the parse-error toast.
                    if (jsonObject.getString("status").equals("1")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The time span is joined from two keys: a created_at of A and an end_at
                        // of B give "A-B".
                        WorldBean worldBean = new WorldBean(data.getString("t_id"), data.getString("example"), data.getString("complete"), data.getString("name"), data.getString("media_name"), data.getString("add_time"), data.getString("total"), data.getString("created_at") + "-" + data.getString("end_at"), data.getString("price"));
                        media_name = worldBean.getAdType();
                        // Builds one line each for the name, the media type, the monitoring time,
                        // the ad count with its price per ad, and the completed percentage.
                        detailText.setText(worldBean.getProjectName() + "\n媒体类型  " + worldBean.getAdType()
                                + "\n监播时间  " + worldBean.getTime_prethod() + "\n" + worldBean.getAdsNum() + "条广告  "
                                + worldBean.getPrice() + "元/条\n已完成" + worldBean.getPercent() + "%");
                        ImageLoaderUtils.displayImageUrl(worldBean.getImageUrl(), displayImage, null);
                    } else {
                        MyToast.showToast(WroldOrderDetailsActivity.this, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    Log.e("解析数据出错:" + e);
                    MyToast.showToast(WroldOrderDetailsActivity.this, "解析数据出错");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MyToast.showToast(WroldOrderDetailsActivity.this, "网络错误");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("t_id", t_id);
                return map;
            }
        };
        // A 5000 ms timeout with 0 retries: one attempt, then the error listener shows the network
        // toast.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        application.getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.world_detail_back:
                finish();
                break;
            case R.id.world_detail_start:
                // Users who are not logged in are sent to LoginActivity, and the report screen is
                // not opened.
                if (application.isLogined()) {
                    Intent intent = new Intent(this, StartJBActivity.class);
                    intent.putExtra("type", 1);
                    // The task id travels as p_id, together with type 1 and the media name from
                    // the reply.
                    intent.putExtra("p_id", t_id);
                    intent.putExtra("media_name", media_name);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
        }
    }
}
