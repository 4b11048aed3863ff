/*
 * Province, city and area codes with names, wrapped once more through data.
 */
package com.welvalix.work.model;

// 自动拉取城市
public class DefaultArea {

    public String cityCode;

    public String cityName;

    public String provinceCode;

    public String provinceName;

    public String areaCode;

    public String areaName;

    public DefaultArea data;


}
