/*
 * Wraps one advert in data, typed by its own nested AdBean.
 */
package com.welvalix.work.model;

public class AdResp {
    public class AdBean {
        public String adId;
        public String adTitle;
        public String adPicUrl;
        public String adJumpUrl;
    }

    public AdBean data;
}
