package com.welvalix.work.ui.account;

import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.R;

import org.xutils.view.annotation.ContentView;

/**
 * 资质+技能认证
 */
@ContentView(R.layout.activity_skillinfo)
public class SkillInfoActivity extends MPermissionsActivity {
}
