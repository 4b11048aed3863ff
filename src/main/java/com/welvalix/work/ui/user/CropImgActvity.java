/*
 * Carries the activity_cropimg layout through xUtils' ContentView annotation and adds no code to
 * MPermissionsActivity.
 */
package com.welvalix.work.ui.user;

import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.R;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.activity_cropimg)
public class CropImgActvity extends MPermissionsActivity {
}
