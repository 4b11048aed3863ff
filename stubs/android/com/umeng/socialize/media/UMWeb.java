/*
 * Stand-in for Umeng share (com.umeng.socialize 6.x), which is not served here. There is no share
 * SDK: ShareAction hands the link to Android's own ACTION_SEND chooser. Called members only.
 */
package com.umeng.socialize.media;

/**
 * A web link to share, with its title and description.
 */
public class UMWeb {

    private final String url;
    private String title;
    private String description;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
