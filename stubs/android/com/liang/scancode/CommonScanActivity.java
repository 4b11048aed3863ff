/*
 * Stand-in for the barcode scanner screen com.liang.scancode.CommonScanActivity (a camera
 * library, not served here). There is no camera: the user types the code it would scan, and
 * it comes back as the result Intent's action, as the scanner returns it.
 */
package com.liang.scancode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CommonScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText code = new EditText(this);
        code.setHint("输入条码");
        code.setSingleLine(true);
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = code.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    setResult(RESULT_OK, new Intent(text));
                    finish();
                }
            }
        });
        layout.addView(code);
        layout.addView(ok);
        setContentView(layout);
    }
}
