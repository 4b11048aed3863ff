/*
 * Photo type and id entry, with data holding a list of the same entries.
 */
package com.welvalix.work.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CommonInfo {

    @SerializedName("data")
    public  ArrayList<CommonInfo> data;
    public String photoType;
    public String photoId;


}
