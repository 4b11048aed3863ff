/*
 * One bank's id and name, with data holding a list of banks.
 */
package com.welvalix.work.model;

import java.util.ArrayList;

public class BankBean {

    public String bankId;
    public String bankName;
    public ArrayList<BankBean> data;

    /**
     * Returns bankName, so any text rendering shows the name, or null if it is unset.
     */
    @Override
    public String toString() {
        return bankName;
    }
}
