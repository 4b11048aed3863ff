/*
 * Upload reply with one Pic: full and small URLs, type and file id.
 */
package com.welvalix.work.model;

public class PicResp {

    public class Pic {
        public String pic_url;
        public String smallPic_url;
        public String type;
        public String file_id;
    }

    public Pic data;
}
