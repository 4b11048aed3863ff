/*
 * Quote item of remarks and a quantity held as a string; the no-arg constructor leaves both null.
 */
package com.welvalix.work.model;

public class WorkerQuoteOrderItemsDetail {

    public WorkerQuoteOrderItemsDetail(){}

    public WorkerQuoteOrderItemsDetail(String remarks, String quantity) {
        this.remarks = remarks;
        this.quantity = quantity;
    }

    public String remarks;
    public String quantity;

}
