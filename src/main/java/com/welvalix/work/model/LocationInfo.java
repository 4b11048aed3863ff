/*
 * Latitude and longitude as strings, with data listing locations.
 */
package com.welvalix.work.model;

import java.util.ArrayList;

public class LocationInfo {
    public String latitude;

    public String longitude;

    public ArrayList<LocationInfo> data;
}
