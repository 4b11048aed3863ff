/*
 * Minimal PicInterface holding a single URL, which getUrl returns.
 */
package com.welvalix.work.model;

public  class CostomPic implements PicInterface {
    public String url;
    @Override
    public String getUrl() {
        return url;
    }
}
