/*
 * One advert's fields, with data holding a list of adverts in this same shape.
 */
package com.welvalix.work.model;

import java.util.ArrayList;

public class AdBean {
    public String adContent;
    public String adId;
    public String adJumpUrl;
    public String adPicUrl;
    public String adTitle;
    public ArrayList<AdBean> data;
    public String jumpType;
}
