package com.velrovo.ebor.detection.Bean;

/**
 * One picture in StartJBActivity's grid: where and when it was added, and its local file path.
 */
public class CommitImageBean {
    private String address = "";
    private String imagePath = "";
    private String time = "";
    private String tag = "";

    public CommitImageBean(String address, String imagePath, String time, String tag) {
        this.address = address;
        this.imagePath = imagePath;
        this.time = time;
        this.tag = tag;
    }

    public String getImagePath() {
        return imagePath;
    }
}
