/*
 * Paged list of worksite records: data holds page, pageSize and Bean items, each with worker
 * details and worksite pictures.
 */
package com.welvalix.work.model;

import java.util.ArrayList;

public class Construct {

    public  class ConstructBean{
        public  class Bean {
            /**
             * Exposes bigPicUrl, not smallPicUrl, through PicInterface, so shared picture code
             * gets the large image.
             */
            public  class Pic implements PicInterface {
                public String smallPicUrl;
                public String bigPicUrl;
                @Override
                public String getUrl() {
                    return bigPicUrl;
                }
            }
            public String orderType;
            public String workerId;
            public String iconUrl;
            public String wellFeedback;
            public String workerName;
            public String workerCompleteOrderNumbers;
            public String orderId;
            public String workAddress;
            public ArrayList<Pic> contendOrderWorksitePictures;
        }
        public  int page;
        public  int pageSize;
        public ArrayList<Bean> data;
    }


    public ConstructBean data;

}
