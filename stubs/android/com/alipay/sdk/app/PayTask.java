/*
 * Stand-in for Alipay's PayTask (billing). There is no wallet app or payment service here, so a
 * payment always ends unpaid: resultStatus "6001", as when the payer leaves the cashier.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "未支付");
        return result;
    }
}
