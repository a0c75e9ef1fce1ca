/*
 * Runs the sign-up screen, where the user enters a phone number, an SMS code and a password.
 * Tapping the code label checks the phone number against a pattern and posts it to the SMS
 * endpoint. It also starts a one-second Timer, and the Timer's ticks reach the Handler, which
 * counts the label down and re-enables it at zero. Tapping register checks all three fields and
 * posts them. On status "1" it copies the returned user data into the application object, replaces
 * the single row of the local user_info table and opens the main screen. Both requests share one
 * Volley queue under the tag TAG.
 */
package com.velrovo.ebor.detection.UI;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;
import com.velrovo.ebor.detection.App.MyApplication;
import com.velrovo.ebor.detection.DB.EborUserSQLiteOpenHelper;
import com.velrovo.ebor.detection.R;
import com.velrovo.ebor.detection.Utils.Log;
import com.velrovo.ebor.detection.Utils.MyToast;
import com.velrovo.ebor.detection.Utils.UtfRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 *
 */
public class RegisterActivity extends Activity implements View.OnClickListener{

    private TextView toRegister;
    private TextView toLoginPager;
    private TextView codeTextView;

    private EditText phoneEditText;
    private EditText pwdEditText;
    private EditText codeEditText;
    private ProgressDialog progressDialog;
    private EborUserSQLiteOpenHelper openHelper;
    private SQLiteDatabase database;
    /**
     * Seconds left in the countdown; the Handler lowers it once per tick and puts it back to 60
     * when it reaches 0.
     */
    private int time = 60;
    /**
     * Set true when a code is requested and false when the countdown ends, so the Handler only
     * acts on ticks during a countdown.
     */
    private boolean timeFlag = false;
    private RequestQueue queue;
    private MyApplication application;
    /**
     * One Timer is held at a time, and it is replaced after each countdown, because a cancelled
     * Timer cannot schedule new tasks.
     */
    private Timer timer;
    private static final String TAG = "RegisterActivity";
    /**
     * A Handler built with no Looper argument binds to the thread that creates the activity, the
     * main thread. The TimerTask runs on the Timer's own thread, so it only posts message 1, and
     * all view changes happen here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A tick posted just before the timer was cancelled may still arrive. Once
                    // timeFlag is false it changes nothing.
                    if (timeFlag) {
                        // The first tick fires at once, with no delay, so the label shows 59
                        // straight away. It reaches 0 about 59 seconds later, and then the button
                        // is clickable again, the count back at 60 and the timer stopped.
                        time--;
                        codeTextView.setTextColor(Color.rgb(172, 172, 172));
                        codeTextView.setText("获取验证码"+"("+time+")");
                        if (time <= 0) {
                            codeTextView.setEnabled(true);
                            codeTextView.setClickable(true);
                            codeTextView.setTextColor(Color.rgb(70, 124, 212));
                            codeTextView.setText("获取验证码");
                            timeFlag = false;
                            time = 60;
                            // Once cancelled, this Timer would throw IllegalStateException on
                            // schedule, so a fresh one is made for the next code request.
                            timer.cancel();
                            timer = new Timer();
                        }
                    }
                    break;
            }
        }
    };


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
        setContentView(R.layout.activity_register);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Timer's background thread so it no longer posts ticks to a screen that is
        // gone.
        timer.cancel();
    }

    private void initView() {
        application = (MyApplication) getApplication();
        // The queue gets its own HttpClient with a cookie store. Cookies set by the SMS response
        // are therefore kept and sent again with the later signup request on the same queue.
        DefaultHttpClient httpclient = new DefaultHttpClient();
        CookieStore cookieStore = new BasicCookieStore();
        httpclient.setCookieStore(cookieStore);
        HttpStack httpStack = new HttpClientStack(httpclient);
        queue = Volley.newRequestQueue(this, httpStack);
        phoneEditText = (EditText) findViewById(R.id.register_phone_edit);
        pwdEditText = (EditText) findViewById(R.id.register_pwd_edit);
        codeEditText = (EditText) findViewById(R.id.register_code_edit);

        toRegister = (TextView) findViewById(R.id.register_text);
        toLoginPager = (TextView) findViewById(R.id.change_to_login);
        codeTextView = (TextView) findViewById(R.id.get_code_text);
        timer = new Timer();
        openHelper = new EborUserSQLiteOpenHelper(this);
        // The writable database stays open for the activity's life and is written in the signup
        // response callback.
        database = openHelper.getWritableDatabase();
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Both request methods tag their requests with TAG, so cancelling the dialog drops
                // any pending code or signup request.
                queue.cancelAll(TAG);
            }
        });
        toRegister.setOnClickListener(this);
        toLoginPager.setOnClickListener(this);
        codeTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.change_to_login:
                startActivity(new Intent(this, LoginActivity.class));
                break;

            case R.id.register_text:
                // Built from the device model and the OS release, for example model "X" with
                // release "9" gives "X  ANDROID_VERSION:9".
                String phoneModel = Build.MODEL + "  ANDROID_VERSION:"+Build.VERSION.RELEASE;
                // Checks phone, then code, then password, and shows a toast only for the first one
                // that fails. The code and password checks compare against "" alone, so a value of
                // spaces passes.
                if (isConrrectPhoneNum(phoneEditText.getText().toString())) {
                   if (!codeEditText.getText().toString().equals("")) {
                      if (!pwdEditText.getText().toString().equals("")) {
                          // device_tokens is sent as an empty string and phone_type as "1".
                          register(phoneEditText.getText().toString(), codeEditText.getText().toString(), pwdEditText.getText().toString(), phoneModel, "", "1");
                       } else {
                          MyToast.showToast(RegisterActivity.this, "请填写密码");
                       }
                   } else {
                      MyToast.showToast(RegisterActivity.this, "请填写验证码");
                   }
                } else {
                    MyToast.showToast(RegisterActivity.this, "手机号码格式错误");
                }
                break;
            case R.id.get_code_text:
                if (isConrrectPhoneNum(phoneEditText.getText().toString())) {
                    // The countdown starts straight after the request is queued, whether the SMS
                    // request succeeds or fails.
                    getCode(phoneEditText.getText().toString());
                    // The button is set unclickable here and is made clickable again in the handler
                    // when time reaches 0.
                    codeTextView.setClickable(false);
                    //开始计时
                    timeFlag = true;
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendEmptyMessage(1);
                        }
                    },0,1000);
                } else {
                    MyToast.showToast(this,"所填手机号码格式错误");
                }
                break;
            default:
                break;
        }

    }

    private void register(final String phone, final String create_code, final String password, final String phone_model , final String device_tokens, final String phone_type) {
        String url = "https://api.example/userinfo/signup/";
        // The six arguments go out as form fields through getParams below. The response is
        // expected as JSON with string fields "status" and "msg".
        UtfRequest utfRequest = new UtfRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    Log.e("注册返回："+response);
                    // status is compared as the string "1". Any other value just shows the
                    // server's msg and keeps the user on this screen.
                    if (status.equals("1")) {
                       JSONObject dataObject = jsonObject.getJSONObject("data");
                        // The application fields are set one by one before the database is
                        // touched. If a key is missing, getString throws part-way and the fields
                        // set so far keep their values. The catch then sets the logged-in flag
                        // back to false.
                        application.setLoginUserId(dataObject.getString("user_id"));
                        application.setLogined(true);
                        application.setbId(dataObject.getString("b_id"));
                        application.setClientId(dataObject.getString("client_id"));
                        application.setIconUrl(dataObject.getString("ico"));
                        application.setUserName(dataObject.getString("user_name"));
                        application.setPhone(dataObject.getString("phone"));

                        // Deleting every row before the insert leaves user_info holding only the
                        // newly registered user.
                        database.delete("user_info", null, null);
                        ContentValues values = new ContentValues();
                        values.put("user_id", dataObject.getString("user_id"));
                        values.put("b_id", dataObject.getString("b_id"));
                        values.put("client_id", dataObject.getString("client_id"));
                        values.put("user_head_path", dataObject.getString("ico"));
                        values.put("phone_num", dataObject.getString("phone"));
                        values.put("nick_name", dataObject.getString("user_name"));
                        values.put("user_head_local_path", "");
                        database.insert("user_info", null, values);

                        MyToast.showToast(RegisterActivity.this, "注册成功");
                        // finish() removes this screen from the back stack, so going back from the
                        // main screen does not return to registration.
                        finish();
                        startActivity(new Intent(RegisterActivity.this,MainActivity.class));
                    }else {
                        MyToast.showToast(RegisterActivity.this, msg);
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                    application.setLogined(false);
                    MyToast.showToast(RegisterActivity.this, "数据解析出错");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MyToast.showToast(RegisterActivity.this, "网络错误");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("phone", phone);
                map.put("create_code", create_code);
                map.put("password", password);
                map.put("phone_model", phone_model);
                map.put("device_tokens", device_tokens);
                map.put("phone_type", phone_type);
                return map;
            }
        };
        // Timeout 5000 ms, zero retries, backoff 1: a slow or failed request reaches the error
        // listener once and shows "网络错误".
        utfRequest.setRetryPolicy(new DefaultRetryPolicy(5000,0,1f));
        utfRequest.setTag(TAG);
        queue.add(utfRequest);
    }


    private void getCode(final String phone) {
        String url = "https://api.example/userinfo/sendsms/";
        UtfRequest utfRequest = new UtfRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    Log.e("注册返回："+response);
                    // Both branches show the server's msg, so the toast text comes entirely from
                    // the server.
                    if (status.equals("1")) {
                        MyToast.showToast(RegisterActivity.this, msg);
                    }else {
                        MyToast.showToast(RegisterActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MyToast.showToast(RegisterActivity.this, "网络错误");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("phone", phone);
                return map;
            }
        };
        utfRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1f));
        utfRequest.setTag(TAG);
        queue.add(utfRequest);
    }


    private boolean isConrrectPhoneNum(String string) {
        // matches() must match the whole string, so "15000000000" passes. A number with a space, a
        // twelfth digit or a second digit such as 2 or 6 fails.
        String telRegex = "[1][34578]\\d{9}";// "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3/4/5/7/8，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        return string.matches(telRegex);
    }

}
