/*
 * Shows the details of a signing request using values from the launching intent: the status text
 * under "deposit", plus the amount, the service phone and, on failure, an error description.
 * onCreate binds the views and fills them in setView before setListener runs, because setListener
 * checks the re-sign button's visibility, which setView decides. A failed status shows the button,
 * which opens SetOutSignActivity and closes this screen. An in-progress status hides it.
 */
package com.welvalix.work.ui.cashDeposit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.R;

public class SignDetailsActivity extends MPermissionsActivity {

    private TextView tvAmount;
    private TextView tvTel;
    private TextView tvStatus;
    private Intent intent;
    private TextView tvContent;
    private Button btn_reSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_details);
        setAppTitle("签约详情");
        // Kept in a field because setView reads further extras from it after the status is taken
        // here.
        intent=getIntent();
        // The status text is displayed as-is and also matched exactly against the two status
        // literals in setView.
        String signStatus=intent.getStringExtra("deposit");
        initView();
        setView(signStatus);
        setListener();
    }

    private void setListener() {
        // The listener is attached only if setView made the button visible. Calling this before
        // setView would test the layout's initial visibility instead.
        if (btn_reSign.getVisibility()==View.VISIBLE){
            btn_reSign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(SignDetailsActivity.this,SetOutSignActivity.class);
                    startActivity(intent);
                    // finish removes the details screen from the back stack, so going back from
                    // the re-sign screen does not return here.
                    finish();
                }
            });
        }
    }

    private void initView() {
        tvAmount = (TextView) findViewById(R.id.tv_cash_deposit_amount);
        tvTel = (TextView) findViewById(R.id.tv_customer_service_phone);
        tvStatus = (TextView) findViewById(R.id.tv_sign_status);
        tvContent = (TextView) findViewById(R.id.sign_status_description);
        btn_reSign = (Button) findViewById(R.id.btn_reSign);
    }

    private void setView(String signStatus) {
        tvStatus.setText(signStatus);
        tvTel.setText("客服电话:"+intent.getStringExtra("service_tel"));
        // Concatenating with an empty string turns a missing extra into the text "null" instead of
        // passing null to setText.
        tvAmount.setText(""+intent.getStringExtra("contract_amount"));
        // Any status other than these two literals leaves the description and the button as the
        // layout defines them.
        switch (signStatus){
            case "签约中":
                tvContent.setText("加紧审核中,请耐心等待!");
                btn_reSign.setVisibility(View.GONE);
                break;
            case "签约失败":
                tvContent.setText(""+intent.getStringExtra("sign_error_desc"));
                btn_reSign.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
