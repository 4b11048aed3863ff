/*
 * Serializable past insured person with a checked flag starting false; data lists entries.
 */
package com.welvalix.work.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 保险人员历史记录
 */

public class InsureHistory implements Serializable {
    public boolean checked = false;
    public ArrayList<InsureHistory> data;
    public String applicantName = "";
    public String applicantTel = "";
    public String applicantIdcard = "";


}
