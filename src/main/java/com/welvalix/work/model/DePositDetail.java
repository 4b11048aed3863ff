/*
 * Deposit entry for one order with amounts, status and store, plus data holding a list of entries.
 */
package com.welvalix.work.model;

import java.util.ArrayList;

public class DePositDetail {
    public String depositAmount;
    public String orderId;
    public String statusCode;
    public String orderAmount;
    public String statusDesc;
    public String storeName;
    public String wddDate;
    public String wddAmount;
    public String wyjRemarks;
    public String wyjAmount;

    public ArrayList<DePositDetail> data;

}
