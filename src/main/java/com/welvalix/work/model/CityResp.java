/*
 * Lists areas as City items and gathers the checked ones' names.
 */
package com.welvalix.work.model;

import java.util.ArrayList;

public class CityResp  {

    /**
     * Joins checked names with ";" and removes the last separator, e.g. checked A and B give "A;B"
     * and none checked gives "". data must be non-null.
     */
    public String getCheckedData() {
        StringBuilder sb = new StringBuilder();
        for (City bean : data) {
            if (bean.isChecked) {
                sb.append(bean.toString() + ";");
            }
        }
        // drop the trailing separator
        if (sb.length() > 1) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }


    /**
     * Adapts an area to PopWindowBean, reporting areaName as name and areaCode as id.
     */
    public class City extends PopWindowBean {
        public String areaCode;
        public String areaName;

        @Override
        public String getName() {
            return areaName;
        }

        @Override
        public String getId() {
            return areaCode;
        }

        @Override
        public String toString() {
            return areaName;
        }
    }

    public ArrayList<City> data;
}
