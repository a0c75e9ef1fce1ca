package com.velrovo.ebor.detection.Bean;

/**
 * One uploaded record of goods/list, as MyListAdapter shows it.
 */
public class DetectionListBean {
    private String imageUrl = "";
    private String time = "";
    private String num = "";
    private String remark = "";
    private String typeName = "";
    private String tag = "";

    /**
     * imageUrl is the path the server gives; like WorldBean, the image host is put in front of it.
     */
    public DetectionListBean(String imageUrl, String time, String num, String remark, String typeName, String tag) {
        this.imageUrl = "http://images.example/" + imageUrl;
        this.time = time;
        this.num = num;
        this.remark = remark;
        this.typeName = typeName;
        this.tag = tag;
    }

    public String getImageUrl() {
        return imageUrl;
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
}
