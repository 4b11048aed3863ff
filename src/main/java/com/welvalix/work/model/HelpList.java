/*
 * Help list entry of id and title; data holds the entries.
 */
package com.welvalix.work.model;

import java.util.ArrayList;

public class HelpList {
    public String id;
    public String title;

    public ArrayList<HelpList> data;
}
