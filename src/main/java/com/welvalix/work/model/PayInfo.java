package com.welvalix.work.model;

/**
 * pay info
 */
public class PayInfo {
    /**
     * The pay payload is a bare string.
     */
    public String data;

}
