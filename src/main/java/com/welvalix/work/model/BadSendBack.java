/*
 * Response whose data is a single string.
 */
package com.welvalix.work.model;

public class BadSendBack {

    public String data;

}
