package com.velrovo.ebor.detection.Bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One row of traft_info, a draft saved by StartJBActivity. time is the row's table_id (the
 * millisecond it was saved), which also identifies the row.
 */
public class LocalDetectionBean {
    private int position;
    private String imagePath = "";
    private String time = "";
    private String num = "";
    private String remark = "";
    private String typeName = "";
    private String images = "";
    private String b_id = "";
    private String p_id = "";
    private String media_id = "";
    private boolean isSelected = false;
    private boolean isEditable = false;

    public LocalDetectionBean(int position, String imagePath, String time, String num, String remark, String typeName, String images, String b_id, String p_id, String media_id, boolean isSelected, boolean isEditable) {
        this.position = position;
        this.imagePath = imagePath;
        this.time = time;
        this.num = num;
        this.remark = remark;
        this.typeName = typeName;
        this.images = images;
        this.b_id = b_id;
        this.p_id = p_id;
        this.media_id = media_id;
        this.isSelected = isSelected;
        this.isEditable = isEditable;
    }

    /**
     * The first picture, as a URL the image loader reads from the local file.
     */
    public String getImageUrl() {
        return "file://" + imagePath;
    }

    public String getTime() {
        return time;
    }

    public String getNum() {
        return num;
    }

    public String getRemark() {
        return remark;
    }

    public String getTypeName() {
        return typeName;
    }

    public String getB_id() {
        return b_id;
    }

    public String getP_id() {
        return p_id;
    }

    public String getMedia_id() {
        return media_id;
    }

    /**
     * The pictures of the images JSON; an unreadable JSON gives the items read before the fault.
     */
    public ArrayList<ImageItemBean> getImageItemBeans() {
        ArrayList<ImageItemBean> imageItemBeans = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(images);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject item = jsonArray.getJSONObject(i);
                imageItemBeans.add(new ImageItemBean(item.getString("photo_address"), item.getString("image_path"),
                        item.getString("add_time"), item.getString("tag")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return imageItemBeans;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
