/*
 * Bill record and paged bill response in one type: the bill list sits at data.pageInfo.data, with
 * paging counts and totalPrice on PageInfo. isHashFull decides from that list whether the adapter
 * should offer loading another page.
 */
package com.welvalix.work.model;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BillInfo implements Serializable {

    @SerializedName("data")
    public  PageInfo data;

    /**
     * Nested twice: the outer PageInfo's pageInfo field holds the inner PageInfo, whose data list
     * carries the BillInfo items.
     */
    public class PageInfo {
        public String totalPrice = "";
        public int totalRecord;
        public int page;
        public int totalPage;// 总页数
        public int pageSize;// 每页条数

        @SerializedName("pageInfo")
        public  PageInfo pageInfo;

        @SerializedName("data")
        public ArrayList<BillInfo> data;
    }

    public String price = "";
    public String storeName = "";
    public String plannedPayDate = "";
    public String refusePassMemo = "";// 签发驳回理由
    public String status = "";
    public String statusCode = "";
    public String realPayTime = "";
    public String billType = "";


    /**
     * true if a full page was loaded, so there may be a next page
     */
    public boolean isHashFull(int PageSize,BaseQuickAdapter adapter) {
        // Flag and load-more stay on only when the list holds exactly PageSize items; e.g. with
        // PageSize 20, 20 bills return true, while 13 bills or any null level return false and
        // disable load-more. adapter must be non-null.
        boolean flag = true;
        if (data == null||data.pageInfo == null||data.pageInfo.data==null||data.pageInfo.data.size() != PageSize) {
            adapter.setEnableLoadMore(false);
            flag = false;
        } else {
            adapter.setEnableLoadMore(true);
        }
        return flag;
    }

    @Override
    public String toString() {
        return "BillInfo{" +
                "price='" + price + '\'' +
                ", storeName='" + storeName + '\'' +
                ", plannedPayDate='" + plannedPayDate + '\'' +
                ", refusePassMemo='" + refusePassMemo + '\'' +
                ", status='" + status + '\'' +
                ", realPayTime='" + realPayTime + '\'' +
                ", billType='" + billType + '\'' +
                ", totalPrice='" + 39 +
                '}';
    }


}
