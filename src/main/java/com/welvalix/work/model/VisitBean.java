/*
 * Response whose data is a single string, null until assigned.
 */
package com.welvalix.work.model;

public class VisitBean {
    public VisitBean(){
    }
    public String data;
}
