/*
 * Shows the media sub-types the server returns for the current b_id, grouped under parent types,
 * and hands the tapped one back to the caller. On create it posts b_id through the application's
 * shared queue. On status "1" it flattens each parent's "child" array into MediaTypeBean rows and
 * marks the first child of each parent. The adapter shows the parent header only on marked rows.
 * Tapping a row returns that bean as the extra "media_bean" with result code 1 and closes the
 * screen.
 */
package com.velrovo.ebor.detection.UI;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrovo.ebor.detection.App.MyApplication;
import com.velrovo.ebor.detection.Bean.MediaTypeBean;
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

public class SelectMediaTypeActivity extends Activity implements View.OnClickListener{

    private ImageView backImg;
    private ListView listView;
    private MyApplication application;
    private RequestQueue queue;
    /**
     * Holds a flat list in display order, one entry per child; parent types are carried inside
     * each child entry and are not rows of their own.
     */
    private ArrayList<MediaTypeBean> mediaTypeBeens;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            //激活状态栏设置
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_select_media_type);
        initView();
    }

    private void initView() {
        application = (MyApplication) getApplication();
        // Uses the queue held by the application rather than creating one, so this screen has no
        // private cookie store.
        queue = application.getRequestQueue();
        listView = (ListView) findViewById(R.id.select_type_listview);
        backImg = (ImageView) findViewById(R.id.select_type_back);
        mediaTypeBeens = new ArrayList<>();
        backImg.setOnClickListener(this);
        // The list is requested once per onCreate and filled asynchronously when the response
        // arrives.
        getMediaTypeListInfo();
    }

    private void getMediaTypeListInfo() {
        String url = "http://api.example/mediatypeparam/index?";
        UtfRequest request = new UtfRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response::::" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    // "data" is read only once status is "1": a refusal without a data array still
                    // shows its msg.
                    if (status.equals("1")) {
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        // Worked example: parent A with children a1 and a2 and parent B with child
                        // b1 give three beans, (true, A, a1), (false, A, a2) and (true, B, b1). A
                        // parent whose child array is empty adds no rows, so its header never
                        // appears.
                        for (int i = 0;i < dataArray.length();i++) {
                            JSONObject itemObject = dataArray.getJSONObject(i);
                            JSONArray itemArray = itemObject.getJSONArray("child");
                            String mediaParentId = itemObject.getString("media_id");
                            String mediaType = itemObject.getString("media_name");
                            for(int j = 0;j <itemArray.length();j++) {
                                MediaTypeBean bean;
                                 if (j == 0) {
                                     bean = new MediaTypeBean(true, mediaType, itemArray.getJSONObject(j).getString("media_name"), mediaParentId, itemArray.getJSONObject(j).getString("media_id"));
                                 } else {
                                     bean = new MediaTypeBean(false, mediaType, itemArray.getJSONObject(j).getString("media_name"), mediaParentId, itemArray.getJSONObject(j).getString("media_id"));
                                 }
                                mediaTypeBeens.add(bean);
                            }
                        }
                        // The adapter is set only after every parent is parsed. If a key is
                        // missing, the JSONException skips this line and the list stays empty on
                        // screen.
                        listView.setAdapter(new MediaTypeAdpter());
                    }else {
                        MyToast.showToast(SelectMediaTypeActivity.this, msg);
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Json解析出错:" + e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network errors are only logged; the screen shows no message.
                Log.e("SelectMediaTypeActivity  volleyError:" + volleyError);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // getParams is called by Volley when it builds the request body, so b_id is read
                // from the application at send time.
                map.put("b_id", application.getbId());
                return map;
            }
        };
        // Timeout 5000 ms and zero retries, so a slow server produces one error callback.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        queue.add(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_type_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Reads mediaTypeBeens directly. The list is filled before setAdapter and not changed later,
     * so no data-change notification is needed.
     */
    class MediaTypeAdpter extends BaseAdapter{
        @Override
        public int getCount() {
            return mediaTypeBeens.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MediaTypeViewHolder mediaTypeViewHolder;
            // Rows are recycled: a new row is inflated only when no old view is offered, and its
            // child views are cached in a holder kept as the row's tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.select_type_list_item, parent, false);
                mediaTypeViewHolder = new MediaTypeViewHolder();
                mediaTypeViewHolder.mediaTypeView = convertView.findViewById(R.id.media_type_view);
                mediaTypeViewHolder.mediaItemText = (TextView) convertView.findViewById(R.id.type_bean_text);
                mediaTypeViewHolder.mediaTypeText = (TextView) convertView.findViewById(R.id.type_text);
                mediaTypeViewHolder.mediaItemView = convertView.findViewById(R.id.media_type_item_view);
                convertView.setTag(mediaTypeViewHolder);
            } else {
                mediaTypeViewHolder = (MediaTypeViewHolder) convertView.getTag();
            }
            final MediaTypeBean bean = mediaTypeBeens.get(position);
            // Visibility is set in both branches because a recycled row may come from a
            // first-child row whose header was visible.
            if (bean.isFirst()) {
                mediaTypeViewHolder.mediaTypeView.setVisibility(View.VISIBLE);
            }else {
                mediaTypeViewHolder.mediaTypeView.setVisibility(View.GONE);
            }
            mediaTypeViewHolder.mediaTypeText.setText(bean.getMediaType());
            mediaTypeViewHolder.mediaItemText.setText(bean.getMediaItemText());
            // The listener is replaced on every bind so it captures the bean for this position,
            // not one from the row's earlier use.
            mediaTypeViewHolder.mediaItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent dataIntent = new Intent();
                    // This putExtra call compiles only because MediaTypeBean is Serializable or
                    // Parcelable. The caller reads it back under the key "media_bean".
                    dataIntent.putExtra("media_bean", bean);
                    // The result code is 1, not RESULT_OK (which is -1), so the calling activity
                    // must check for 1.
                    setResult(1, dataIntent);
                    finish();
                }
            });
            return convertView;
        }

        /**
         * Caches the four child views of one row so getView avoids repeated findViewById calls on
         * recycled rows.
         */
        class MediaTypeViewHolder{
            View mediaItemView;
            TextView mediaTypeText;
            TextView mediaItemText;
            View mediaTypeView;
        }
    }

}
