/*
 * Certificate photo entry with type, URL, id and auditStatus starting at -1, also used as envelope
 * through data and certList.
 */
package com.welvalix.work.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CertInfo {

    @SerializedName("data")
    public  CertInfo data;

    public int auditStatus = -1;
    public String photoType;
    public String photoUrl;
    public String photoId;
    public  ArrayList<CertInfo> certList;




}
