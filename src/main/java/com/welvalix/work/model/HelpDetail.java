/*
 * Help article with title, content and image URLs, wrapped through data.
 */
package com.welvalix.work.model;

public class HelpDetail {

    public String content;
    public String[] imageList;
    public HelpDetail data;


    public String title;
    public String id;
}
