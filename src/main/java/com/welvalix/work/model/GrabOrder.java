/*
 * Grab-order reply with message, flag and a nested data of the same type.
 */
package com.welvalix.work.model;

public class GrabOrder {
    public String message;
    public GrabOrder data;
    public String flag;
}
