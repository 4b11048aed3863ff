/*
 * Paged video list: data holds page, pageSize and Bean items with URL, id, title, play count and
 * logo.
 */
package com.welvalix.work.model;

import java.util.ArrayList;

public class Movie {

    public class MoveInfo {
        public class Bean {
            public String videoUrl;
            public String videoId;
            public String updateDate;
            public String videoTitle;
            public String playAmount;
            public String logoUrl;
        }

        public int page;
        public int pageSize;
        public ArrayList<Bean> data;
    }

    public MoveInfo data;


}
