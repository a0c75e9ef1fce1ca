/*
 * Collects base addresses for the inspection service's plain HTTP endpoints, grouped by user,
 * task, goods, media type and record data.
 */
package com.velrovo.ebor.detection.Utils;

/**
 * Each value is a prefix, not a full address: all but the user info one end in '?' awaiting query
 * parameters, while that one ends in '/' awaiting a path segment.
 */
public class UrlHeader {
    /**
     * 用户信息地址头
     */
    public static final String USER_INFO_HEADER = "http://api.inspection.example/userinfo/";

    /**
     * 任务列表信息地址头
     */
    public static final String TASK_INFO_HEADER = "http://api.inspection.example/task/index?";
    /**
     * 商品信息地址头
     */
    public static final String GOODS_INFO_HEADER = "http://api.inspection.example/goods/index?";
    /**
     * 货单列表信息地址头
     */
    public static final String DETECTION_LIST_HEADER = "http://api.inspection.example/goods/list?";

    /**
     * 媒体和参数头部地址
     */
    public static final String MEDIA_TYPE_HEADER = "http://api.inspection.example/mediatypeparam/index?";

    /**
     * 实时详细信息地址头
     */
    public static final String WORLD_DETAIL_HEADER ="http://api.inspection.example/task/detail?";

    /**
     * 验货中的商品信息地址头
     */
    public static final String WORLD_GOODS_HEADER = "http://api.inspection.example/goods/world?";


    /**
     * 验货记录的头部地址
     */
    public static final String RECORD_LIST_HEADER = "http://api.inspection.example/task/record?";

}
