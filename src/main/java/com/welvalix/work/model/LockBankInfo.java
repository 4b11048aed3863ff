/*
 * Bound payout account: bank card, Alipay or WeChat account and payment type, all starting as "",
 * wrapped through data.
 */
package com.welvalix.work.model;

public class LockBankInfo {

    public String bankNo = "";
    public String bankId = "";
    public String branchBankName = "";
    public String cardHolder = "";
    public String bankName = "";
    public String paymentType = "";
    public String alipayAccount = "";
    public String wechatAccount = "";

    public LockBankInfo data;
}
