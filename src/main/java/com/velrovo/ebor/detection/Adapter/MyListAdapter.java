/*
 * Binds a list of DetectionListBean records to ListView rows, one row layout per item, with the
 * row's child views cached in a holder stored as the view's tag. getView reads the record at the
 * requested position from the list field, fills in the time, type name, number and remark text,
 * then starts an image load through ImageLoaderUtils. A listener shows a placeholder drawable
 * until the bitmap arrives. addDatas and clear change the backing list and call
 * notifyDataSetChanged so the ListView asks getCount again and redraws.
 */
package com.velrovo.ebor.detection.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrovo.ebor.detection.Bean.DetectionListBean;
import com.velrovo.ebor.detection.R;
import com.velrovo.ebor.detection.Utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class MyListAdapter extends BaseAdapter {
    /**
     * The adapter keeps the caller's list reference, so changes made by the caller show up here.
     * It must be non-null before the list is shown, because getCount calls size() on it.
     */
    private ArrayList<DetectionListBean> detectionListBeens;
    private Context context;

    public ArrayList<DetectionListBean> getDetectionListBeens() {
        return detectionListBeens;
    }

    /**
     * Unlike addDatas, this only swaps the reference and does not call notifyDataSetChanged, so
     * the caller must notify afterwards for the rows to refresh.
     */
    public void setDetectionListBeens(ArrayList<DetectionListBean> detectionListBeens) {
        this.detectionListBeens = detectionListBeens;
    }

    public MyListAdapter(Context context, ArrayList<DetectionListBean> detectionListBeens) {
        this.detectionListBeens = detectionListBeens;

        this.context = context;
    }

    @Override
    public int getCount() {
        return detectionListBeens.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DetectionListViewHolder holder = null;

        // A null convertView means the ListView has no recycled row to offer. The layout is
        // inflated with attachToRoot false because the ListView attaches rows itself. The holder
        // goes into the tag so later reuses skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.detection_list_item_view, parent, false);
            holder = new DetectionListViewHolder();
            holder.addTime = (TextView) convertView.findViewById(R.id.add_time_text);
            holder.imageView = (ImageView) convertView.findViewById(R.id.detection_image);
            holder.remark = (TextView) convertView.findViewById(R.id.remark_text);
            holder.num = (TextView) convertView.findViewById(R.id.num);
            holder.media = (TextView) convertView.findViewById(R.id.media_type_text);
            convertView.setTag(holder);

        } else {
            holder = (DetectionListViewHolder) convertView.getTag();

        }

        holder.addTime.setText(detectionListBeens.get(position).getTime());
        holder.media.setText(detectionListBeens.get(position).getTypeName());
        holder.num.setText(detectionListBeens.get(position).getNum());
        // An empty remark shows fixed placeholder text instead. The remark must not be null, since
        // equals is called on it.
        if (detectionListBeens.get(position).getRemark().equals("")) {
            holder.remark.setText("暂无备注");
        } else {
            holder.remark.setText(detectionListBeens.get(position).getRemark());
        }

        // The same placeholder drawable is passed for all three image-option slots, and this runs
        // on every row bind.
        ImageLoaderUtils.setGlobalImageOptions(R.drawable.pictures_no, R.drawable.pictures_no, R.drawable.pictures_no);
        // The anonymous listener can only capture effectively final locals, and holder is assigned
        // in both branches above, so a final copy is taken here.
        final DetectionListViewHolder finalHolder = holder;
        // Because rows are recycled, the start, failed and cancelled callbacks all reset the view
        // to the placeholder. Only a completed load shows the bitmap.
        ImageLoaderUtils.displayImageUrl(detectionListBeens.get(position).getImageUrl(), holder.imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                finalHolder.imageView.setImageResource(R.drawable.pictures_no);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                finalHolder.imageView.setImageResource(R.drawable.pictures_no);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                finalHolder.imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                finalHolder.imageView.setImageResource(R.drawable.pictures_no);
            }
        });
        return convertView;
    }

    /**
     * This replaces the list reference with the argument rather than appending to the existing
     * rows, then notifies the ListView.
     */
    public void addDatas(ArrayList<DetectionListBean> detectionListBeens) {
        this.detectionListBeens = detectionListBeens;
        notifyDataSetChanged();
    }

    /**
     * This empties the list in place, so the list the caller handed in is emptied too.
     */
    public void clear() {
        this.detectionListBeens.clear();
        notifyDataSetChanged();
    }

    class DetectionListViewHolder {
        TextView addTime;
        ImageView imageView;
        TextView remark;
        TextView num;
        TextView media;
    }
}
