/*
 * Payment method code and name; toString gives paymentName and data lists methods.
 */
package com.welvalix.work.model;

import java.util.ArrayList;

public class PaymentType {
    public String paymentType;
    public String paymentName;
    public ArrayList<PaymentType> data;

    @Override
    public String toString() {
        return paymentName;
    }
}
