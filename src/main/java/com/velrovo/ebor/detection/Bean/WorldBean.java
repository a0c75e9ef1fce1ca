/*
 * Holds one listing row as strings: imageUrl, percent, projectName, adType, releaseTime, adsNum,
 * time_prethod, price and t_id. Every field starts as an empty string and is plain get/set state
 * with no checks.
 */
package com.velrovo.ebor.detection.Bean;

public class WorldBean {
    private String imageUrl="";
    private String percent="";
    private String projectName="";
    private String adType="";
    private String releaseTime="";
    private String adsNum="";
    private String time_prethod="";
    private String price="";
    private String t_id="";

    /**
     * Parameter order differs from field order: t_id comes first and price last, after
     * time_prethod. Only imageUrl is changed on the way in, by prefixing a fixed image host base;
     * a null imageUrl becomes that base followed by the text null, while other nulls are stored as
     * null.
     */
    public WorldBean(String t_id,String imageUrl, String percent, String projectName, String adType, String releaseTime, String adsNum,String time_prethod,String price) {
        this.imageUrl ="http://images.example/"+imageUrl;
        this.percent = percent;
        this.projectName = projectName;
        this.adType = adType;
        this.releaseTime = releaseTime;
        this.adsNum = adsNum;
        this.time_prethod=time_prethod;
        this.t_id=t_id;
        this.price=price;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getT_id() {
        return t_id;
    }

    public void setT_id(String t_id) {
        this.t_id = t_id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Unlike the constructor, this stores the value as given with no base prefix, so it expects a
     * full URL.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getAdsNum() {
        return adsNum;
    }

    public void setAdsNum(String adsNum) {
        this.adsNum = adsNum;
    }

    public String getTime_prethod() {
        return time_prethod;
    }

    public void setTime_prethod(String time_prethod) {
        this.time_prethod = time_prethod;
    }
}
