/*
 * Displays the amount and customer-service phone of a successful signing from the launching
 * intent, and opens the contract from a button. onCreate fills the views in initView before
 * checkContract attaches the click handler, because the handler needs the button that initView
 * finds. The "apply_no" extra is captured once at setup and forwarded to
 * ContractSearchLinkActivity on each click. This screen stays open afterwards.
 */
package com.welvalix.work.ui.cashDeposit;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.R;

public class SignSuccessActivity extends MPermissionsActivity {

    private TextView tvAmount;
    private TextView tvTel;
    private Intent intent;
    private Button btn_checkContract;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_sucess);
        intent=getIntent();
        setAppTitle("签约详情");
        initView();
        checkContract();
    }

    private void checkContract() {
        // A final local, so the anonymous listener forwards the value read at setup.
        final String apply_no=intent.getStringExtra("apply_no");
        Log.i("apply_no-------",intent.getStringExtra("apply_no"));
        btn_checkContract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("apply_no-------",intent.getStringExtra("apply_no"));
                // Inside onClick this new Intent shadows the activity's intent field, so the
                // forwarded apply_no comes from the captured local.
                Intent intent=new Intent(SignSuccessActivity.this,ContractSearchLinkActivity.class);
                intent.putExtra("apply_no",apply_no);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        tvAmount= (TextView) findViewById(R.id.tv_cash_deposit_amount);
        tvAmount.setText(""+intent.getStringExtra("contract_amount"));
        tvTel= (TextView) findViewById(R.id.tv_customer_service_phone1);
        tvTel.setText("客服电话: "+intent.getStringExtra("service_tel"));
        // In this layout the contract button uses the btn_reSign id.
        btn_checkContract= (Button) findViewById(R.id.btn_reSign);
    }

}
