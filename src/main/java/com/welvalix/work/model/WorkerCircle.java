/*
 * Worker circle data: an ad list plus monthly and main rankings that share one Ranking entry type.
 */
package com.welvalix.work.model;

import java.util.ArrayList;

public class WorkerCircle {


    public ArrayList<AdBean> adList;

    public ArrayList<Ranking> monthRanking;

    public ArrayList<Ranking> mainRanking;

    public WorkerCircle data;

    public class Ranking {

        /**
         * Starts true, unlike showLine in RankInfo.Rank, which starts false.
         */
        public boolean showLine = true;

        public String workerName;

        public String completeOrderNumber;

        public String workerIcon;

        public boolean isAll ;

        public String wellFeedback ;
        public String workerId ;
        public int sortOrder ;

    }
}
