/*
 * Pairs a string, str, with a list of OrderAccept records.
 */
package com.welvalix.work.model;

import java.util.List;

public class AcceptAddBean {

    public String str;

    public List<OrderAccept> orderAccept;
}
