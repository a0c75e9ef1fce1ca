/*
 * Shows a full-width popup inflated from a layout and passes any tap on its content to a callback
 * supplied by the caller.
 */
package com.velrovo.ebor.detection.View;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.velrovo.ebor.detection.R;

public class OneKeyUploadPopuwindow extends PopupWindow {

    private Context context;
    private OnKeyDownCallBack callBack;
    public OneKeyUploadPopuwindow(Context context, final OnKeyDownCallBack callBack) {
        super(context);
        this.callBack = callBack;
        this.context = context;


        View  view = LayoutInflater.from(context).inflate(R.layout.yijian_upload_pop, null);
        // The listener sits on the root view, so a tap anywhere in the popup fires oneKeyDowned;
        // callBack must be non-null, since it is called without a check.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callBack.oneKeyDowned();
            }
        });

        // Width fills the parent; height fits the inflated content.
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(view);








    }

    public interface OnKeyDownCallBack{

        void oneKeyDowned();
    }


}
