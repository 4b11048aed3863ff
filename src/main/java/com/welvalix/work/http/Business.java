/*
 * Holds one business entry; tempString swaps null for an empty string in five of its text fields
 * so they can be read without null checks.
 */
package com.welvalix.work.http;

import java.io.Serializable;

class Business implements Serializable {


    public int radiogroupUn = -1;

    public String classname, actionname;
    public int type;
    public String businessname, packagename, searchurl, clientDownUrl;
    public int needLogin;
    public boolean isupmeum = false;

    /**
     * clientDownUrl is not among the fields normalised and stays null if it was never set.
     */
    void tempString() {
        if (businessname == null) {
            businessname = "";
        }
        if (packagename == null) {
            packagename = "";
        }
        if (classname == null) {
            classname = "";
        }
        if (actionname == null) {
            actionname = "";
        }
        if (searchurl == null) {
            searchurl = "";
        }
    }

}
