/*
 * Express company entry whose toString gives expName; data holds a list of companies.
 */
package com.welvalix.work.model;

import java.util.ArrayList;

public class CompanyBean {
    public String expCode;
    public String expName;
    public String iconUrl;

    @Override
    public String toString() {
        return expName;
    }

    public ArrayList<CompanyBean> data;


}
