/*
 * Record of an uploaded order picture: file id, name, URL, type and status.
 */
package com.welvalix.work.model;

public class SubmitPic {

    public String status;

    public String orderId;

    public String fileId;

    public String ossUrl;

    public String fileName;

    public String picType;
}
