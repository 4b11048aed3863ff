/*
 * Gson-mapped skill query result: a day fee, service areas and service types, with the same shape
 * nested again under data for wrapped responses.
 */
package com.welvalix.work.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class QuerySkillInfo {

    public String dayFee ="";


    @SerializedName("serviceArea")
    public ArrayList<ServicArea> serviceArea ;

    @SerializedName("serviceType")
    public ArrayList<ServiceType> serviceType ;

    @SerializedName("data")
    public QuerySkillInfo data ;
}
