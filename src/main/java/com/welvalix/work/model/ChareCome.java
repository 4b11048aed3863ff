/*
 * Charge income figures, shown as "--" until set, wrapped through data.
 */
package com.welvalix.work.model;

public class ChareCome {
    public ChareCome data;
    public String chargeIncome = "--";
    public String waitIncome = "--";
}
