/*
 * Hosts an OrderFragment of the int "type" carried in the intent's "bundle" extra and sets the
 * title from that type.
 */
package com.welvalix.work.ui.order;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.R;
import com.welvalix.work.ui.fragment.main.OrderFragment;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_orderlist)
public class OrderListActivity extends MPermissionsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // The "bundle" extra must be present; a missing "type" key reads as 0.
        int type = bundle.getInt("type");
        if (type == OrderFragment.ORDER_DBJ) {
            setAppTitle("报价");
        } else if (type == OrderFragment.ORDER_LIST) {
            setAppTitle("抢单");
        } else {
            setAppTitle("失效订单");
        }
        OrderFragment fragment = OrderFragment.newInstance(type);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // replace swaps out whatever fragment ll_content holds, so a recreated activity gets a new
        // fragment instead of a second one.
        ft.replace(R.id.ll_content, fragment);
        ft.commit();

    }
}
