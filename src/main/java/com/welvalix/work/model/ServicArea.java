/*
 * One service area as province, city and area names with their codes, each defaulting to an empty
 * string.
 */
package com.welvalix.work.model;

public class ServicArea {

    public String areaCode ="";

    public String area ="";

    public String cityCode ="";

    public String city ="";

    public String province ="";

    public String provinceCode ="";

}
