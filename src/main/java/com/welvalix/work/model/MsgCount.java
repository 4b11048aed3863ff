/*
 * Three message counters, wrapped once more through data.
 */
package com.welvalix.work.model;

public class MsgCount {
    public int dys_count;
    public int djd_count;
    public int yjd_count;
    public MsgCount data;
}
