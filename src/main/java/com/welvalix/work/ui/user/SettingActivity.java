/*
 * Settings screen that shows the cached data size and the app version, and handles taps on five
 * rows. The password and help rows open other screens, and the update row starts a version check.
 * Clearing the cache and logging out each ask for confirmation first. Both confirmed actions touch
 * the "login.key" entry: clearing keeps it across the wipe, while logout removes it together with
 * "UserModel.key", opens LoginActivity, and closes MainActivity and this screen.
 */
package com.welvalix.work.ui.user;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welvalix.work.ActivityStack;
import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.MainActivity;
import com.welvalix.work.R;
import com.welvalix.work.common.DialogUtils;
import com.welvalix.work.ui.account.LoginActivity;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.CacheManager;
import com.welvalix.work.utils.JumpClass;
import com.welvalix.work.utils.SystemUtil;
import com.welvalix.work.utils.UpdateVersionUtils;

import java.util.HashMap;

import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_setting)
public class SettingActivity extends MPermissionsActivity {

    @ViewInject(R.id.tv_m)
    private TextView tv_m;

    @ViewInject(R.id.tv_version)
    private TextView tv_version;


    HashMap<String, String> parameter = new HashMap<String,
            String>();

    RequestParams requestParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAppTitle("设置");
        // The size is read once on creation; after that it changes only when a clear is confirmed.
        tv_m.setText(CacheManager.getInstance().cacheSize);
        tv_version.setText(SystemUtil.getAppVersionName());
    }




    /**
     * The five ids routed to onClick; any other id falls to the default branch and does nothing.
     */
    @Event(value = {
    R.id.tv_reSetPsd
    , R.id.tv_help
    ,R.id.tv_update
    ,R.id.tv_logout
    ,R.id.tv_clear
    })
    private void onClick(View view) {

        switch (view.getId()) {
            case R.id.tv_reSetPsd:// 密码重置。
                JumpClass.page(this,ResetPsdActivity.class);
                break;
            case R.id.tv_help://帮助反馈
                JumpClass.page(this,HelpActivity.class);
                break;
            case R.id.tv_clear:
                // Only the right button acts; cancelling or the left button leaves the cache
                // untouched.
                DialogUtils.showMessageDialog(this, "您确定要清理缓存？", new DialogUtils.MessageDialogListener() {
                    @Override
                    public void onCancel(DialogInterface dialog, boolean isbtn) {
                    }

                    @Override
                    public void onClickLeft(View view) {

                    }

                    @Override
                    public void onClickRight(View view) {
                        // 清理缓存时保留登录账号
                        String savedTel = ACache.get(getActivity()).getAsString("login.key");
                        CacheManager.getInstance().clearAppCache();
                        ACache.get(getActivity()).put("login.key", savedTel);
                        // The label is set to a fixed "0KB" rather than being read again from
                        // CacheManager.
                        tv_m.setText("0KB");
                    }
                });
                break;
            case R.id.tv_update://检查更新
                UpdateVersionUtils.getInstance(this).checkVersion(true);
                break;
            case R.id.tv_logout://【退出登录】按钮
                // Logout also waits for the right button of a confirmation dialog.
                DialogUtils.showMessageDialog(this, "您确定要退出登录？", new DialogUtils.MessageDialogListener() {
                    @Override
                    public void onCancel(DialogInterface dialog, boolean isbtn) {

                    }

                    @Override
                    public void onClickLeft(View view) {

                    }

                    @Override
                    public void onClickRight(View view) {
                        // Both cached entries are removed before leaving, so the login name and
                        // user model are gone once LoginActivity opens.
                        ACache.get(getActivity()).remove("login.key");
                        ACache.get(getActivity()).remove("UserModel.key");
                        JumpClass.page(getActivity(), LoginActivity.class);
                        // MainActivity is finished by class name through ActivityStack, and
                        // finish() then closes this screen, which leaves LoginActivity on top.
                        ActivityStack.getInstance().finish(MainActivity.class.getName());
                        finish();
                    }
                });
                break;
            default:
                break;
        }
    }


}
