/*
 * Serializable order detail response grouping base order data, construction time, attributes,
 * drawings, quotation and acceptance info, wrapped through data. Several nested types implement
 * PicInterface, and each getUrl returns the big picture URL rather than the small one. Every
 * nested type is an inner class that is also Serializable, which Java serialization of the outer
 * object needs.
 */
package com.welvalix.work.model;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderDetailBean implements Serializable {
    public BaseOrder baseOrder;

    /**
     * Order basics and the worksite picture list.
     */
    public class BaseOrder implements Serializable {
        public String remarks = "";
        public String orderId = "";
        public String workAddress = "";
        public String orderType = "";
        public ArrayList<OrderDetailWorksitePictures> orderDetailWorksitePictures;
        public String provinceCityArea = "";// 施工城市
        /**
         * getUrl returns bigUrl rather than smallPic.
         */
        public class OrderDetailWorksitePictures implements PicInterface, Serializable {
            public String bigUrl = "";
            public String smallPic = "";
            @Override
            public String getUrl() {
                return bigUrl;
            }
        }
    }

    public String orderStatus;
    public ConstructTime constructTime;

    public class ConstructTime implements Serializable {
        public String work_start_time;
        public String dayOrNight;
    }

    public AttributeOrder attributeOrder;

    /**
     * Local contact name and phone, plus name/value attribute pairs.
     */
    public class AttributeOrder implements Serializable {
        public String localPrincipalName = "";
        public String localPrincipalTel = "";
        public ArrayList<OrderAttribute> orderAttribute;

        public class OrderAttribute implements Serializable {
            public String name = "";
            public String value = "";
        }
    }

    public ArrayList<OrderGraph> orderGraph;

    /**
     * getUrl returns bigUrl; smallPic and picName are kept alongside.
     */
    public class OrderGraph implements PicInterface, Serializable {
        public String bigUrl;
        public String smallPic;
        public String picName;

        @Override
        public String getUrl() {
            return bigUrl;
        }
    }

    public PriceInfo priceInfo;

    /**
     * Quotation: totalPrice plus quoted line items whose price and quantity are strings.
     */
    public class PriceInfo implements Serializable {
        public class OrderQuotedItemDetails implements Serializable {
            public String quoted_price = "";
            public String remarks = "";
            public String name;
            public String origin_quantity = "";
        }
        public ArrayList<OrderQuotedItemDetails> orderQuotedItemDetails;
        public String totalPrice;
    }

    public AcceptanceInfo acceptanceInfo;

    /**
     * Serves both as the acceptance container and as each picture entry:
     * acceptanceBeanInOrderDetailPages holds further AcceptanceInfo items, and getUrl returns
     * bigPic.
     */
    public class AcceptanceInfo implements PicInterface, Serializable {
        /**
         * Express company name and waybill number, both starting as "".
         */
        public class ExpressInfoMap implements Serializable {
            public String expressCompanyName = "";
            public String expressOrderId = "";
        }
        public String notAcceptanceReason = "";
        public int picType;
        public ExpressInfoMap expressInfoMap;
        public ArrayList<AcceptanceInfo> acceptanceBeanInOrderDetailPages;
        public String bigPic = "";
        public String orderId = "";
        public String status = "";
        public String remarks = "";

        @Override
        public String getUrl() {
            return bigPic;
        }
    }
    /**
     * Same type again as the envelope.
     */
    public OrderDetailBean data;
}
