/*
 * Gives the image URL that each picture model exposes.
 */
package com.welvalix.work.model;

public interface PicInterface {
    String getUrl();

}
