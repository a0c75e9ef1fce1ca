package com.velrovo.ebor.detection.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Puts the time, the date and the address on a picture, one line each at its bottom left.
 */
public class AddWaterMarkerUtils {

    public static Bitmap drawTextToLeftBottom(Context context, String imagePath, String time, String date, String address) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath).copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
        // The text grows with the picture: a 20th of its width, and never under 12 pixels.
        float textSize = Math.max(12, bitmap.getWidth() / 20f);
        paint.setTextSize(textSize);
        String[] lines = {time, date, address};
        float y = bitmap.getHeight() - textSize * (lines.length - 1) - textSize / 2;
        for (String line : lines) {
            canvas.drawText(line, textSize / 2, y, paint);
            y += textSize;
        }
        return bitmap;
    }
}
