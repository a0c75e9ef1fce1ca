/*
 * Lists the paths of the pictures in the device's external media store in a MyAdapter grid, where
 * taps collect picks in MyAdapter's static list. Confirm copies that list into the result, while
 * back returns nothing. The list is not cleared here, so picks remain after the screen closes.
 */
package com.velrovo.ebor.detection.UI;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;

import com.velrovo.ebor.detection.R;
import com.velrovo.ebor.detection.Utils.MyAdapter;

import java.util.ArrayList;

/**
 * The device's pictures, newest first; the picked ones go back as "selected_imgs".
 */
public class TakePicActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_take_pic);
        GridView gridView = (GridView) findViewById(R.id.take_pic_grid);
        gridView.setAdapter(new MyAdapter(this, getImagePaths()));
        findViewById(R.id.take_pic_back).setOnClickListener(this);
        findViewById(R.id.take_pic_confirm).setOnClickListener(this);
    }

    private ArrayList<String> getImagePaths() {
        ArrayList<String> paths = new ArrayList<String>();
        // Only the DATA column, the file path, is read, with the newest DATE_MODIFIED first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        // A null cursor leaves the grid empty instead of failing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        return paths;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.take_pic_back:
                finish();
                break;
            case R.id.take_pic_confirm:
                Intent data = new Intent();
                // A new ArrayList fits the extra's type and takes a copy of the picks as they are
                // now, so later taps in another grid do not change this result.
                data.putStringArrayListExtra("selected_imgs", new ArrayList<String>(MyAdapter.mSelectedImage));
                setResult(RESULT_OK, data);
                finish();
                break;
        }
    }
}
