/*
 * Binds each deposit-order row to its item layout, writing five labelled text fields and using the
 * item's status description as the action button's caption. Only a status code of exactly "1"
 * leaves the button enabled and clickable, and a click opens the hosting DepositActivity's deposit
 * dialog for that row's order id. Every other code, null included, disables the button and gives
 * it a different color pair.
 */
package com.welvalix.work.ui.user.adapter;

import android.graphics.Color;
import android.view.View;

import com.welvalix.work.R;
import com.welvalix.work.model.DepositBean;
import com.welvalix.work.ui.user.DepositActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class DepositAdapter extends BaseQuickAdapter<DepositBean.DepositGList,BaseViewHolder>{


    public DepositAdapter(int layoutResId, List<DepositBean.DepositGList> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final DepositBean.DepositGList item) {
        helper.setText(R.id.tv_depositAmount,"锁定押金： "+item.depositAmount);
        helper.setText(R.id.tv_orderAmount,"订单总额： "+item.orderAmount);
        helper.setText(R.id.tv_orderType,"订单类型： "+item.orderType);
        helper.setText(R.id.tv_workAddress,"施工地址： "+item.workAddress);
        helper.setText(R.id.tv_orderId,"订单号： "+item.orderId);
        helper.setText(R.id.bt_ok,item.statusDesc);

        // Both branches set the enabled state and colors because a recycled row keeps whatever the
        // previously bound item left. The else branch does not remove an earlier click listener,
        // but once the button is disabled that listener no longer fires.
        if ("1".equals(item.statusCode)) {
            helper.getView(R.id.bt_ok).setEnabled(true);
            helper.setTextColor(R.id.bt_ok, 0xff333333);
            helper.setBackgroundColor(R.id.bt_ok, 0xfffece00);
            // The cast requires the adapter's context to be a DepositActivity. Under any other
            // host the click throws ClassCastException.
            helper.getView(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((DepositActivity)mContext).showDepositDialog(item.orderId);
                }
            });
        }else {
            helper.setTextColor(R.id.bt_ok, Color.WHITE);
            helper.setBackgroundColor(R.id.bt_ok, 0xffbbbbbb);
            helper.getView(R.id.bt_ok).setEnabled(false);
        }
    }
}
