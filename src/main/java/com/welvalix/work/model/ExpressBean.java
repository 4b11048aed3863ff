/*
 * Express tracking response: shipper details, state and a Traces list of timed stations, with data
 * wrapping the same shape.
 */
package com.welvalix.work.model;

import java.util.ArrayList;

public class ExpressBean {
    /**
     * goneTop and goneBottom default to false and are labelled showTop and showBottom in toString.
     */
    public class Traces {
        public String AcceptTime;
        public String AcceptStation;
        public boolean goneTop = false;
        public boolean goneBottom = false;

        @Override
        public String toString() {
            return "Traces{" +
                    "AcceptTime='" + AcceptTime + '\'' +
                    ", AcceptStation='" + AcceptStation + '\'' +
                    ", showTop=" + goneTop +
                    ", showBottom=" + goneBottom +
                    '}';
        }
    }

    public ArrayList<Traces> Traces;
    public String ShipperName = "";
    public String ShipperCode;
    public String iconUrl;
    public String EBusinessId;
    /**
     * State and ShipperName start as "" while the other strings start as null.
     */
    public String State =  "";
    public String Success;
    public String logisticCode;
    public String remarks =  "";

    public ExpressBean data;

}
