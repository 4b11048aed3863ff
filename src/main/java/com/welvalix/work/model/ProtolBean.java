/*
 * Response with a result and a list of Data entries holding title, content, an int adId and a jump
 * URL.
 */
package com.welvalix.work.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ProtolBean {

    /**
     * Package-private, unlike data, and read under the JSON key "result" through the annotation.
     */
    @SerializedName(value = "result")
    Result result;
    public ArrayList<Data> data;

    public class Data {
        public String adTitle;
        public String adContent;
        public int adId;
        public String adJumpUrl;

        @Override
        public String toString() {
            return "Data{" +
                    "adId=" + adId +
                    ", adTitle='" + adTitle + '\'' +
                    ", adContent='" + adContent + '\'' +
                    ", adJumpUrl='" + adJumpUrl + '\'' +
                    '}';
        }
    }

    /**
     * Joins result and the data list, whose items print via Data.toString.
     */
    @Override
    public String toString() {
        return "ProtolBean{" +
                "result=" + result +
                ", data=" + data +
                '}';
    }


}
