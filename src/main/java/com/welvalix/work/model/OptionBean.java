/*
 * Chosen option for a question; the two-argument constructor takes queId first, then optionType.
 */
package com.welvalix.work.model;

public class OptionBean {
    public String queId;
    public String optionType;

    public OptionBean(String queId, String optionType) {
        this.optionType = optionType;
        this.queId = queId;
    }

    public OptionBean() {
    }
}
