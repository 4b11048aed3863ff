package com.welvalix.work.model;

/**
 * A tile of the picture picker: a file path (or "takephoto" for the camera tile) and whether it is
 * picked.
 */
public class ImageBean {

    private String url;
    private boolean status;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
