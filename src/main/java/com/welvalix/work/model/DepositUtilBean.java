/*
 * Serializable deposit details for one order, including dialog text and payment flags kept as
 * strings, wrapped through data.
 */
package com.welvalix.work.model;

import java.io.Serializable;

/**
 * 保证金
 */
public class DepositUtilBean implements Serializable {
    public String depositAmount;
    public String dialogContent;
    public String orderAmount;
    public String storeName;
    public String orderId;
    public String orderType;
    public String isPay;
    public String busType;

    public DepositUtilBean data;
}
