/*
 * requestPermission narrows the list to the permissions not yet granted. It then either reports
 * success at once or asks the system for the rest. onRequestPermissionsResult checks the reply
 * against the stored code and either calls permissionSuccess or shows a dialog that links to this
 * app's settings page. Subclasses override permissionSuccess to continue. Only one request is
 * tracked at a time, since each call overwrites the stored code.
 */
package com.welvalix.work;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: requestPermission(...) ends in permissionSuccess(requestCode) once all are
 * granted; a denial shows which permissions are missing.
 */
public class MPermissionsActivity extends BaseActivity {

    /**
     * Keeps the full code for permissionSuccess, while replies are matched on its lower 16 bits.
     */
    private int requestCode;

    public void requestPermission(String[] permissions, int requestCode) {
        this.requestCode = requestCode;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Collects only the permissions still missing, so the system prompt lists nothing
            // already granted.
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        // An empty or fully granted list calls permissionSuccess synchronously, with no system
        // prompt.
        if (missing.isEmpty()) {
            permissionSuccess(requestCode);
        } else {
            // FragmentActivity accepts only the lower 16 bits; the full code is kept above.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode & 0xffff);
        }
    }

    @Override
    public void onRequestPermissionsResult(int code, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(code, permissions, grantResults);
        // Ignores replies for other codes and empty replies, which the system sends when the
        // request is cancelled. For example, code 0x12345 is sent and matched as 0x2345.
        if (code != (requestCode & 0xffff) || permissions.length == 0)
            return;
        StringBuilder denied = new StringBuilder();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching grant entry counts as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED)
                denied.append("\n").append(permissions[i].substring(permissions[i].lastIndexOf('.') + 1));
        }
        if (denied.length() == 0) {
            permissionSuccess(requestCode);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("缺少权限")
                    .setMessage("请在设置中打开以下权限：" + denied)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this app's details page in system settings, where the user can
                            // grant the permissions by hand.
                            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
                        }
                    })
                    .show();
        }
    }

    /** All permissions of requestPermission(..., requestCode) are granted. */
    public void permissionSuccess(int requestCode) {
    }
}
