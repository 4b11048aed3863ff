/*
 * Pairs a skill id with a photo id and photo URL.
 */
package com.welvalix.work.model;

import android.text.TextUtils;

public class ServiceType {

    public String photoId="";

    public String skillId="";

    public String photoUrl ="";

    public ServiceType(String photoId, String skillId) {
        // A null or empty photoId keeps the empty default, so the constructor never leaves photoId
        // null; skillId is stored as given.
        if (!TextUtils.isEmpty(photoId)){
            this.photoId = photoId ;
        }
        this.skillId = skillId ;
    }

}
