/*
 * Lists locally saved drafts from the traft_info table and uploads the ones the user selects. Rows
 * are split by the type column into two tabs: type "0" and type "1". initView wires everything:
 * the tab grid switches `type` and reloads the list, and initNumInSql keeps the tab titles showing
 * row counts. The top-right text toggles edit mode, which shows checkboxes and the bottom popup;
 * the popup calls oneKeyDowned, which sends each selected draft with watermarked Base64 images.
 * Each successful upload deletes the draft's local files and its row, and the progress dialog's
 * dismiss listener then resets the counters and reloads the current tab.
 */
package com.velrovo.ebor.detection.UI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrovo.ebor.detection.App.MyApplication;
import com.velrovo.ebor.detection.Bean.ImageItemBean;
import com.velrovo.ebor.detection.Bean.LocalDetectionBean;
import com.velrovo.ebor.detection.DB.EborUserSQLiteOpenHelper;
import com.velrovo.ebor.detection.R;
import com.velrovo.ebor.detection.Utils.AddWaterMarkerUtils;
import com.velrovo.ebor.detection.Utils.ImageLoaderUtils;
import com.velrovo.ebor.detection.Utils.Log;
import com.velrovo.ebor.detection.Utils.MyToast;
import com.velrovo.ebor.detection.View.OneKeyUploadPopuwindow;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity handles its own back and toggle clicks, and acts as the popup's key callback so
 * that oneKeyDowned starts the upload.
 */
public class DraftListActivity extends Activity implements View.OnClickListener,OneKeyUploadPopuwindow.OnKeyDownCallBack {
    private ListView detectionListView;
    private LocalDraftAdapter draftAdapter;
    /**
     * This flag is the inverse of the adapter's edit flag: true means the next tap on
     * secondTextView enters edit mode.
     */
    private boolean listIsEditable = true;
    private EborUserSQLiteOpenHelper openHelper;
    private SQLiteDatabase database;
    private ImageView backImg;
    private TextView titleTextView;
    private TextView secondTextView;
    private MyApplication application;
    private OneKeyUploadPopuwindow oneKeyUploadPopuwindow;
    /**
     * Holds 0 or 1, kept equal to the tab grid's selected position. It picks both which traft_info
     * rows are listed and which endpoint upload posts to.
     */
    private int type = 0;
    private View mainPage;
    private GridView titleGird;
    private MyGridAdapter myGridAdapter;
    private ArrayList<String> titleStrings;
    private ProgressDialog progressDialog;
    /**
     * This is the size of the current upload batch, set by uploadToserver before any request
     * starts.
     */
    private int countNum;
    /**
     * Counts successful uploads in the current batch; the dismiss listener resets it to 0 together
     * with countNum.
     */
    private int countNumSended;
    // Each finished upload posts the running count; once all are done the dialog closes
    private  Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // With three drafts selected, the successes post 1, 2 and 3, and only 3 matches
            // countNum. The isShowing check means no success toast appears once a failure has
            // already dismissed the dialog.
            if (msg.what == countNum&&progressDialog!=null&&progressDialog.isShowing()){
                    progressDialog.dismiss();
                    MyToast.showToast(DraftListActivity.this,"上传成功");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this line has to stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The translucent status and navigation flags exist only from KitKat onward, so older
        // devices keep the default bars.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_draft_list);
        initView();
    }

    private void initView(){
        application = (MyApplication) getApplication();
        mainPage = findViewById(R.id.main_draft_layout);
        backImg = (ImageView) findViewById(R.id.detection_list_back);
        titleTextView = (TextView) findViewById(R.id.main_title_text);
        secondTextView = (TextView) findViewById(R.id.second_text);
        titleGird = (GridView) findViewById(R.id.title_grid_view);
        // The dialog is made non-cancelable so the user cannot leave it mid-batch. It closes only
        // through the handler on full success, or in a failure callback.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("上传中...");
        progressDialog.setCancelable(false);
        detectionListView = (ListView) findViewById(R.id.detection_listview);
        oneKeyUploadPopuwindow = new OneKeyUploadPopuwindow(this,this);
        openHelper = new EborUserSQLiteOpenHelper(this);
        // This one writable handle serves every query here, the long-press delete, and the row
        // deletions in the upload callbacks.
        database = openHelper.getWritableDatabase();
        // The list starts on type 0 rows, matching the default `type` and the grid's default
        // selected position 0.
        draftAdapter = new LocalDraftAdapter(getDetectionDatasFromSQLite());
        detectionListView.setAdapter(draftAdapter);
        detectionListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(DraftListActivity.this)
                        .setTitle("删除草稿").setMessage("确定删除本地草稿?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                draftAdapter.deleteData(position);
                                initNumInSql();
                            }
                        }).setNegativeButton("取消",null).show();
                return true;
            }
        });
        // The list must exist before initNumInSql runs, because its first call appends the two tab
        // titles to it.
        titleStrings = new ArrayList<>();
        // Half the screen width per column lets the two tabs fill the row side by side.
        titleGird.setColumnWidth(getWindowManager().getDefaultDisplay().getWidth()/2);
        initNumInSql();
        // This runs on every dismissal, whether the handler closed the dialog on full success or a
        // failure callback did. Rows deleted by successful uploads disappear because the current
        // tab is re-queried here.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                countNum = 0;
                countNumSended = 0;
                initNumInSql();
                if(type == 0){
                    draftAdapter.setLocalDetectionBeens(getDetectionDatasFromSQLite());
                }else {
                    draftAdapter.setLocalDetectionBeens(getWorldDatasFromSQLite());
                }
            }
        });

        titleGird.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the tab that is already selected does nothing, so the list is not
                // reloaded needlessly.
                if (myGridAdapter.getSelectedPosition() != position){
                    type = position;
                    myGridAdapter.setSelectedPosition(position);
                    myGridAdapter.notifyDataSetChanged();
                    if (position == 0){
                        draftAdapter.setLocalDetectionBeens(getDetectionDatasFromSQLite());
                    }else if (position == 1){
                        draftAdapter.setLocalDetectionBeens(getWorldDatasFromSQLite());
                    }
                }
            }
        });



        backImg.setOnClickListener(this);
        secondTextView.setOnClickListener(this);
    }

    /**
     * Reads type "0" drafts newest first by table_id. Columns are read by index (9, 1, 10, 7, 6,
     * 11, 4, 3, 5), so the bean fields depend on the table's column order. `position` gives each
     * bean its index in this list.
     */
    private ArrayList<LocalDetectionBean> getDetectionDatasFromSQLite() {
        Cursor detectionCursor = database.rawQuery("select * from traft_info where type = ? order by table_id desc", new String[]{"0"});
        int position = 0;
        ArrayList<LocalDetectionBean> localDetectionBeans = new ArrayList<>();
        while (detectionCursor.moveToNext()) {
            LocalDetectionBean localDetectionBean = new LocalDetectionBean(
                    position, detectionCursor.getString(9),
                    detectionCursor.getString(1),
                    detectionCursor.getString(10),
                    detectionCursor.getString(7),
                    detectionCursor.getString(6),
                    detectionCursor.getString(11),
                    detectionCursor.getString(4),
                    detectionCursor.getString(3),
                    detectionCursor.getString(5),
                    false,false);
            localDetectionBeans.add(localDetectionBean);
            position++;
        }
        detectionCursor.close();
        return localDetectionBeans;
    }

    /**
     * Same column-index mapping as getDetectionDatasFromSQLite, but for type "1" rows. Both
     * methods must change together if the table layout changes.
     */
    private ArrayList<LocalDetectionBean> getWorldDatasFromSQLite() {
        Cursor worldCurcor = database.rawQuery("select * from traft_info where type = ? order by table_id desc",new String[]{"1"});
        int position = 0;
        ArrayList<LocalDetectionBean> localDetectionBeans = new ArrayList<>();
        while(worldCurcor.moveToNext()){
            LocalDetectionBean localDetectionBean = new LocalDetectionBean(
                    position,
                    worldCurcor.getString(9),
                    worldCurcor.getString(1),
                    worldCurcor.getString(10),
                    worldCurcor.getString(7),
                    worldCurcor.getString(6),
                    worldCurcor.getString(11),
                    worldCurcor.getString(4),
                    worldCurcor.getString(3),
                    worldCurcor.getString(5),
                    false,
                    false);
            localDetectionBeans.add(localDetectionBean);
            position++;
        }
        worldCurcor.close();
        return localDetectionBeans;
    }


    /**
     * Counts each type with a full select and Cursor.getCount, closing both cursors before the
     * titles are built. For example, four type 0 drafts and two type 1 drafts give "日常监播(4)" and
     * "世界单(2)".
     */
    private void initNumInSql(){
        Cursor worldCursor = database.rawQuery("select * from traft_info where type = ? order by table_id desc", new String[]{"1"});
        Cursor detectionCursor = database.rawQuery("select * from traft_info where type = ? order by table_id desc", new String[]{"0"});
        int worldNum = worldCursor.getCount();
        int detectionNum = detectionCursor.getCount();
        worldCursor.close();
        detectionCursor.close();
        // myGridAdapter is null only on the first call from initView. Later calls overwrite titles
        // 0 and 1 in place instead of appending more.
        if (myGridAdapter == null){
            titleStrings.add("日常监播(" + detectionNum + ")");
            titleStrings.add("世界单"+"("+worldNum+")");
            myGridAdapter = new MyGridAdapter(titleStrings);
            titleGird.setAdapter(myGridAdapter);
        }else {
            myGridAdapter.setTitle(0,"日常监播(" + detectionNum + ")");
            myGridAdapter.setTitle(1,"世界单"+"("+worldNum+")");
            myGridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * countNum is set before any request goes out, so every success message is compared against
     * the full batch size. The drafts are sent one call after another without waiting for replies,
     * so responses can arrive in any order.
     */
    private void uploadToserver(ArrayList<LocalDetectionBean> localDetectionBeens, int type){
        countNum = localDetectionBeens.size();
        progressDialog.show();
        for(int i = 0;i<localDetectionBeens.size();i++){
            upload(localDetectionBeens.get(i),type);
        }
    }

    /**
     * Type 0 posts media_id, user_id, b_id and remark; type 1 posts user_id, p_id and remark. Both
     * add a "json" field holding one object per image: photo address, watermarked Base64 image,
     * add_time and tag. Any other type value sends nothing.
     */
    private void upload(final LocalDetectionBean localDetectionBeen, int type){
        if (type == 0) {
            String url = "http://uploads.example/goods/index?";
            RequestParams params = new RequestParams();
            params.addBodyParameter("media_id", localDetectionBeen.getMedia_id());
            params.addBodyParameter("user_id",application.getLoginUserId());
            params.addBodyParameter("b_id",localDetectionBeen.getB_id());
            params.addBodyParameter("remark", localDetectionBeen.getRemark());
            // This log prints the application-level ids, not the draft's own values that were put
            // in the request above.
            Log.e("b_id："+application.getbId()+"user_id:"+application.getLoginUserId()+"media_id:"+application.getMediaId());
            JSONArray jsonArray = new JSONArray();
            for (int i = 0;i<localDetectionBeen.getImageItemBeans().size();i++){
                ImageItemBean imageItemBean = localDetectionBeen.getImageItemBeans().get(i);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("photo_address",imageItemBean.getPhotoAddress());
                    // The draft's time string is parsed as epoch milliseconds for the HH:mm
                    // watermark, and a non-numeric value throws NumberFormatException here. The
                    // date part is today's date from setTimeAndDate, not the draft's date.
                    jsonObject.put("image",image2Base64(imageItemBean.getImage(),
                            setLocalTimeFormat(Long.parseLong(localDetectionBeen.getTime())),
                            setTimeAndDate(),
                            imageItemBean.getPhotoAddress()));
                     jsonObject.put("add_time",imageItemBean.getAddTime());
                    jsonObject.put("tag",imageItemBean.getTag());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("e.printStackTrace():"+e);
                }

            }
            params.addBodyParameter("json",jsonArray.toString());
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST,
                    url,
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            Log.e("开始上传");
                            super.onStart();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            Log.e("result :" + result);
                            for (int i = 0 ;i<localDetectionBeen.getImageItemBeans().size()
                                    ;i++){
                                // Only image paths containing "EborDetection" are deleted from
                                // disk after a successful upload; other paths are left untouched.
                                if (localDetectionBeen.getImageItemBeans().get(i).getImage().contains("EborDetection")){
                                    File file = new File(localDetectionBeen.getImageItemBeans().get(i).getImage());
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                            }

                            // The delete uses the bean's time as table_id, the same key deleteData
                            // uses, so getTime must hold the row's table_id.
                            database.delete("traft_info", "table_id=?", new String[]{localDetectionBeen.getTime()});
                            // The counter is incremented before posting, so the message carries
                            // the number of successes so far, including this one.
                            countNumSended++;
                            handler.sendEmptyMessage(countNumSended);
                            Log.e("上传成功");
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            // Dismissing here runs the dismiss listener, which zeroes both
                            // counters and reloads the tab even while other requests in the batch
                            // may still be pending.
                            progressDialog.dismiss();
                            MyToast.showToast(DraftListActivity.this,"上传失败");
                            Log.e("上传失败:" + e);
                        }
                    });
        }else if (type == 1){
            String url = "http://uploads.example/goods/world?";
            RequestParams params = new RequestParams();
            params.addBodyParameter("user_id",application.getLoginUserId());
            params.addBodyParameter("p_id",localDetectionBeen.getP_id());
            params.addBodyParameter("remark",localDetectionBeen.getRemark());
            JSONArray jsonArray = new JSONArray();
            for (int i = 0;i<localDetectionBeen.getImageItemBeans().size();i++){
                ImageItemBean imageItemBean = localDetectionBeen.getImageItemBeans().get(i);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("photo_address",imageItemBean.getPhotoAddress());
                    jsonObject.put("image",image2Base64(imageItemBean.getImage(),
                            setLocalTimeFormat(Long.parseLong(localDetectionBeen.getTime())),
                            setTimeAndDate(),
                            imageItemBean.getPhotoAddress()));
                    jsonObject.put("add_time",imageItemBean.getAddTime());
                    jsonObject.put("tag",imageItemBean.getTag());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            params.addBodyParameter("json",jsonArray.toString());
            HttpUtils http = new HttpUtils();
            // The type 1 request follows the same flow as type 0, with the same file cleanup, row
            // delete and counting on success.
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    // On start, the type 1 request shows a toast where the type 0 request only
                    // writes a log line.
                    MyToast.showToast(DraftListActivity.this,"开始上传");
                    super.onStart();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = responseInfo.result;
                    Log.e("result :" + result);
                    for (int i = 0 ;i<localDetectionBeen.getImageItemBeans().size()
                            ;i++){
                        if (localDetectionBeen.getImageItemBeans().get(i).getImage().contains("EborDetection")){
                            File file = new File(localDetectionBeen.getImageItemBeans().get(i).getImage());
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    }
                    // As in type 0, the row keyed by the draft's time is removed, so it will not
                    // show when the list reloads.
                    database.delete("traft_info", "table_id=?", new String[]{localDetectionBeen.getTime()});
                    countNumSended++;
                    handler.sendEmptyMessage(countNumSended);
                    Log.e("上传成功");
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // This dismissal triggers the same counter reset and reload as in the type 0
                    // failure path.
                    progressDialog.dismiss();
                    MyToast.showToast(DraftListActivity.this,"上传失败");
                }
            });

        }
        // This runs right after the request is queued, not after it completes.
        Log.e("localDetectionBeen.getTime()"+localDetectionBeen.getTime());
    }

    /**
     * AddWaterMarkerUtils draws the time, date and address onto the image at imagePath. The result
     * is JPEG-compressed at quality 100 and Base64-encoded; with Base64.DEFAULT the output
     * contains line breaks.
     */
    private String image2Base64(String imagePath,String time,String date,String address) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        Bitmap bitmap = AddWaterMarkerUtils.drawTextToLeftBottom(this, imagePath, time, date, address);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);
    }


    /**
     * Formats epoch milliseconds as hour and minute in the device's default time zone; a draft
     * saved at 14:05 gives "14:05".
     */
    private String setLocalTimeFormat(long time){
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        String detectionLocalDate = dateFormat.format(time);
        return detectionLocalDate;
    }
    /**
     * Used for the list rows: year/month/day, two spaces, then hour:minute, in the device's
     * default time zone.
     */
    private String setDetectionTime(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd  HH:mm");
        String detectionDate = dateFormat.format(time);
        return detectionDate;
    }


    /**
     * Builds the watermark's date line from the current time, fixed to GMT+8 whatever the device
     * zone is. Month and day are not zero-padded.
     */
    private String setTimeAndDate() {
        Log.e("setTimeAndDate");
        String mYear;
        String mMonth;
        String mDay;
        String mWay;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        mYear = String.valueOf(calendar.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so January (0) becomes "1".
        mMonth = String.valueOf(calendar.get(Calendar.MONTH)+1);
        mDay = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. The chain below maps each value to
        // the weekday character that follows "星期"; Sunday gives "天".
        mWay = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
        if ("1".equals(mWay)) {
            mWay = "天";
        } else if ("2".equals(mWay)) {
            mWay = "一";
        } else if ("3".equals(mWay)) {
            mWay = "二";
        } else if ("4".equals(mWay)) {
            mWay = "三";
        } else if ("5".equals(mWay)) {
            mWay = "四";
        } else if ("6".equals(mWay)) {
            mWay = "五";
        } else if ("7".equals(mWay)) {
            mWay = "六";
        }

        return mYear + "/" + mMonth + "/" + mDay + "  星期"+mWay;
    }


    @Override
    public void onClick(View v) {
        // The back image closes the activity; second_text toggles edit mode and the upload popup.
        switch (v.getId()){
            case R.id.detection_list_back:
                finish();
                break;
            case R.id.second_text:
                // Entering edit mode shows the checkboxes and the popup at the bottom of the page.
                if(listIsEditable) {
                    listIsEditable = false;
                    secondTextView.setText("取消");
                    draftAdapter.setEditable(true);
                    draftAdapter.notifyDataSetChanged();
                    oneKeyUploadPopuwindow.showAtLocation(mainPage, Gravity.BOTTOM, 0, 0);
                }else {
                    // Leaving edit mode also clears every selection flag, so the next edit session
                    // starts with nothing checked.
                    listIsEditable = true;
                    secondTextView.setText("上传");
                    draftAdapter.setEditable(false);
                    draftAdapter.clearSelectedList();
                    draftAdapter.notifyDataSetChanged();
                    oneKeyUploadPopuwindow.dismiss();
                }
                break;
        }
    }

    @Override
    public void oneKeyDowned() {
        // Only selected beans from the list now shown are sent, and `type` picks the matching
        // endpoint; an empty selection just shows a prompt.
        if(draftAdapter.getSelectedBeans().size()==0){
            MyToast.showToast(DraftListActivity.this,"请选择需要上传的草稿");
        }else {
            uploadToserver(draftAdapter.getSelectedBeans(),type);
        }

    }




    /**
     * Shows one tab's drafts. The edit flag controls checkbox visibility, and selection is stored
     * on each bean rather than in the adapter.
     */
    class LocalDraftAdapter extends BaseAdapter {

        private boolean isEditable = false;
        private ArrayList<LocalDetectionBean> localDetectionBeens;

        public LocalDraftAdapter(ArrayList<LocalDetectionBean> localDetectionBeens) {
            this.localDetectionBeens = localDetectionBeens;
        }

        /**
         * The database row is removed first, using the bean's time as table_id, and then the
         * in-memory entry is removed and the list refreshed.
         */
        public void deleteData(int position) {
            database.delete("traft_info", "table_id=?", new String[]{localDetectionBeens.get(position).getTime()});
            localDetectionBeens.remove(position);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return localDetectionBeens.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Rows are recycled through a view holder stored as the view's tag, so every field must be
         * reset here for the current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LocalDetectionListViewHolder localDetectionListViewHolder;
            if(convertView ==null){
                convertView = getLayoutInflater().inflate(R.layout.local_dratf_listview_item,parent,false);
                localDetectionListViewHolder = new LocalDetectionListViewHolder();
                localDetectionListViewHolder.addTime =
                        (TextView) convertView.findViewById(R.id.add_time_text);
                localDetectionListViewHolder.imageView =
                        (ImageView) convertView.findViewById(R.id.detection_image);
                localDetectionListViewHolder.remark =
                        (TextView) convertView.findViewById(R.id.remark_text);
                localDetectionListViewHolder.num = (TextView) convertView.findViewById(R.id.num);
                localDetectionListViewHolder.media =
                        (TextView) convertView.findViewById(R.id.media_type_text);
                localDetectionListViewHolder.checkBox =
                        (CheckBox) convertView.findViewById(R.id.draft_list_checkbox);
                convertView.setTag(localDetectionListViewHolder);
            }else {
                localDetectionListViewHolder = (LocalDetectionListViewHolder) convertView.getTag();
            }
            // The stored time is parsed as epoch milliseconds and shown in the year/month/day
            // hour:minute format.
            localDetectionListViewHolder.addTime.setText(setDetectionTime(Long.parseLong(localDetectionBeens.get(position).getTime())));
            localDetectionListViewHolder.media.setText(localDetectionBeens.get(position).getTypeName());
            localDetectionListViewHolder.num.setText(localDetectionBeens.get(position).getNum());
            // An empty remark shows a placeholder text instead of a blank line.
            if (localDetectionBeens.get(position).getRemark().equals("")) {
                localDetectionListViewHolder.remark.setText("未填写");
            } else {
                localDetectionListViewHolder.remark.setText(localDetectionBeens.get(position).getRemark());
            }

            if (isEditable){
                localDetectionListViewHolder.checkBox.setVisibility(View.VISIBLE);
            }else {
                localDetectionListViewHolder.checkBox.setVisibility(View.GONE);
            }

            // The anonymous listeners below need a final reference to this row's holder.
            final LocalDetectionListViewHolder finalHolder = localDetectionListViewHolder;
            // The new listener is attached before setChecked runs. Otherwise a recycled row's old
            // listener would fire and change the selection flag of the bean it showed before.
            localDetectionListViewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked){
                        finalHolder.checkBox.setSelected(true);
                        localDetectionBeens.get(position).setSelected(true);
                    }else {
                        finalHolder.checkBox.setSelected(false);
                        localDetectionBeens.get(position).setSelected(false);
                    }

                }
            });

            // The checkbox is restored from the bean's flag, so a recycled row shows the right
            // state for its current draft.
            if (localDetectionBeens.get(position).isSelected()){
                localDetectionListViewHolder.checkBox.setChecked(true);
            }else {
                localDetectionListViewHolder.checkBox.setChecked(false);
            }



            // The placeholder drawable is shown while loading, and again if loading fails or is
            // cancelled.
            ImageLoaderUtils.displayImageUrl(localDetectionBeens.get(position).getImageUrl(), localDetectionListViewHolder.imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    finalHolder.imageView.setImageResource(R.drawable.pictures_no);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    finalHolder.imageView.setImageResource(R.drawable.pictures_no);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    finalHolder.imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    finalHolder.imageView.setImageResource(R.drawable.pictures_no);
                }
            });
            return convertView;
        }


        class LocalDetectionListViewHolder {
            TextView addTime;
            ImageView imageView;
            TextView media;
            TextView remark;
            TextView num;
            CheckBox checkBox;
        }


        public ArrayList<LocalDetectionBean> getLocalDetectionBeens() {
            return localDetectionBeens;
        }

        /**
         * Swaps in a freshly queried list and redraws; the tab switch and the dismiss listener use
         * this.
         */
        public void setLocalDetectionBeens(ArrayList<LocalDetectionBean> localDetectionBeens) {
            this.localDetectionBeens = localDetectionBeens;
            notifyDataSetChanged();
        }

        public boolean isEditable() {
            return isEditable;
        }

        /**
         * This does not redraw the list; onClick calls notifyDataSetChanged right after it.
         */
        public void setEditable(boolean editable) {
            isEditable = editable;
        }

        /**
         * Returns a new list with the selected beans in display order. Callers get the same bean
         * objects, not copies.
         */
        public ArrayList<LocalDetectionBean> getSelectedBeans(){
            ArrayList<LocalDetectionBean> myLocalDetectionBeens = new ArrayList<>();
            for (int i =0;i<localDetectionBeens.size();i++){
                if (localDetectionBeens.get(i).isSelected()){
                    myLocalDetectionBeens.add(localDetectionBeens.get(i));
                }
            }
            return myLocalDetectionBeens;
        }

        /**
         * Only the flags are cleared; onClick redraws the list right after.
         */
        public void clearSelectedList(){
            for (int i = 0;i<localDetectionBeens.size();i++){
                if (localDetectionBeens.get(i).isSelected()){
                    localDetectionBeens.get(i).setSelected(false);
                }
            }
        }



    }

    /**
     * Draws the two tab titles. The selected one gets the blue color and a visible underline view;
     * the others are dark, with the underline INVISIBLE so the layout keeps its space.
     */
    class MyGridAdapter extends BaseAdapter{
        private ArrayList<String> titles;
        private int selectedPosition = 0;

        /**
         * The activity's titleStrings list is stored as is, so setTitle writes into that same
         * list.
         */
        public MyGridAdapter(ArrayList<String> titles) {
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return titles.size();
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
            MyGridViewHolder vh;
            if (convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.list_griditem_view,parent,false);
                vh = new MyGridViewHolder();
                vh.buttomView = convertView.findViewById(R.id.buttom_view);
                vh.titleText = (TextView) convertView.findViewById(R.id.title_text);
                convertView.setTag(vh);
            }else {
                vh = (MyGridViewHolder) convertView.getTag();
            }
            vh.titleText.setText(titles.get(position));
            if (selectedPosition == position){
                vh.titleText.setTextColor(getResources().getColor(R.color.main_blue_color));
                vh.buttomView.setVisibility(View.VISIBLE);
            }else {
                vh.titleText.setTextColor(getResources().getColor(R.color.main_dark_color));
                vh.buttomView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        /**
         * Replaces one title and redraws; initNumInSql uses it to update the counts.
         */
        public void setTitle(int position, String title){
            titles.set(position,title);
            notifyDataSetChanged();
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * This does not redraw the grid; the grid click handler calls notifyDataSetChanged right
         * after it.
         */
        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }

        class MyGridViewHolder{
            TextView titleText;
            View buttomView;
        }
    }
}
