/*
 * Fills one deposit-withdrawal detail row from a DePositDetail item. Amounts, the store name and
 * the withdrawal date are written as text. The status text gets one color for code "2" and another
 * for every other code, and the remarks line appears only when wyjRemarks is non-empty.
 */
package com.welvalix.work.ui.user.adapter;

import android.text.TextUtils;
import android.view.View;

import com.welvalix.work.R;
import com.welvalix.work.model.DePositDetail;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class DepositDetailAdapter extends BaseQuickAdapter<DePositDetail,BaseViewHolder> {


    public DepositDetailAdapter(int layoutResId, List<DePositDetail> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DePositDetail item) {
            // Concatenating with "" turns each field into a String, so a null field shows as the
            // text "null" instead of throwing.
            helper.setText(R.id.depositAmount,""+item.depositAmount);
            helper.setText(R.id.orderAmount,""+item.orderAmount);
            helper.setText(R.id.wyjAmount,""+item.wyjAmount);
            helper.setText(R.id.wddAmount,""+item.wddAmount);
            helper.setText(R.id.tv_storeName,""+item.storeName);
            helper.setText(R.id.addDate,"提现时间： "+item.wddDate);

            helper.setText(R.id.tv_state,""+item.statusDesc);

            if ("2".equals(item.statusCode)){
                helper.setTextColor(R.id.tv_state,0xff38c18c);
            }else{
                helper.setTextColor(R.id.tv_state,0xff2493c2);
            }

            // Visibility is set in both branches because a recycled row could otherwise keep the
            // previous item's remarks visible.
            if (!TextUtils.isEmpty(item.wyjRemarks)){
                helper.getView(R.id.tv_remarks).setVisibility(View.VISIBLE);
                helper.setText(R.id.tv_remarks,""+item.wyjRemarks);
            }else {
                helper.getView(R.id.tv_remarks).setVisibility(View.GONE);
            }

    }
}
