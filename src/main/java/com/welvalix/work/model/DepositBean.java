/*
 * Deposit summary with total amount, descriptions and reminder, plus depositGLList of per-order
 * DepositGList entries; data nests the same shape as the envelope.
 */
package com.welvalix.work.model;

import java.util.ArrayList;

public class DepositBean {

    /**
     * One order's deposit line.
     */
    public class DepositGList {
        public String depositAmount;
        public String statusDesc;
        public String orderId;
        public String orderType;
        public String statusCode;
        public String orderAmount;
        public String storeName;
        public String workAddress;
    }

    public String depositTotalAmount;
    public String wddDesc;

    public String reminderContent;

    public ArrayList<DepositGList> depositGLList;

    public DepositBean data;



}
