/*
 * Hosts a main screen with two tabs whose fragments share one container: each switch hides every
 * fragment that already exists and then shows or adds the chosen one. It also shows a badge with
 * the number of draft rows stored locally for the logged-in user. That count is re-read from
 * SQLite on resume and on a new intent. The top icon and the badge open other screens, and two
 * back presses within two seconds finish the activity.
 */
package com.velrovo.ebor.detection.UI;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrovo.ebor.detection.App.MyApplication;
import com.velrovo.ebor.detection.DB.EborUserSQLiteOpenHelper;
import com.velrovo.ebor.detection.Fragment.DetectionFragment;
import com.velrovo.ebor.detection.Fragment.WorldOrderFragment;
import com.velrovo.ebor.detection.R;
import com.velrovo.ebor.detection.Utils.MyToast;

public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Assigned in onCreate before setTabSelection(0), which needs it to begin the first
     * transaction.
     */
    private FragmentManager fragmentManager;
    /**
     * Both fragments stay null until their tab is first selected; after that they are kept, so
     * switching tabs hides and shows them rather than recreating them.
     */
    private DetectionFragment detectionFragment;
    private WorldOrderFragment worldOrderFragment;
    private View rcView, worldView,draftView;
    private ImageView rcImage, worldImage,personalImage;
    private TextView rcTextView, worldTextView,titleTextView,currentLocation;

    private EborUserSQLiteOpenHelper openHelper;
    private SQLiteDatabase database;

    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * is always more than 2000 ms after it.
     */
    private long mExitTime;
    private MyApplication application;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this line stays ahead of the
        // layout inflation.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The translucent status and navigation flags are only applied on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_main);
        fragmentManager = getFragmentManager();
        // initView has to run first because setTabSelection writes to titleTextView, which
        // initView looks up.
        initView();
        // Only the fragment and title are set here; the tab icons and text colours keep whatever
        // the layout defines until a tab is clicked.
        setTabSelection(0);
    }

    private void initView() {
        application = (MyApplication) getApplication();
        rcView = findViewById(R.id.rc_view);
        worldView = findViewById(R.id.world_view);
        draftView = findViewById(R.id.draft_layout);
        rcImage = (ImageView) findViewById(R.id.rc_image);
        worldImage = (ImageView) findViewById(R.id.world_image);
        rcTextView = (TextView) findViewById(R.id.rc_text);
        worldTextView = (TextView) findViewById(R.id.world_text);
        titleTextView = (TextView) findViewById(R.id.main_title_text);
        currentLocation = (TextView) findViewById(R.id.current_location_text);
        personalImage = (ImageView) findViewById(R.id.personal_center_img);

        // At creation the badge is only queried for a logged-in user, but onResume, which follows
        // onCreate, calls setDraftView unconditionally.
        if (application.isLogined()){
            setDraftView();
        }

        rcView.setOnClickListener(this);
        worldView.setOnClickListener(this);
        draftView.setOnClickListener(this);
        personalImage.setOnClickListener(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-counts drafts when the activity receives a new intent instead of being recreated.
        setDraftView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge whenever the screen returns to the foreground, for example after the
        // draft list screen closes.
        setDraftView();
    }

    /**
     * Opens a fresh helper on each call, counts the traft_info rows whose user_id matches the
     * login id, and closes the cursor and database before returning. A count of 0 makes the badge
     * INVISIBLE, which still keeps its layout space, while 3 rows show "3".
     */
    private void setDraftView(){
        openHelper = new EborUserSQLiteOpenHelper(this);
        database  = openHelper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from traft_info where user_id = ?",new String[]{application.getLoginUserId()});
        int count = cursor.getCount();
        if (count==0){
            draftView.setVisibility(View.INVISIBLE);
        }else{
            TextView draftText = (TextView) findViewById(R.id.draft_num);
            // The int is concatenated into a String on purpose, because TextView.setText(int)
            // would treat the number as a string resource id.
            draftText.setText(""+count);
            draftView.setVisibility(View.VISIBLE);
        }
        cursor.close();
        database.close();
    }
    /**
     * Index 0 selects the detection fragment and index 1 the world-order fragment. Any other index
     * leaves both hidden and changes neither the title nor the content.
     */
    private void setTabSelection(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);

        switch (index) {
            case 0:
                titleTextView.setText("日常检测");
                if (detectionFragment == null) {
                    detectionFragment = new DetectionFragment();
                    // The first selection adds the fragment to the container, and later selections
                    // only show it again, so its state survives tab switches.
                    transaction.add(R.id.main_fragment_layout, detectionFragment);
                } else {
                    transaction.show(detectionFragment);
                }
                break;
            case 1:
                titleTextView.setText("世界单");
                if (worldOrderFragment == null) {
                    worldOrderFragment = new WorldOrderFragment();

                    transaction.add(R.id.main_fragment_layout, worldOrderFragment);
                } else {
                    transaction.show(worldOrderFragment);
                }
                break;
        }

        // commit schedules the transaction on the main thread and does not apply it immediately.
        transaction.commit();
    }


    private void hideFragments(FragmentTransaction transaction) {

        if (detectionFragment != null) {
            transaction.hide(detectionFragment);
        }
        if (worldOrderFragment != null) {

            transaction.hide(worldOrderFragment);
        }

    }

    /**
     * Writes the given text into the view found under current_location_text, so initView must
     * already have run.
     */
    public  void  setCurrentTime(String time){
        currentLocation.setText(time);
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.personal_center_img:
                startActivity(new Intent(this,PersonCenterActivity.class));
                break;
            case R.id.rc_view:
                // The selected tab gets the checked icon and blue text rgb(70,124,212), and the
                // other tab reverts to the normal icon and grey text rgb(77,77,77).
                setTabSelection(0);
                rcImage.setImageResource(R.drawable.icon_jiance_checked);
                worldImage.setImageResource(R.drawable.icon_world_normal);
                rcTextView.setTextColor(Color.rgb(70, 124, 212));
                worldTextView.setTextColor(Color.rgb(77, 77, 77));

                break;

            case R.id.world_view:
                setTabSelection(1);
                rcImage.setImageResource(R.drawable.icon_jiance_normal);
                worldImage.setImageResource(R.drawable.icon_world_checked);
                rcTextView.setTextColor(Color.rgb(77, 77, 77));
                worldTextView.setTextColor(Color.rgb(70, 124, 212));

                break;
            case R.id.draft_layout:
                startActivity(new Intent(this,DraftListActivity.class));
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // If more than 2000 ms have passed since the recorded press, the toast is shown and
            // the time is stored; otherwise the activity finishes. For example, presses at 10000
            // ms and 11500 ms are 1500 ms apart, so the second one finishes.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                MyToast.showToast(MainActivity.this, "再按一次退出程序");
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            // Returning true consumes the back key, so the default back handling never runs for
            // it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.exit(0);
        application.exit();
    }
}
