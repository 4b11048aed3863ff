/*
 * Serializable acceptance picture record with file id, storage URL, name, order, remarks, status
 * and picType; data lists records.
 */
package com.welvalix.work.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 验收需要的model -多个
 */
public class OrderAccept implements Serializable {

    public String fileId;
    public String ossUrl;
    public String fileName;
    public String orderId;
    public String remarks;
    public String status;

    public ArrayList<OrderAccept> data;

    /**
     * Prints only ossUrl and fileId.
     */
    @Override
    public String toString() {
        return "OrderAccept{" +
                "ossUrl='" + ossUrl + '\'' +
                ", fileId='" + fileId + '\'' +
                '}';
    }

    /**
     * Stays 0 unless set.
     */
    public int picType;
    public String delFileId;//删除图片参数
}
