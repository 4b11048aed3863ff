/*
 * Picture record for order submission, built in one constructor call.
 */
package com.welvalix.work.model;

/**
 * 订单提交 图片的bean
 */
public class OrderPicSubmit {


    /**
     * Takes picType, ossUrl, fileId, fileName, orderId and remarks in that order; all are Strings,
     * so misordered arguments still compile.
     */
    public OrderPicSubmit(String picType, String ossUrl, String fileId, String fileName, String orderId, String remarks) {
        this.picType = picType;
        this.ossUrl = ossUrl;
        this.fileId = fileId;
        this.fileName = fileName;
        this.orderId = orderId;
        this.remarks = remarks;
    }

    public String ossUrl;
    public String fileId;
    public String fileName;
    public String orderId;
    public String remarks;
    public String picType;




}
