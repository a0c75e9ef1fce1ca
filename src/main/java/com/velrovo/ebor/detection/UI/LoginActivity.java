/*
 * Validates a phone number and password, posts them to the login endpoint, and on success stores
 * the returned profile both in the application object and in the local user_info table before
 * moving to the main screen. onCreate prepares a title-less translucent window, and initView wires
 * the buttons and opens a writable database. onClick validates the input and calls login, whose
 * response handler does the storing and navigation. The register link starts RegisterActivity
 * instead.
 */
package com.velrovo.ebor.detection.UI;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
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
import com.velrovo.ebor.detection.App.MyApplication;
import com.velrovo.ebor.detection.DB.EborUserSQLiteOpenHelper;
import com.velrovo.ebor.detection.R;
import com.velrovo.ebor.detection.Utils.Log;
import com.velrovo.ebor.detection.Utils.MyToast;
import com.velrovo.ebor.detection.Utils.UtfRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {

    private TextView forgetPwd;
    private TextView registerText,loginText;
    private EditText phoneEditText;
    private EditText pwdEditText;
    private RequestQueue queue;
    private MyApplication application;
    private EborUserSQLiteOpenHelper openHelper;
    /**
     * Opened writable once in initView and reused by the login response handler.
     */
    private SQLiteDatabase database;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        application = (MyApplication) getApplication();
        queue = application.getRequestQueue();
        forgetPwd = (TextView) findViewById(R.id.login_forget_pwd);
        registerText = (TextView) findViewById(R.id.to_register);
        loginText = (TextView) findViewById(R.id.to_login_text);
        phoneEditText = (EditText) findViewById(R.id.login_phone_edit);
        pwdEditText = (EditText) findViewById(R.id.login_pwd_edit);
        openHelper = new EborUserSQLiteOpenHelper(this);
        // Opened here, before any click can trigger login, because the response handler writes
        // through this field.
        database = openHelper.getWritableDatabase();

        loginText.setOnClickListener(this);
        registerText.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.to_register:
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                break;
            case R.id.to_login_text:
                // The phone is checked first, then the password for emptiness. A request is sent
                // only when both pass; otherwise a toast says which input is wrong.
                if (isConrrectPhoneNum(phoneEditText.getText().toString())) {
                    if (!pwdEditText.getText().toString().equals("")) {
                        login(phoneEditText.getText().toString(), pwdEditText.getText().toString());
                    } else {
                        MyToast.showToast(LoginActivity.this, "请输入密码");
                    }
                } else {
                    MyToast.showToast(this, "电话号码格式不正确");
                }
                break;
            default:
                break;
        }
    }

    private boolean isConrrectPhoneNum(String string) {
        // Eleven digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits. String.matches
        // needs the whole string to match, so surrounding spaces or a country prefix fail.
        String telRegex = "[1][34578]\\d{9}";
        return string.matches(telRegex);
    }

    /**
     * Sends phone and password as POST form fields. Both parameters are final because the
     * anonymous getParams override reads them after this method returns.
     */
    private void login(final String phone, final String pwd) {
        String url = "https://api.sample-host.example/userinfo/login/";
        UtfRequest utfRequest = new UtfRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("登录返回:"+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("msg");
                    if (status.equals("1")){
                        // Read only on status "1"; any other status shows the server's msg
                        // instead.
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        application.setLoginUserId(dataObject.getString("user_id"));
                        application.setLogined(true);
                        application.setbId(dataObject.getString("b_id"));
                        application.setClientId(dataObject.getString("client_id"));
                        application.setIconUrl(dataObject.getString("ico"));
                        application.setUserName(dataObject.getString("user_name"));
                        application.setPhone(dataObject.getString("phone"));
                        application.setCompanyName(dataObject.getString("company"));

                        // Clearing user_info before the single insert leaves the table holding
                        // just the account that logged in last.
                        database.delete("user_info", null, null);
                        ContentValues values = new ContentValues();
                        values.put("user_id", dataObject.getString("user_id"));
                        values.put("b_id", dataObject.getString("b_id"));
                        values.put("client_id", dataObject.getString("client_id"));
                        values.put("user_head_path", dataObject.getString("ico"));
                        values.put("phone_num", dataObject.getString("phone"));
                        values.put("nick_name", dataObject.getString("user_name"));
                        values.put("company_name", dataObject.getString("company"));
                        // The media fields and the local avatar path start empty because the login
                        // reply doesn't supply them.
                        values.put("media_id", "");
                        values.put("media_name", "");
                        values.put("user_head_local_path", "");

                        database.insert("user_info", null, values);
                        MyToast.showToast(LoginActivity.this,"登录成功");

                        // Finishing before starting MainActivity keeps this screen off the back
                        // stack, so Back from the main screen doesn't return here.
                        LoginActivity.this.finish();
                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    }else {
                        MyToast.showToast(LoginActivity.this,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("数据解析出错："+e);
                    // Marks the session as not logged in when an expected field is missing or the
                    // body isn't JSON.
                    application.setLogined(false);
                    MyToast.showToast(LoginActivity.this,"数据解析出错");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MyToast.showToast(LoginActivity.this,"网络出错");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map = new HashMap<String, String>();
                map.put("phone",phone);
                map.put("password",pwd);
                return map;
            }
        };

        // A 5-second timeout with zero retries, so each tap sends the login request at most once.
        utfRequest.setRetryPolicy(new DefaultRetryPolicy(5000,0,1.0f));
        queue.add(utfRequest);
    }
}
