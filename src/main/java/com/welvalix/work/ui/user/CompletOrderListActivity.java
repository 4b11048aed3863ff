/*
 * Shows completed orders ("已完成订单" title) by putting an OrderFragment created with argument 4 into
 * the layout's content container. replace removes whatever the container held before. commit
 * schedules the transaction instead of running it immediately.
 */
package com.welvalix.work.ui.user;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.R;
import com.welvalix.work.ui.fragment.main.OrderFragment;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_orderlist)
public class CompletOrderListActivity extends MPermissionsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppTitle("已完成订单");
        OrderFragment fragment=OrderFragment.newInstance(4);
        FragmentManager fm=getSupportFragmentManager();
        FragmentTransaction fragmentTransaction=fm.beginTransaction();
        fragmentTransaction.replace(R.id.ll_content,fragment);
        fragmentTransaction.commit();
    }
}
