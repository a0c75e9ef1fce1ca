/*
 * Gathers pictures for a report from a camera screen, an album picker and an in-app broadcast,
 * shows them in a grid, and then either uploads them or saves them as a draft row in SQLite. The
 * launch intent's "type" extra decides which other extras are read, which upload method runs and
 * how the draft row is filled; 0 and 1 are the handled values. The activity and its grid adapter
 * share one picture list, so adding, removing or clearing through the adapter changes what the
 * commit and draft paths see. Uploading builds the request on a worker thread that watermarks and
 * Base64-encodes every picture, while a Handler shows and hides the progress dialog. The receiver
 * and the writable database are set up in initView and released in onDestroy.
 */
package com.velrovo.ebor.detection.UI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrovo.ebor.detection.App.MyApplication;
import com.velrovo.ebor.detection.Bean.CommitImageBean;
import com.velrovo.ebor.detection.DB.EborUserSQLiteOpenHelper;
import com.velrovo.ebor.detection.R;
import com.velrovo.ebor.detection.Utils.AddWaterMarkerUtils;
import com.velrovo.ebor.detection.Utils.ImageLoaderUtils;
import com.velrovo.ebor.detection.Utils.Log;
import com.velrovo.ebor.detection.Utils.MyAdapter;
import com.velrovo.ebor.detection.Utils.MyToast;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开始举报界面
 */
public class StartJBActivity extends Activity implements View.OnClickListener
{
    private Button commitButton;
    private Button saveLocalButton;
    private ImageView takePicFromCamera;
    private GridView gridView;
    private EditText remarkEditText;
    /**
     * The same list instance is passed to MyGridAdapter, so the adapter's add, remove and clear
     * calls change this field too.
     */
    private ArrayList<CommitImageBean> commitImageBeens;
    private MyGridAdapter adapter;
    private View takePicFromAlbum;
    private EborUserSQLiteOpenHelper openHelper;
    /**
     * Opened writable once in initView, used only for draft inserts, and closed in onDestroy.
     */
    private SQLiteDatabase database;
    /**
     * It cannot be cancelled. It is opened by handler message 0 and closed only by message 1,
     * which the upload callbacks send.
     */
    private ProgressDialog dialog;
    //判断跳转
    private int type = -1;
    private ImageView backImg;
    private TextView saveDraft;
    private MyApplication application;
    private int flag = 0;
    private String b_id = "";
    /**
     * Filled only when type is 0; for type 1 it stays "", so new beans carry an empty address.
     */
    private String address = "";
    /**
     * Filled only when type is 1; type-0 drafts store it as "".
     */
    private String p_id = "";
    /**
     * Only type 1 sets it, and only the type-1 draft stores it; type-0 drafts take the media name
     * from the application instead.
     */
    private String media_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay above
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //透明导航栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Keeps the display awake while this screen is in front, including during a long upload.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_start_jb);
        initView();
    }

    private void initView()
    {
        // Only works if the manifest names MyApplication as the application class; otherwise this
        // cast throws.
        application = (MyApplication) getApplication();
        commitButton = (Button) findViewById(R.id.commit_to_server);
        saveLocalButton = (Button) findViewById(R.id.save_traft);
        takePicFromCamera = (ImageView) findViewById(R.id.take_pic_from_camera);
        takePicFromAlbum = findViewById(R.id.take_pic_from_album);
        gridView = (GridView) findViewById(R.id.gridview);
        remarkEditText = (EditText) findViewById(R.id.pic_remark_name);
        backImg = (ImageView) findViewById(R.id.jb_back);
        // Same id as saveLocalButton, so both fields point to one view; the Button and TextView
        // casts both succeed because Button extends TextView.
        saveDraft = (TextView) findViewById(R.id.save_traft);
        b_id = application.getbId();
        commitImageBeens = new ArrayList<>();
        openHelper = new EborUserSQLiteOpenHelper(this);
        database = openHelper.getWritableDatabase();
        dialog = new ProgressDialog(this);
        dialog.setMessage("上传中...");
        dialog.setCancelable(false);
        commitButton.setOnClickListener(this);
        saveLocalButton.setOnClickListener(this);
        takePicFromAlbum.setOnClickListener(this);
        takePicFromCamera.setOnClickListener(this);
        backImg.setOnClickListener(this);
        saveDraft.setOnClickListener(this);
        // The adapter gets the activity's list itself, not a copy.
        adapter = new MyGridAdapter(commitImageBeens);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                ArrayList<String> strings = new ArrayList<String>();
                // Only the tapped picture's path goes to the viewer, but the grid position is
                // passed along so the viewer can return it for removal.
                strings.add(adapter.getImageBeans().get(position).getImagePath());
                Intent intent = new Intent();
                intent.putStringArrayListExtra("urlStringArrayList", strings);
                intent.putExtra("position", position);
                intent.setClass(StartJBActivity.this, ShowPicActivity.class);
                // Request code 2 is handled in onActivityResult, which removes the picture at the
                // returned "position".
                startActivityForResult(intent, 2);
            }
        });
        // Falls back to the field's initial -1 when the extra is missing.
        type = getIntent().getIntExtra("type", type);
        if (type == 0)
        {
            address = getIntent().getStringExtra("address");
        } else if (type == 1)
        {
            media_name = getIntent().getStringExtra("media_name");
            p_id = getIntent().getStringExtra("p_id");
        }
        //注册广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            // Android 13 added the export flag; RECEIVER_NOT_EXPORTED lets only broadcasts from
            // this app reach the receiver.
            registerReceiver(broadcastReceiver, new IntentFilter("com.ebor.update.pic"), Context.RECEIVER_NOT_EXPORTED);
        } else
        {
            registerReceiver(broadcastReceiver, new IntentFilter("com.ebor.update.pic"));
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in initView. Unregistering a receiver that was never
        // registered would throw.
        unregisterReceiver(broadcastReceiver);
        // A static call, so whatever it clears is shared beyond this activity instance.
        MyAdapter.clearSelectedList();
        database.close();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 (the camera screen) is not read here, and a null intent, such as when the
        // child finishes without setting a result, adds nothing.
        if (data != null && requestCode != 0)
        {
            if (requestCode == 1)
            {
                ArrayList<String> strings = data.getExtras().getStringArrayList("selected_imgs");
                //得到数组将其添加到gridView中，跳过已添加的图片
                ArrayList<String> comms = new ArrayList<>();
                // Collects the paths already in the grid so that a second pick of the same picture
                // is not added twice. For example, with A and B shown and A, B, C returned, only C
                // is added.
                for (int i = 0; i < adapter.getImageBeans().size(); i++)
                {
                    comms.add(adapter.getImageBeans().get(i).getImagePath());
                }
                for (int i = 0; i < strings.size(); i++)
                {
                    if (!comms.contains(strings.get(i)))
                    {
                        // New beans carry the current address and a date-only time from
                        // setTimeFormat.
                        adapter.addData(new CommitImageBean(address, strings.get(i), setTimeFormat(), ""));
                    }
                }
            } else if (requestCode == 2)
            {
                //删除
                adapter.removeData(data.getExtras().getInt("position"));
            }
        }
    }

    /**
     * 接收广播
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        // Registered without a Handler, so it runs on the main thread. Each broadcast adds its
        // "filePath" as a new bean, with no duplicate check.
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                CommitImageBean commitImageBean = new CommitImageBean(address, intent.getStringExtra("filePath"), setTimeFormat(), "");
                adapter.addData(commitImageBean);
            }
        }
    };

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.jb_back:
                finish();
                break;
            case R.id.take_pic_from_camera:
                //拍照的图片自动添加到图片列表中
                //调用相机
                Intent cameraIntent = new Intent();
                cameraIntent.putExtra("address", address);
                cameraIntent.setClass(this, TakePicsFromCameraActivity.class);
                // Request code 0 matches the branch that onActivityResult skips.
                startActivityForResult(cameraIntent, 0);
                break;
            case R.id.take_pic_from_album:
                Intent albumIntent = new Intent(this, TakePicActivity.class);
                // Request code 1: the picker's "selected_imgs" are merged in onActivityResult.
                startActivityForResult(albumIntent, 1);
                break;
            case R.id.commit_to_server:
                // Disabled so that repeated taps cannot start a second upload; the empty-list
                // branch and both HTTP callbacks enable it again.
                commitButton.setEnabled(false);
                if (commitImageBeens.size() != 0)
                {
                    // The pictures are watermarked and encoded on a thread of their own, so the
                    // screen stays free and shows the dialog; the replies come back on this thread.
                    if (type == 0)
                    {
                        //检查过来
                        handler.sendEmptyMessage(0);
                        // The encoding work runs off the main thread. Message 0 shows the dialog
                        // once the main thread handles it.
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                commitImagesToSeverFromDetection();
                            }
                        }).start();
                    } else if (type == 1)
                    {
                        handler.sendEmptyMessage(0);
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The user id comes from the application and p_id from the launch
                                // intent (type 1).
                                commitImagesToSeverFromWorldOrder(application.getLoginUserId(), p_id, remarkEditText.getText().toString());
                            }
                        }).start();
                    }
                } else
                {
                    // Nothing was sent, so the button is usable again at once.
                    commitButton.setEnabled(true);
                    MyToast.showToast(this, "请选择上传图片");
                }
                break;
            case R.id.save_traft:
                if (commitImageBeens.size() == 0)
                {
                    MyToast.showToast(this, "未选择上传图片,不能保存草稿");
                } else
                {
                    // The list is known to be non-empty here, which the draft code needs because
                    // it stores the first picture's path as the cover.
                    saveDraftToLocal(type);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 将草稿保存到本地
     */
    private void saveDraftToLocal(int type)
    {
        // The two branches build the same columns but differ: type 0 takes photo_address from the
        // address field, stores add_time as a yyyy-MM-dd string and takes media_name from the
        // application; type 1 takes the application's address, stores add_time as epoch
        // milliseconds and takes the media_name from the intent.
        if (type == 0)
        {
            //从检测过来
            JSONArray jsonArray = new JSONArray();
            // One JSON object per picture: three pictures give an array of three, and "num" stores
            // 3.
            for (int i = 0; i < commitImageBeens.size(); i++)
            {
                JSONObject jsonObject = new JSONObject();
                try
                {
                    jsonObject.put("photo_address", address);
                    jsonObject.put("image_path", commitImageBeens.get(i).getImagePath());
                    jsonObject.put("add_time", setTimeFormat());
                    jsonObject.put("tag", "tag");
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
            }
            ContentValues values = new ContentValues();
            // The first picture acts as the draft's cover path.
            values.put("image_path", commitImageBeens.get(0).getImagePath());
            // The draft id is the save time in milliseconds, so two saves in the same millisecond
            // would share an id.
            values.put("table_id", System.currentTimeMillis());
            values.put("user_id", application.getLoginUserId());
            values.put("p_id", p_id);
            values.put("b_id", b_id);
            values.put("media_id", application.getMediaId());
            values.put("remark", remarkEditText.getText().toString());
            values.put("type", type);
            values.put("num", commitImageBeens.size());
            // The full picture list is kept as one JSON string column; the paths are stored, not
            // the image bytes.
            values.put("images", jsonArray.toString());
            values.put("media_name", application.getMediaName());
            Log.e("application.getMediaName():" + application.getMediaName());
            // Column names must match the traft_info table defined by EborUserSQLiteOpenHelper.
            database.insert("traft_info", null, values);
            MyToast.showToast(this, "已经保存到草稿箱");
            finish();
        } else if (type == 1)
        {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < commitImageBeens.size(); i++)
            {
                JSONObject jsonObject = new JSONObject();
                try
                {
                    jsonObject.put("photo_address", application.getAddress());
                    jsonObject.put("image_path", commitImageBeens.get(i).getImagePath());
                    // A number of milliseconds, unlike the date string that the type-0 branch
                    // writes.
                    jsonObject.put("add_time", System.currentTimeMillis());
                    jsonObject.put("tag", "tag");
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
            }
            ContentValues values = new ContentValues();
            values.put("image_path", commitImageBeens.get(0).getImagePath());
            values.put("table_id", System.currentTimeMillis());
            values.put("user_id", application.getLoginUserId());
            values.put("p_id", p_id);
            values.put("b_id", b_id);
            values.put("media_id", application.getMediaId());
            values.put("remark", remarkEditText.getText().toString());
            values.put("type", type);
            values.put("num", commitImageBeens.size());
            values.put("images", jsonArray.toString());
            // Uses the name passed in the intent, not the application's media name.
            values.put("media_name", media_name);
            Log.e("application.getMediaName():" + application.getMediaName());
            database.insert("traft_info", null, values);
            finish();
            MyToast.showToast(this, "已经保存到草稿箱");
        }
    }

    private String setLocalTimeFormat(long millisecond)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd  HH:mm");
        return format.format(millisecond);
    }

    /**
     * 设置时间格式
     */
    private String setTimeFormat()
    {
        //yyyy-MM-dd
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(new Date());
    }

    /**
     * Hour and minute only; the upload code passes it as the watermark's time text.
     */
    private String setStimeFormat()
    {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(System.currentTimeMillis());
    }

    /**
     * 上传JBImages
     */
    private void commitImagesToSeverFromDetection()
    {
        // Runs on the worker thread started in onClick. It sends media_id, user_id, b_id and
        // remark as form fields, plus every picture inside one JSON array.
        String url = "http://api.example/goods/index?";
        RequestParams params = new RequestParams();
        params.addBodyParameter("media_id", application.getMediaId());
        params.addBodyParameter("user_id", application.getLoginUserId());
        params.addBodyParameter("b_id", application.getbId());
        params.addBodyParameter("remark", remarkEditText.getText().toString());
        Log.e("b_id：" + application.getbId() + "user_id:" + application.getLoginUserId() + "media_id:" + application.getMediaId());
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < adapter.getImageBeans().size(); i++)
        {
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("photo_address", application.getAddress());
                // The watermark gets the current time, the GMT+8 date and weekday, and the address
                // field; photo_address, by contrast, comes from the application.
                jsonObject.put("image", image2Base64(adapter.getImageBeans().get(i).getImagePath(), setStimeFormat(), setTimeAndDate(), address));
                Log.e("image2Base64(adapter.getImageBeans().get(i).getImagePath(),setTimeFormat(),setTimeAndDate(),address)：" + image2Base64(adapter.getImageBeans().get(i)
                        .getImagePath(), setTimeFormat(), setTimeAndDate(), address));
                jsonObject.put("add_time", setTimeFormat());
                jsonObject.put("tag", "");
                jsonArray.put(jsonObject);
            } catch (JSONException e)
            {
                e.printStackTrace();
                Log.e("上传图片JSONException e:" + e);
            }
        }
        // All encoded pictures travel in this single field, so the whole body is built in memory
        // before the request starts.
        params.addBodyParameter("json", jsonArray.toString());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>()
        {
            @Override
            public void onStart()
            {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                // Success resets the screen and then closes it; the dialog is closed through
                // message 1 rather than directly.
                commitButton.setEnabled(true);
                handler.sendEmptyMessage(1);
                commitImageBeens.clear();
                // commitImageBeens is the adapter's list, so this second clear empties nothing new
                // but tells the grid to redraw.
                adapter.clear();
                MyToast.showToast(StartJBActivity.this, "上传成功");
                remarkEditText.setText("");
                Log.e("上传成功");
                finish();
            }

            @Override
            public void onFailure(HttpException e, String s)
            {
                // Failure keeps the pictures and the remark so the user can try again.
                commitButton.setEnabled(true);
                MyToast.showToast(StartJBActivity.this, "上传失败");
                Log.e("上传失败:" + e);
                handler.sendEmptyMessage(1);
            }
        });
    }

    private void commitImagesToSeverFromWorldOrder(String user_id, String p_id, String remark)
    {
        // Same request shape as the detection upload, except that the form carries user_id and
        // p_id instead of media_id and b_id.
        String url = "http://api.example/goods/world?";
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", user_id);
        params.addBodyParameter("p_id", p_id);
        params.addBodyParameter("remark", remarkEditText.getText().toString());
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < adapter.getImageBeans().size(); i++)
        {
            String imageString;
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put("photo_address", application.getAddress());
                // Both the watermark and photo_address use the application's address, because the
                // address field stays empty for type 1.
                imageString = image2Base64(adapter.getImageBeans().get(i).getImagePath(), setStimeFormat(), setTimeAndDate(), application.getAddress());
                jsonObject.put("image", imageString);
                jsonObject.put("add_time", setTimeFormat());
                jsonObject.put("tag", "");
                jsonArray.put(jsonObject);
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        params.addBodyParameter("json", jsonArray.toString());
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>()
        {
            @Override
            public void onStart()
            {
                super.onStart();

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                MyToast.showToast(StartJBActivity.this, "上传成功");
                commitButton.setEnabled(true);
                handler.sendEmptyMessage(1);
                // Clearing through the adapter also empties commitImageBeens, since both hold the
                // same list.
                adapter.clear();
                Log.e("上传成功");
                remarkEditText.setText("");
                finish();
            }

            @Override
            public void onFailure(HttpException e, String s)
            {
                commitButton.setEnabled(true);
                MyToast.showToast(StartJBActivity.this, "上传失败");
                handler.sendEmptyMessage(1);
                Log.e("上传失败:" + e);
            }
        });
    }

    /**
     * 设置显示时间
     */
    private String setTimeAndDate()
    {
        Log.e("setTimeAndDate");
        // The time zone is fixed at GMT+8, while setTimeFormat uses the device zone, so near
        // midnight the watermark date and add_time can differ by a day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
        String mYear = String.valueOf(calendar.get(Calendar.YEAR));
        // Calendar months start at 0, hence the +1. Nothing is zero-padded, so month index 2 and
        // day 5 come out as .../3/5.
        String mMonth = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        String mDay = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
        String mWay = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and each value is mapped to
        // the character that follows 星期 in the result.
        if (mWay.equals("1"))
        {
            mWay = "天";
        } else if (mWay.equals("2"))
        {
            mWay = "一";
        } else if (mWay.equals("3"))
        {
            mWay = "二";
        } else if (mWay.equals("4"))
        {
            mWay = "三";
        } else if (mWay.equals("5"))
        {
            mWay = "四";
        } else if (mWay.equals("6"))
        {
            mWay = "五";
        } else if (mWay.equals("7"))
        {
            mWay = "六";
        }
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        format.format(System.currentTimeMillis());
        return mYear + "/" + mMonth + "/" + mDay + "  " + "星期" + mWay;
    }

    // 给图片加上水印后转换成 Base64 字符串
    private String image2Base64(String imageFilePath, String timeString, String dateString, String addressString)
    {
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        // AddWaterMarkerUtils loads the file at imageFilePath and returns a bitmap with the time,
        // date and address text drawn on it.
        Bitmap finalBitmap = AddWaterMarkerUtils.drawTextToLeftBottom(this, imageFilePath, timeString, dateString, addressString);
        // Quality 100 is the highest JPEG setting, so each encoded picture is close to its largest
        // size.
        finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
        // Base64.DEFAULT wraps its output with line breaks, and the server receives the text with
        // them.
        return Base64.encodeToString(bStream.toByteArray(), Base64.DEFAULT);
    }

    /**
     * getItem and getItemId return placeholders, so callers reach the beans through getImageBeans,
     * as the grid click listener does.
     */
    class MyGridAdapter extends BaseAdapter
    {
        private ArrayList<CommitImageBean> imageBeans;

        public ArrayList<CommitImageBean> getImageBeans()
        {
            return imageBeans;
        }

        /**
         * Replacing the list would separate it from commitImageBeens, which getView and the commit
         * and draft code keep reading.
         */
        public void setImageBeans(ArrayList<CommitImageBean> imageBeans)
        {
            this.imageBeans = imageBeans;
        }

        /**
         * Each change calls notifyDataSetChanged so the grid redraws at once.
         */
        public void addData(CommitImageBean bean)
        {
            imageBeans.add(bean);
            notifyDataSetChanged();
        }

        public void addDatas(ArrayList<CommitImageBean> datas)
        {
            imageBeans.addAll(datas);
            notifyDataSetChanged();
        }

        /**
         * An index outside the list throws IndexOutOfBoundsException.
         */
        public void removeData(int position)
        {
            imageBeans.remove(position);
            notifyDataSetChanged();
        }

        public void clear()
        {
            Log.e("clear;;;;;");
            imageBeans.clear();
            notifyDataSetChanged();
        }

        public MyGridAdapter(ArrayList<CommitImageBean> commitImageBeans)
        {
            this.imageBeans = commitImageBeans;
        }

        @Override
        public int getCount()
        {
            return imageBeans.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            MyGridViewHolder gridHolder;
            // A new cell is inflated only when the grid has none to reuse; the holder, stored in
            // the tag, saves repeated findViewById calls.
            if (convertView == null)
            {
                convertView = getLayoutInflater().inflate(R.layout.grid_item, parent, false);
                gridHolder = new MyGridViewHolder();
                gridHolder.iamgeButton = (ImageButton) convertView.findViewById(R.id.id_item_select);
                gridHolder.imageView = (ImageView) convertView.findViewById(R.id.id_item_image);
                convertView.setTag(gridHolder);
            } else
            {
                gridHolder = (MyGridViewHolder) convertView.getTag();
            }
            // The select button from the shared grid_item layout is hidden because this grid only
            // shows pictures.
            gridHolder.iamgeButton.setVisibility(View.INVISIBLE);
            // Sets global loader options with one drawable for all three arguments, so that
            // picture appears in whichever cases they cover.
            ImageLoaderUtils.setGlobalImageOptions(R.drawable.pictures_no, R.drawable.pictures_no, R.drawable.pictures_no);
            // Asks the loader for a bitmap near 100 by 100 pixels rather than full size, keeping
            // grid memory small.
            ImageSize imageSize = new ImageSize(100, 100);
            // A reused cell shows only the picture that it was last asked for.
            String fileUri = "file:///" + commitImageBeens.get(position).getImagePath();
            gridHolder.imageView.setTag(fileUri);
            ImageLoader.getInstance().loadImage(fileUri, imageSize, new ImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String imageUri, View view)
                {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    // For example, if a cell first loads position 2 and is then reused for
                    // position 5, a late result for position 2 no longer matches the tag and is
                    // dropped.
                    if (imageUri.equals(gridHolder.imageView.getTag()))
                    {
                        gridHolder.imageView.setImageBitmap(loadedImage);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view)
                {

                }
            });
            return convertView;
        }

        class MyGridViewHolder
        {
            ImageView imageView;
            ImageButton iamgeButton;
        }
    }

    /**
     * 处理handler
     */
    private Handler handler = new Handler()
    {
        // Created while the activity is being constructed on the main thread, so it handles
        // messages there; the upload thread uses what 0 (show) and 1 (dismiss) to drive the dialog
        // without touching it directly.
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                    dialog.show();
                    break;
                case 1:
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };
}
