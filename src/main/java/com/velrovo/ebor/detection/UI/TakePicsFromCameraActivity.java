package com.velrovo.ebor.detection.UI;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.velrovo.ebor.detection.Utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes one picture through the device's camera app, saves it as a JPEG in the EborDetection
 * folder, announces its path with the "com.ebor.update.pic" broadcast and finishes.
 */
public class TakePicsFromCameraActivity extends Activity {
    private static final int TAKE_PICTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PICTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without an output file the camera app hands the picture back as the "data" bitmap.
        Bitmap bitmap = data == null ? null : (Bitmap) data.getParcelableExtra("data");
        if (requestCode == TAKE_PICTURE && resultCode == RESULT_OK && bitmap != null) {
            File dir = new File(getExternalFilesDir(null), "EborDetection");
            dir.mkdirs();
            File file = new File(dir, System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                Intent intent = new Intent("com.ebor.update.pic");
                intent.setPackage(getPackageName());
                intent.putExtra("filePath", file.getAbsolutePath());
                sendBroadcast(intent);
            } catch (IOException e) {
                Log.e("保存照片出错:" + e);
            }
        }
        finish();
    }
}
