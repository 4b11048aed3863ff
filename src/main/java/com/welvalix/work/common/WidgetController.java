package com.welvalix.work.common;

import android.view.View;

public class WidgetController {

    /**
     * The view's height as it would measure now, so it is known even before the first layout.
     */
    public static int getHeight(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredHeight();
    }
}
