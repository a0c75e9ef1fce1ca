/*
 * Opened for one picture of a grid, it shows the first path of "urlStringArrayList" as a local
 * file. Delete answers RESULT_OK with the position it was given, while back finishes without
 * setting a result, which reaches the caller as cancelled.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrovo.ebor.detection.R;

/**
 * Shows the picture at "position" of the report's grid; delete returns that position, back
 * returns nothing.
 */
public class ShowPicActivity extends Activity implements View.OnClickListener {

    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Translucent status and navigation bars exist only from KitKat on, so older systems skip
        // these flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_show_pic);
        // A missing extra gives 0, the grid's first picture.
        position = getIntent().getIntExtra("position", 0);
        String path = getIntent().getStringArrayListExtra("urlStringArrayList").get(0);
        ImageLoader.getInstance().displayImage("file://" + path, (ImageView) findViewById(R.id.show_pic_image));
        findViewById(R.id.show_pic_back).setOnClickListener(this);
        findViewById(R.id.show_pic_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_pic_back:
                finish();
                break;
            case R.id.show_pic_delete:
                Intent data = new Intent();
                data.putExtra("position", position);
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }
}
