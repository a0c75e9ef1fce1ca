package com.velrovo.ebor.detection.Bean;

/**
 * One region of assets/jbebor_region.json: region_id and region_name (a city name without "市").
 */
public class CityBean {
    private String cityId = "";
    private String cityName = "";

    public CityBean(String cityId, String cityName) {
        this.cityId = cityId;
        this.cityName = cityName;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }
}
