/*
 * Shows WorldBean records as ListView rows with project name, ad type, release time, completion
 * percent, ad count, unit price and time period, plus an image loaded through ImageLoaderUtils.
 * The type value given to the constructor decides whether each row's status image is visible.
 * Tapping a row starts WroldOrderDetailsActivity with that record's t_id as an extra. addData
 * appends records and clearData empties the list; both call notifyDataSetChanged so the ListView
 * redraws.
 */
package com.velrovo.ebor.detection.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrovo.ebor.detection.Bean.WorldBean;
import com.velrovo.ebor.detection.R;
import com.velrovo.ebor.detection.UI.WroldOrderDetailsActivity;
import com.velrovo.ebor.detection.Utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class MyListViewAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<WorldBean> worldBeens;
    /**
     * Only the value 1 makes progressImg visible in every row. Any other value hides it, and the
     * value is fixed for the adapter's lifetime.
     */
    private int type = 0;

    /**
     * The list is kept by reference, so addData and clearData change the caller's list as well. It
     * must be non-null, because getCount calls size() on it.
     */
    public MyListViewAdapter(Context context, ArrayList<WorldBean> worldBeens, int type) {
        this.context = context;
        this.worldBeens = worldBeens;
        this.type = type;

    }

    @Override
    public int getCount() {
        return worldBeens.size();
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
        MyWorldViewHolder holder = null;

        // Rows are recycled: a new row is inflated with attachToRoot false and its views are
        // cached in the tag. A reused row takes its holder back from that tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.world_list_item, parent, false);
            holder = new MyWorldViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.display_image);
            holder.percent = (TextView) convertView.findViewById(R.id.world_percent);
            holder.projectName = (TextView) convertView.findViewById(R.id.project_name);
            holder.type = (TextView) convertView.findViewById(R.id.ad_type);
            holder.startTime = (TextView) convertView.findViewById(R.id.start_time);
            holder.adsNum = (TextView) convertView.findViewById(R.id.ads_num);
            holder.price = (TextView) convertView.findViewById(R.id.ads_price);
            holder.timePrethod = (TextView) convertView.findViewById(R.id.time_period);
            holder.progressImg = (ImageView) convertView.findViewById(R.id.status_img);
            convertView.setTag(holder);

        } else {
            holder = (MyWorldViewHolder) convertView.getTag();

        }

        // This is final so the click listener below can capture it, and each bind captures the
        // record for the current position.
        final WorldBean worldBean = worldBeens.get(position);
        holder.startTime.setText(worldBean.getReleaseTime());
        // The label is built by concatenation, so a percent of 45 gives the fixed prefix followed
        // by "45%". The price, period and ad-count lines follow the same pattern with their own
        // fixed text.
        holder.percent.setText("已完成" + worldBean.getPercent() + "%");
        holder.price.setText(worldBean.getPrice() + "元/条");
        holder.timePrethod.setText("监播时间  " + worldBean.getTime_prethod());
        holder.adsNum.setText(worldBean.getAdsNum() + "条广告");
        holder.projectName.setText(worldBean.getProjectName());
        holder.type.setText(worldBean.getAdType());
        // The image is reset to the placeholder before loading, so a recycled row does not keep
        // showing the previous record's image while the new one loads.
        holder.imageView.setImageResource(R.drawable.pictures_no);
        if (type == 1) {
            holder.progressImg.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the status image's space in the layout, so rows
            // keep the same layout whether or not it is shown.
            holder.progressImg.setVisibility(View.INVISIBLE);
        }

        // The same placeholder drawable is passed for all three image-option slots on every bind.
        ImageLoaderUtils.setGlobalImageOptions(R.drawable.pictures_no, R.drawable.pictures_no, R.drawable.pictures_no);
        final MyWorldViewHolder finalHolder = holder;
        // The listener writes through the final holder copy. Start, failure and cancel each put
        // the placeholder back, and only completion shows the bitmap.
        ImageLoaderUtils.displayImageUrl(worldBean.getImageUrl(), holder.imageView, new ImageLoadingListener() {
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
        // The listener is set again on every bind, replacing the one from the row's previous
        // position, so a recycled row opens the record it currently shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WroldOrderDetailsActivity.class);
                intent.putExtra("t_id", worldBean.getT_id());
                context.startActivity(intent);
            }

        });


        return convertView;
    }

    /**
     * New records are added after the existing ones, so rows already shown keep their positions.
     */
    public void addData(ArrayList<WorldBean> worldBeenList) {
        worldBeens.addAll(worldBeenList);
        notifyDataSetChanged();
    }

    /**
     * This clears the shared list in place rather than replacing it.
     */
    public void clearData() {
        worldBeens.clear();
        notifyDataSetChanged();
    }

    class MyWorldViewHolder {
        ImageView imageView, progressImg;
        TextView projectName;
        TextView type;
        TextView startTime;
        TextView percent;
        TextView adsNum;
        TextView price;
        TextView timePrethod;

    }
}
