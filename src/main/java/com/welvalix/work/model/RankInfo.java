/*
 * Ranking data: a list of ranked workers plus the current worker's own entry, with the same
 * structure nested under data for wrapped responses.
 */
package com.welvalix.work.model;

import java.util.ArrayList;

public class RankInfo {

    public ArrayList<Rank> rankList;
    public MyInfo myInfo;

    public RankInfo data;

    public class MyInfo{

        /**
         * Counts and positions here are strings as received, while Rank keeps its position as an
         * int.
         */
        public String completeOrderNumber;
        public String myRanking;
        public String workerName;
        public String cityName;
        public String workerIcon;

    }
    public class Rank{

        public int rankNum ;

        public String completeOrderNumber;

        public String workerName;

        public String workerId;

        public String cityName;

        public String workerIcon;

        public boolean isAll ;

        public boolean showLine ;
    }
}
