/*
 * Contact with name, phone and id card, each starting as "".
 */
package com.welvalix.work.model;

/**
 * 联系人信息
 */
public class LinkmanInfo {
    public String applicantName = "";
    public String applicantTel = "";
    public String applicantIdcard = "";

    public LinkmanInfo() {
    }

    /**
     * Copies name, phone and id card from insuranceInfo, which must be non-null.
     */
    public LinkmanInfo(InsureHistory insuranceInfo) {
        applicantIdcard = insuranceInfo.applicantIdcard;
        applicantName = insuranceInfo.applicantName;
        applicantTel = insuranceInfo.applicantTel;
    }

    /**
     * Order is name, phone, id card; a swap still compiles.
     */
    public LinkmanInfo(String applicantName, String applicantTel, String applicantIdcard) {
        this.applicantIdcard = applicantIdcard;
        this.applicantName = applicantName;
        this.applicantTel = applicantTel;
    }
}
