/*
 * Shows the profile screen: name and phone when logged in, a placeholder name and hidden logout
 * button otherwise. Taps route to other screens; the detection list and order record require
 * login, and logged-out users are sent to LoginActivity instead. Two rows open WebViewActivity
 * with a page url and title. Logout blanks the application's user fields, clears the "record_num"
 * preferences and deletes the local user_info rows.
 */
package com.velrovo.ebor.detection.UI;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrovo.ebor.detection.App.MyApplication;
import com.velrovo.ebor.detection.DB.EborUserSQLiteOpenHelper;
import com.velrovo.ebor.detection.R;

public class PersonCenterActivity extends Activity implements View.OnClickListener {

    private ImageView backImage;
    private TextView userName, telNum;

    private ImageView personIco;
    private Button exitButon;
    private View toJbList, toOrderRecord, toProductInstructions, toAbout,personalInfoView;
    private MyApplication application;

    /**
     * The database is opened once in initView and held for the logout branch, which deletes from
     * it. Both that branch and onDestroy close it.
     */
    private EborUserSQLiteOpenHelper openHelper;
    private SQLiteDatabase database;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_personal_center);
        initView();
    }

    private void initView() {
        application = (MyApplication) getApplication();
        backImage = (ImageView) findViewById(R.id.personal_center_back);
        userName = (TextView) findViewById(R.id.personal_center_user_name);
        telNum = (TextView) findViewById(R.id.personal_center_tel);
        personIco = (ImageView) findViewById(R.id.personal_center_ico);
        exitButon = (Button) findViewById(R.id.exit_account);
        toJbList = findViewById(R.id.to_jb_list);
        toOrderRecord = findViewById(R.id.to_order_record);
        toProductInstructions = findViewById(R.id.to_product_instructions);
        toAbout = findViewById(R.id.to_about_ebor);
        personalInfoView = findViewById(R.id.personal_info_view);
        backImage.setOnClickListener(this);
        exitButon.setOnClickListener(this);
        toJbList.setOnClickListener(this);
        toOrderRecord.setOnClickListener(this);
        toProductInstructions.setOnClickListener(this);
        toAbout.setOnClickListener(this);
        personalInfoView.setOnClickListener(this);

        openHelper = new EborUserSQLiteOpenHelper(this);
        database = openHelper.getWritableDatabase();

        // When the user is not logged in, only the name label is replaced; telNum keeps its layout
        // text.
        if (application.isLogined()) {
            userName.setText(application.getUserName());
            telNum.setText(application.getPhone());
            exitButon.setVisibility(View.VISIBLE);
        } else {
            userName.setText("未登录");
            exitButon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_center_back:
                finish();
                break;
            case R.id.personal_info_view:
                // Opens the login screen only for a logged-out user, and does nothing when the
                // user is logged in.
                if (!application.isLogined()){
                    startActivity(new Intent(this,LoginActivity.class));
                }
                break;
            // The detection list and the order record both check login first and open
            // LoginActivity instead when it is missing.
            case R.id.to_jb_list:
                if (application.isLogined()){
                    Intent jbIntent = new Intent();
                    jbIntent.setClass(this, DetectionListActivity.class);
                    startActivity(jbIntent);
                }else{
                    startActivity(new Intent(this,LoginActivity.class));
                }
                break;
            case R.id.to_order_record:
                if (application.isLogined()){
                    Intent jbIntent = new Intent();
                    jbIntent.setClass(this, OrderRecorderActivity.class);
                    startActivity(jbIntent);
                }else{
                    startActivity(new Intent(this,LoginActivity.class));
                }
                break;
            // WebViewActivity receives the page to load in the "url" extra and its title in the
            // "web_title" extra.
            case R.id.to_product_instructions:
                Intent instructionsIntent = new Intent();
                instructionsIntent.putExtra("url", "http://api.app.example/site/instructions");
                instructionsIntent.putExtra("web_title", "使用说明");
                instructionsIntent.setClass(this, WebViewActivity.class);
                startActivity(instructionsIntent);
                break;
            case R.id.to_about_ebor:

                Intent aboutIntent = new Intent();
                aboutIntent.putExtra("url", "http://api.app.example/site/about");
                aboutIntent.putExtra("web_title", "关于eboR");
                aboutIntent.setClass(this, WebViewActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.exit_account:
                // Logout overwrites every user field kept by the application with an empty string
                // before dropping the logged-in flag.
                application.setMediaName("");
                application.setMediaId("");
                application.setPhone("");
                application.setClientId("");
                application.setLoginUserId("");
                application.setUserName("");
                application.setCompanyName("");
                application.setLogined(false);
                // Removes every key in the private "record_num" preferences, and commit writes the
                // change synchronously.
                SharedPreferences sharedPreferences = getSharedPreferences("record_num", MODE_PRIVATE);
                sharedPreferences.edit().clear().commit();
                try {
                    // A null where clause deletes all rows of user_info. Any exception is
                    // swallowed, so the label and button updates below still run.
                    database.delete("user_info",null,null);
                } catch (Exception e) {

                }

                // isLogined was just set to false, so the else branch runs: it shows the
                // placeholder name, blanks the phone and hides the logout button.
                if (application.isLogined()) {
                    userName.setText(application.getUserName());
                    telNum.setText(application.getPhone());
                } else {
                    userName.setText("未登录");
                    telNum.setText("");
                    exitButon.setVisibility(View.INVISIBLE);
                }

                database.close();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database that initView opened.
        database.close();
    }
}
