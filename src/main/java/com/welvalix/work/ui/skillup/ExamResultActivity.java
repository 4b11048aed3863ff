/*
 * Shows the exam result that was passed as a serialized ExamResult under "result" in the launching
 * bundle. It sets a fail or success icon, the score with the "分" suffix, the result message and
 * the explanation text. The back control closes the screen.
 */
package com.welvalix.work.ui.skillup;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.R;
import com.welvalix.work.model.Exam;
import com.welvalix.work.model.ExamResult;
import com.welvalix.work.utils.Logger;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_reslut)
public class ExamResultActivity extends MPermissionsActivity {
    @ViewInject(R.id.iv)
    private ImageView iv;
    @ViewInject(R.id.tv_score)
    private TextView tv_score;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_tips)
    private TextView tv_tip;
    public static final ArrayList<Exam> datas = new ArrayList<>();
    ExamResult result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {
            Bundle bundle = getIntent().getBundleExtra("bundle");
            result = (ExamResult) bundle.getSerializable("result");
        }
        // A result code of 0 shows the failure icon, and any other value shows the success icon.
        if (result.examineResultCode == 0) {
            iv.setImageResource(R.mipmap.icon_login_fail);
        } else {
            iv.setImageResource(R.mipmap.icon_regist_suc);

        }
        tv_score.setText(result.score + "分");
        tv_name.setText(result.examineResultMsg + "");
        String msg = result.explain;
        // The pattern is a backslash followed by the letter r, not a carriage return, so only
        // those two-character sequences are removed from the explanation.
        msg = msg.replace("\\r", "");
        Logger.d("lucifer", "msg---->" + msg);
        tv_tip.setText(msg);
    }

    @Event(value = {R.id.img_left}, type = View.OnClickListener.class)
    private void onClick(View view) {
        finish();
    }
}
