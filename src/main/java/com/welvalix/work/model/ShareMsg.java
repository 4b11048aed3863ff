/*
 * Share content for an order: icon, link, title and text, optionally wrapped under data.
 */
package com.welvalix.work.model;

public class ShareMsg {

   public String orderId;
   public String shareIcon;
   public String jumpUrl;
   public String content;
   public String title;

   public ShareMsg data;
}
