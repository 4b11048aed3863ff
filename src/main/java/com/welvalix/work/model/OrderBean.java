/*
 * Order item with weather, pictures and work details, whose data holds a list of orders of this
 * same type.
 */
package com.welvalix.work.model;

import java.util.ArrayList;

/**
 * 订单
 */
public class OrderBean {

    /**
     * Static nested, so it can be created without an OrderBean; getUrl gives originPicUrl, the
     * full image.
     */
    public static class PicInfo implements PicInterface {
        public String originPicUrl;
        public String smallPicUrl;

        @Override
        public String getUrl() {
            return originPicUrl;
        }
    }

    public String typeName;
    public String areaDesc = "";
    /**
     * An int here, while DJDOrderBean's nested order keeps orderFlag as a String.
     */
    public int orderFlag;
    public static class Weather {
        public String cityName = "";
        public String searchDate = "";
        public String iconUrl = "";
        public String temperature = "";
        public String info = "";
    }
    public Weather weather;
    public String areaCodeDescv;

    public String workerTotalPrice = "";
    public String storeName;
    public String remarks = "";
    public String jumpKeyword = "";
    public String status = "";
    public String dayOrNight = "";

    public String workAddress = "";
    public String orderId = "";
    public String workStartTime = "";

    public ArrayList<OrderBean> data;
    public ArrayList<PicInfo> picList;
    public String expressId;
}
