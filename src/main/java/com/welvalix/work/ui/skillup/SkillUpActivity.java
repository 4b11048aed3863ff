/*
 * Entry screen for skill training with six buttons, one video list and one exam for each of three
 * skills. Each button passes the matching type constant under the "type" key in a bundle. The
 * target screens read that key from their "bundle" extra to pick the title and the skill code sent
 * to the server.
 */
package com.welvalix.work.ui.skillup;

import android.os.Bundle;
import android.view.View;

import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.R;
import com.welvalix.work.utils.JumpClass;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

/**
 * 技能升级
 */
@ContentView(R.layout.activity_skillup)
public class SkillUpActivity extends MPermissionsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppTitle("技能升级");
    }

    /**
     * The sp buttons open MovieListActivity and the ks buttons open ExamActivity. Buttons 1, 2 and
     * 3 send types 0, 1 and 2, so sp2 and ks2 both target the same skill.
     */
    @Event(value = {R.id.sp1, R.id.sp2, R.id.sp3, R.id.ks1, R.id.ks2, R.id.ks3}, type = View.OnClickListener.class)
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.sp1:
                Bundle bundle = new Bundle();
                bundle.putInt("type", MovieListActivity.TYPE_HUOJIA);
                JumpClass.page(this, MovieListActivity.class, bundle);
                break;
            case R.id.ks1:
                Bundle bundle1 = new Bundle();
                bundle1.putInt("type", ExamActivity.TYPE_HUOJIA);
                JumpClass.page(this, ExamActivity.class, bundle1);
                break;
            case R.id.sp2:
                Bundle bundle2 = new Bundle();
                bundle2.putInt("type", MovieListActivity.TYPE_SHOP);
                JumpClass.page(this, MovieListActivity.class, bundle2);
                break;
            case R.id.ks2:
                Bundle bundle3 = new Bundle();
                bundle3.putInt("type", ExamActivity.TYPE_SHOP);
                JumpClass.page(this, ExamActivity.class, bundle3);
                break;
            case R.id.sp3:
                Bundle bundle4 = new Bundle();
                bundle4.putInt("type", MovieListActivity.TYPE_ELE);
                JumpClass.page(this, MovieListActivity.class, bundle4);
                break;
            case R.id.ks3:
                Bundle bundle5 = new Bundle();
                bundle5.putInt("type", ExamActivity.TYPE_ELE);
                JumpClass.page(this, ExamActivity.class, bundle5);
                break;
            default:
                break;
        }
    }
}
