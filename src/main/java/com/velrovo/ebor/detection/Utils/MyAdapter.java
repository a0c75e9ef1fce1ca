/*
 * Backs a grid of local picture paths: each cell loads its file through ImageLoader and shows a
 * select button whose state follows the shared static list. Tapping a cell toggles its path in
 * that list, and TakePicActivity reads the list on confirm.
 */
package com.velrovo.ebor.detection.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrovo.ebor.detection.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The album grid: the device's pictures, each picked or unpicked by a tap. The picked paths are
 * kept in a static list until clearSelectedList, so the album opened again shows them picked.
 */
public class MyAdapter extends BaseAdapter {
    /**
     * Shared by every instance; it holds each path at most once, since a tap removes a path
     * already present instead of adding it again.
     */
    public static List<String> mSelectedImage = new ArrayList<String>();
    private Context context;
    private List<String> imagePaths;

    public MyAdapter(Context context, List<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    public static void clearSelectedList() {
        mSelectedImage.clear();
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Cells are recycled, so each bind below resets the image, the button and the
            // listener.
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
        }
        final String path = imagePaths.get(position);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.id_item_image);
        final ImageButton selectButton = (ImageButton) convertView.findViewById(R.id.id_item_select);
        // The placeholder is set first, so a recycled cell does not show its previous picture
        // while the new file loads.
        imageView.setImageResource(R.drawable.pictures_no);
        ImageLoader.getInstance().displayImage("file://" + path, imageView);
        // Restored from the list on every bind, because a recycled button still carries the state
        // of the cell it showed before.
        selectButton.setSelected(mSelectedImage.contains(path));
        // A new listener on each bind captures this cell's current path and replaces the one for
        // an earlier position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedImage.contains(path)) {
                    mSelectedImage.remove(path);
                } else {
                    mSelectedImage.add(path);
                }
                selectButton.setSelected(mSelectedImage.contains(path));
            }
        });
        return convertView;
    }
}
