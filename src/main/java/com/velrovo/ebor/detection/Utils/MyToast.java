/*
 * Shows a short, centered toast built from a custom layout, keeping the last toast in a shared
 * static field so each new one cancels the previous one first and cancleMyToast can dismiss it.
 */
package com.velrovo.ebor.detection.Utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velrovo.ebor.detection.R;

public class MyToast {


    /**
     * Holds the most recently shown toast; null until showToast first runs.
     */
    private static Toast mToast = null;

    public static void showToast(Context context, String text) {


        View view = LayoutInflater.from(context).inflate(R.layout.mytoast, null, false);
        TextView msg_text = (TextView) view.findViewById(R.id.my_toast_text);
        msg_text.setText(text);
        if (null != mToast) {
            mToast.cancel();
        }

        mToast = new Toast(context);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 100);
        mToast.setView(view);
        mToast.show();

    }

    public static void cancleMyToast() {
        if (null != mToast) {
            mToast.cancel();
        }
    }
}
