/*
 * Stand-in for the AMap demo route screen com.amap.map3d.demo.route.RouteActivity (not served
 * here, and no map renders on this machine): it shows the destination it was given.
 */
package com.amap.map3d.demo.route;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class RouteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        Object longitude = bundle == null ? null : bundle.getSerializable("longitude");
        Object latitude = bundle == null ? null : bundle.getSerializable("latitude");
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("目的地\n经度：" + longitude + "\n纬度：" + latitude);
        setContentView(text);
    }
}
