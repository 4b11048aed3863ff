/*
 * Full-screen result page with two buttons. It shows either the layout's default content or, when
 * a "title" extra is present, a notice built from the title, content, drawable and flag extras.
 * The click handler chooses its action from btn_write's current text, so the label set in onCreate
 * decides where that button leads.
 */
package com.welvalix.work.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.welvalix.work.MainActivity;
import com.welvalix.work.R;
import com.welvalix.work.utils.JumpClass;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_registsucess)
public class RegistSucessActivity extends Activity {
    @ViewInject(R.id.btn_enter)
    private Button btn_enter;
    @ViewInject(R.id.btn_write)
    private Button btn_write;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_content)
    private TextView tv_content;
    @ViewInject(R.id.ll_content)
    private View ll_content;
    private String flag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and before any content is set, because requestWindowFeature
        // must be called before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        // This class extends Activity directly, so it injects its own views and sets its content
        // layout from @ContentView.
        x.view().inject(this);
        Intent intent = getIntent();
        flag = intent.getStringExtra("flag");
        String title = intent.getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            // A missing drawable extra gives 0, which clears the background.
            int drawable = intent.getIntExtra("drawable", 0);
            ll_content.setBackgroundResource(drawable);
            btn_enter.setVisibility(View.GONE);
            // The flag "regist" labels the button to open sign-up. Any other flag, including none,
            // makes it a dismiss button.
            if ("regist".equals(flag)) {
                btn_write.setText("去注册");
            } else {
                btn_write.setText("我知道了");
            }
            btn_write.setTextColor(Color.BLACK);
            String content = intent.getStringExtra("content");
            tv_content.setText(content);
            tv_title.setText(title);
        }
    }

    /**
     * Dispatches on the button text: the dismiss label finishes, the sign-up label opens
     * RegistActivity with type 0 (REGIST), and any other text opens CommonInfoActivity. btn_enter
     * opens MainActivity. Every path finishes this screen.
     */
    @Event({R.id.btn_write, R.id.btn_enter})
    private void textClean(View v) {
        switch (v.getId()) {
            case R.id.btn_write:
                String content = btn_write.getText().toString();
                if (content.equals("我知道了")) {
                    finish();
                } else if ("去注册".equals(btn_write.getText().toString())) {
                    Intent intent = new Intent(this, RegistActivity.class);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                    finish();
                } else {
                    JumpClass.page(this, CommonInfoActivity.class);
                    finish();
                }
                break;
            case R.id.btn_enter:
                JumpClass.page(this, MainActivity.class);
                finish();
                break;
        }
    }
}
