package com.velrovo.ebor.detection.Bean;

/**
 * One item of a draft's images JSON: {photo_address, image_path, add_time, tag}, as
 * StartJBActivity.saveDraftToLocal writes it.
 */
public class ImageItemBean {
    private String photoAddress = "";
    private String image = "";
    private String addTime = "";
    private String tag = "";

    public ImageItemBean(String photoAddress, String image, String addTime, String tag) {
        this.photoAddress = photoAddress;
        this.image = image;
        this.addTime = addTime;
        this.tag = tag;
    }

    public String getPhotoAddress() {
        return photoAddress;
    }

    public String getImage() {
        return image;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getTag() {
        return tag;
    }
}
