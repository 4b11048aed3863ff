/*
 * Response for pending orders with its own Result (code and message) and a DataBean carrying
 * paging counts and the order list. Its data list holds the package's top-level OrderBean, while
 * the nested OrderBean1, with PicInfo and Weather, describes a similar order shape.
 */
package com.welvalix.work.model;

import java.util.ArrayList;

/**
 * 待接单item
 */
public class DJDOrderBean {

    /**
     * Separate from the Result type that BaseModel uses; both fields start as empty strings.
     */
    public class Result {
        public String code = "";
        public String message = "";
    }

    public Result result;

    public class DataBean {
        public class OrderBean1 {

            /**
             * getUrl returns originPicUrl, the full image, rather than smallPicUrl.
             */
            public class PicInfo implements PicInterface {
                public String originPicUrl;
                public String smallPicUrl;

                @Override
                public String getUrl() {
                    return originPicUrl;
                }
            }

            public class Weather {
                public String cityName = "";
                public String searchDate = "";
                public String iconUrl = "";
                public String temperature = "";
                public String info = "";
            }

            public String status = "";
            public String orderFlag = "";
            public String orderId = "";
            public Weather weather;
            public String typeName = "";
            public String storeName = "";
            public String areaCodeDesc = "";
            public String workAddress = "";
            public String remarks = "";
            public String areaDesc = "";
            public String workStartTime = "";
            public String dayOrNight = "";
            public ArrayList<PicInfo> picList;

        }

        /**
         * Items are com.welvalix.work.model.OrderBean, not OrderBean1.
         */
        public ArrayList<OrderBean> data;
        public int page;
        public int pageSize;
        public int totalPage;
        public int totalRecord;
    }

    public DataBean data;
}
