/*
 * Gives fragments the same loading dialog and picture helpers as BaseActivity, reusing its static
 * intent and file-name builders. The camera target Uri is kept across recreation under "fileUri"
 * in the fragment's saved state. Because startActivityForResult is called on the fragment itself,
 * result codes 0 and 1 reach the fragment.
 */
package com.welvalix.work;

import android.net.Uri;
import android.os.Bundle;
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
        // Created on first show, using the fragment-based LoadingHandler constructor.
        if (loadingHandler == null)
            loadingHandler = new LoadingHandler(this);
        loadingHandler.showLoading();
    }

    public void hideLoading() {
        // Does nothing if no dialog was ever shown.
        if (loadingHandler != null)
            loadingHandler.hideLoading();
    }

    public void takePhoto() {
        // Needs getActivity() to be non-null, so call it only while the fragment is attached.
        fileUri = BaseActivity.newFileUri(getActivity());
        try {
            startActivityForResult(BaseActivity.cameraIntent(fileUri), 0);
        } catch (Exception e) {
            ToastUtil.showToast("无法打开相机");
        }
    }

    public void pickCamera() {
        try {
            startActivityForResult(BaseActivity.galleryIntent(), 1);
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
