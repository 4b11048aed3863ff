/*
 * Binds each tracking trace to an item_wuliu row for ExpressActivity's list. Traces flagged
 * goneTop hide their v_top view. The first item of the current data is drawn in dark text and the
 * rest in grey. The accept time is parsed from a full timestamp and reformatted into separate date
 * and time labels.
 */
package com.welvalix.work.ui.express;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welvalix.work.R;
import com.welvalix.work.model.ExpressBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

public class ExpressAdapter extends BaseQuickAdapter<ExpressBean.Traces,BaseViewHolder> {
    /**
     * format parses AcceptTime in its full form. mFormat writes it back as yyyy.MM.dd, a hyphen,
     * then HH:mm. Neither part contains a hyphen, so splitting gives exactly the date and the
     * time.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat mFormat = new SimpleDateFormat("yyyy.MM.dd-HH:mm");
    public ExpressAdapter(int layoutResId, List<ExpressBean.Traces> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ExpressBean.Traces item) {
        if(item.goneTop){
            helper.getView(R.id.v_top).setVisibility(View.GONE);
        }else {
            helper.getView(R.id.v_top).setVisibility(View.VISIBLE);

        }

        // A reference comparison with getItem(0) highlights only the row holding the first object
        // of the current data.
        if(item == getItem(0)){
            ((TextView)helper.getView(R.id.tv_address)).setTextColor(0xff333333);
            ((TextView)helper.getView(R.id.tv_time)).setTextColor(0xff333333);
            ((TextView)helper.getView(R.id.tv_date)).setTextColor(0xff333333);
        }else {
            ((TextView)helper.getView(R.id.tv_address)).setTextColor(0xff999999);
            ((TextView)helper.getView(R.id.tv_time)).setTextColor(0xff999999);
            ((TextView)helper.getView(R.id.tv_date)).setTextColor(0xff999999);
        }

        ((TextView)helper.getView(R.id.tv_address)).setText(item.AcceptStation);
        // Emptied first because view holders are reused: an empty or unparsable time shows none.
        ((TextView)helper.getView(R.id.tv_time)).setText("");
        ((TextView)helper.getView(R.id.tv_date)).setText("");
        if(!TextUtils.isEmpty(item.AcceptTime)){
            try {
                // times[0] is the dotted date and times[1] the hour and minute. Any parse
                // exception leaves both labels blank.
                String times[] = mFormat.format(format.parse(item.AcceptTime)).split("-");
                ((TextView)helper.getView(R.id.tv_time)).setText(times[1]);
                ((TextView)helper.getView(R.id.tv_date)).setText(times[0]);
            } catch (Exception e) {
            }

        }
    }
}
