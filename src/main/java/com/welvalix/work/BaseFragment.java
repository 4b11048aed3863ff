package com.welvalix.work;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.welvalix.work.common.LoadingHandler;
import com.welvalix.work.utils.ToastUtil;

/**
 * Loading dialog and picture picking for fragments; results come to the fragment's
 * onActivityResult (0 = camera into getFileUri(), 1 = gallery).
 */
public class BaseFragment extends Fragment {

    private LoadingHandler loadingHandler;
    private Uri fileUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            fileUri = savedInstanceState.getParcelable("fileUri");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("fileUri", fileUri);
    }

    public void showLoading() {
        if (loadingHandler == null)
            loadingHandler = new LoadingHandler(this);
        loadingHandler.showLoading();
    }

    public void hideLoading() {
        if (loadingHandler != null)
            loadingHandler.hideLoading();
    }

    public void takePhoto() {
        fileUri = BaseActivity.newFileUri(getActivity());
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        try {
            startActivityForResult(intent, 0);
        } catch (Exception e) {
            ToastUtil.showToast("无法打开相机");
        }
    }

    public void pickCamera() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            ToastUtil.showToast("无法打开相册");
        }
    }

    public Uri getFileUri() {
        if (fileUri == null)
            fileUri = BaseActivity.newFileUri(getActivity());
        return fileUri;
    }
}
