/*
 * Binds each BillInfo to one row of the bill list: a date label, the store name, price, memo,
 * status text coloured by status code, and an optional type tag. The adapter keeps its own
 * reference to the current list. The constructor and setNewData both update it, so convert can
 * tell which item is the first row.
 */
package com.welvalix.work.ui.fragment.user;

import android.text.TextUtils;
import android.view.View;

import com.welvalix.work.R;
import com.welvalix.work.model.BillInfo;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class AccountAdapter extends BaseQuickAdapter<BillInfo, BaseViewHolder> {

    /**
     * Same list the base adapter renders. It is replaced in setNewData so the first-row check
     * below compares against the current data.
     */
    List<BillInfo> data;
    public AccountAdapter(int layoutResId, List<BillInfo> data) {
        super(layoutResId, data);
        this.data = data;
    }

    @Override
    public void setNewData(List<BillInfo> data) {
        super.setNewData(data);
        this.data = data;
    }

    @Override
    protected void convert(BaseViewHolder helper, BillInfo item) {
        // The actual pay time wins over the planned date. When both are empty, tv_date keeps
        // whatever text the recycled view held before.
        if(!TextUtils.isEmpty(item.realPayTime)){
            helper.setText(R.id.tv_date, "到账日期：" + item.realPayTime);
        }else if(!TextUtils.isEmpty(item.plannedPayDate)){
            helper.setText(R.id.tv_date, "预计到账日期：" + item.plannedPayDate);
        }
        helper.setText(R.id.tv_name, item.storeName);
        helper.setText(R.id.tv_price, item.price);
        helper.setText(R.id.tv_notice, item.refusePassMemo);
        helper.setText(R.id.tv_sk, item.status);
        // This is a reference comparison. The separator line shows only on the row whose object is
        // the very instance at index 0, so an equal copy elsewhere still gets GONE.
        if(item==data.get(0)){
            helper.getView(R.id.v_line).setVisibility(View.VISIBLE);
        }else {
            helper.getView(R.id.v_line).setVisibility(View.GONE);
        }
        // Only code "30" shows the notice panel with the refusal memo, and every other code hides
        // it. Codes outside 00, 20, 40 and 99 leave tv_sk with the colour its recycled view had.
        if("30".equals(item.statusCode)) {
            helper.getView(R.id.ll_notice).setVisibility(View.VISIBLE);
            helper.setTextColor(R.id.tv_sk, 0xFFFF474B);
        }else {
            if("00".equals(item.statusCode)) {
                helper.setTextColor(R.id.tv_sk, 0xFFFECE00);
            }else if("20".equals(item.statusCode)) {
                helper.setTextColor(R.id.tv_sk, 0xFF8CEC80);
            }else if("40".equals(item.statusCode)) {
                helper.setTextColor(R.id.tv_sk, 0xFFBBBBBB);
            }else if("99".equals(item.statusCode)) {
                helper.setTextColor(R.id.tv_sk, 0xFFFECE00);
            }
            helper.getView(R.id.ll_notice).setVisibility(View.GONE);
        }
        // INVISIBLE rather than GONE keeps the tag's space reserved, so rows line up whether or
        // not a type is present.
        if(TextUtils.isEmpty(item.billType)){
            helper.getView(R.id.tv_type).setVisibility(View.INVISIBLE);
        }else {
            helper.getView(R.id.tv_type).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_type, item.billType);
        }
    }
}
