/*
 * Describes a media bucket by id, name and path, with identity decided by bucketId alone.
 */
package com.welvalix.work.model;

import java.io.Serializable;

public class AlbumBean implements Serializable {

    private int total;
    public int bucketId;
    public String bucketName;
    /**
     * 文件路径
     */
    public String bucketUrl = null;

    /**
     * A null bucketName is stored as ""; total is not set here and stays 0 until setTotal is
     * called.
     */
    public AlbumBean(int bucketId, String bucketName, String bucketUrl) {
        this.bucketId = bucketId;
        this.bucketName = ensureNotNull(bucketName);
        this.bucketUrl = bucketUrl;
    }


    /**
     * Equality and hashing both use only bucketId, so two entries with bucketId 5 but different
     * names are equal, and a HashSet keeps just the first.
     */
    @Override
    public int hashCode() {
        return bucketId;
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object instanceof AlbumBean) {
            AlbumBean entry = (AlbumBean) object;
            result = (bucketId == entry.bucketId);
        }
        return result;
    }

    public static String ensureNotNull(String value) {
        return value == null ? "" : value;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
