/*
 * Base screen for the app. onCreate registers the activity with ActivityStack and EventBus and
 * inflates activity_base. The overridden setContentView then puts each subclass layout into its
 * content area, under the status-bar spacer and the title bar. Subclasses also get title-bar
 * setters, a lazily created loading dialog, camera and gallery picking, file download and a share
 * board. The camera target Uri survives recreation through the saved-instance bundle under
 * "fileUri". onDestroy reverses the registrations and hides any loading dialog.
 */
package com.welvalix.work;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.welvalix.work.common.ImageConstants;
import com.welvalix.work.common.LoadingHandler;
import com.welvalix.work.model.ShareMsg;
import com.welvalix.work.utils.ToastUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Every screen sits in activity_base: a status-bar spacer, a title bar and the screen's own
 * layout below them.
 */
public class BaseActivity extends AppCompatActivity {

    /** An account request is running. */
    protected boolean isLogining;
    /** A PopupWindowUtils popup is open. */
    public boolean isShow;

    /**
     * Receives each subclass layout. It is null until onCreate has found it, so setContentView
     * must not run before super.onCreate.
     */
    private ViewGroup baseContent;
    private View statusView, titleBar, backView;
    private TextView titleView, rightView, rightImg, rightImg2, rightImg3;
    private LoadingHandler loadingHandler;
    /**
     * Target of the last camera capture. It is saved and restored under "fileUri" so the result
     * can still be read if the activity is recreated while the camera app is in front.
     */
    private Uri fileUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target before anything else, so getFileUri after recreation names
        // the same file the camera wrote.
        if (savedInstanceState != null)
            fileUri = savedInstanceState.getParcelable("fileUri");
        ActivityStack.getInstance().add(this);
        // The isRegistered check keeps the same subscriber from being registered twice, which
        // EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // Lets content draw under the status bar on KitKat and later; the spacer view then takes
        // the bar's height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Calls the superclass method directly because this class's own setContentView writes into
        // baseContent, which is not found until after this line.
        super.setContentView(R.layout.activity_base);
        baseContent = findViewById(R.id.base_content);
        statusView = findViewById(R.id.status_view);
        titleBar = findViewById(R.id.base_title_bar);
        backView = findViewById(R.id.img_left);
        titleView = findViewById(R.id.base_title);
        rightView = findViewById(R.id.base_right);
        rightImg = findViewById(R.id.base_right_img);
        rightImg2 = findViewById(R.id.base_right_img2);
        rightImg3 = findViewById(R.id.base_right_img3);
        // Looks up the platform status_bar_height dimension by name. The id is 0 when it is
        // absent, and the spacer then keeps its layout height.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            statusView.getLayoutParams().height = getResources().getDimensionPixelSize(id);
        // Back arrow simply finishes the screen.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // xUtils reads @ContentView and calls the overridden setContentView, putting the layout
        // into baseContent, then fills @ViewInject fields and binds @Event methods. It must run
        // last, once baseContent is known.
        x.view().inject(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("fileUri", fileUri);
    }

    @Override
    protected void onDestroy() {
        // Hides the dialog first, while the window still exists, then drops the EventBus and
        // ActivityStack registrations.
        hideLoading();
        EventBus.getDefault().unregister(this);
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Clears earlier content so that repeated calls replace the layout instead of stacking it;
        // attachToRoot true adds the inflated views with baseContent's layout params.
        baseContent.removeAllViews();
        getLayoutInflater().inflate(layoutResID, baseContent, true);
    }

    @Override
    public void setContentView(View view) {
        baseContent.removeAllViews();
        // A view passed in directly fills the whole content area.
        baseContent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Broadcasts posted on EventBus; subclasses override it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Intent event) {
    }

    public BaseActivity getActivity() {
        return this;
    }

    public void setAppTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleVisible(int visibility) {
        titleBar.setVisibility(visibility);
    }

    public void setStatusGone(int visibility) {
        statusView.setVisibility(visibility);
    }

    public void setBackVisible(int visibility) {
        backView.setVisibility(visibility);
    }

    public void setRightVisible(int visibility) {
        rightView.setVisibility(visibility);
    }

    /**
     * Same as setRightText.
     */
    public void setRightBtton(String text, View.OnClickListener listener) {
        setRightText(text, listener);
    }

    public void setRightText(String text, View.OnClickListener listener) {
        rightView.setText(text);
        showRight(rightView, listener);
    }

    public void setRightImg(View.OnClickListener listener) {
        showRight(rightImg, listener);
    }

    public void setRightImg2(View.OnClickListener listener) {
        showRight(rightImg2, listener);
    }

    public void setRightImg3(View.OnClickListener listener) {
        showRight(rightImg3, listener);
    }

    /**
     * Each right-side setter both attaches the listener and makes the view visible, so one call is
     * enough to show it.
     */
    private void showRight(View view, View.OnClickListener listener) {
        view.setOnClickListener(listener);
        view.setVisibility(View.VISIBLE);
    }

    /** A click anywhere on the row containerId focuses its EditText. */
    public void outRequestFocus(int containerId, int editTextId) {
        // Both ids are looked up among this activity's views, so call this only after the content
        // layout is in place.
        final EditText editText = findViewById(editTextId);
        findViewById(containerId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.requestFocus();
                // Puts the cursor after the existing text before the soft keyboard opens.
                editText.setSelection(editText.length());
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
            }
        });
    }

    public void showLoading() {
        getLoadingHandler().showLoading();
    }

    public void showLoading(String msg) {
        getLoadingHandler().showLoading(msg);
    }

    public void hideLoading() {
        // Does nothing if showLoading was never called, so onDestroy can always call it.
        if (loadingHandler != null)
            loadingHandler.hideLoading();
    }

    private LoadingHandler getLoadingHandler() {
        // The handler is created on first use and then reused for every show and hide.
        if (loadingHandler == null)
            loadingHandler = new LoadingHandler(this);
        return loadingHandler;
    }

    /** Camera into getFileUri(); the result comes back with requestCode 0. */
    public void takePhoto() {
        // Each call makes a new file name, so a later capture never overwrites an earlier one.
        fileUri = newFileUri(this);
        try {
            // Any failure to start, such as no app handling the intent, ends in a toast instead of
            // a crash.
            startActivityForResult(cameraIntent(fileUri), 0);
        } catch (Exception e) {
            ToastUtil.showToast("无法打开相机");
        }
    }

    /** A picture from the gallery; the result comes back with requestCode 1. */
    public void pickCamera() {
        try {
            startActivityForResult(galleryIntent(), 1);
        } catch (Exception e) {
            ToastUtil.showToast("无法打开相册");
        }
    }

    /** The camera app's intent: the picture goes into output. */
    static Intent cameraIntent(Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full picture to that Uri, so the result handler
        // reads getFileUri() rather than the returned intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        return intent;
    }

    /** The gallery's intent: a picture to pick. */
    static Intent galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Limits the pick to images of any format.
        intent.setType("image/*");
        return intent;
    }

    /** The file of the last takePhoto(). */
    public Uri getFileUri() {
        // Never returns null; if no capture was started it creates a new Uri for a file no camera
        // has written.
        if (fileUri == null)
            fileUri = newFileUri(this);
        return fileUri;
    }

    static Uri newFileUri(Context context) {
        // Falls back to internal cache when external storage is unavailable and
        // getExternalCacheDir returns null.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        // The name is "photo_" plus the current milliseconds, so two calls in the same millisecond
        // share one file.
        return Uri.fromFile(new File(dir, "photo_" + System.currentTimeMillis() + ".jpg"));
    }

    /** Downloads url into a new file and opens it. */
    public void downloadFile(String url) {
        File file = ImageConstants.getDownLoadFile(this);
        // Uses a timestamped file in internal cache when ImageConstants offers no target.
        if (file == null)
            file = new File(getCacheDir(), "download_" + System.currentTimeMillis());
        RequestParams params = new RequestParams(url);
        // xUtils writes the response body to this path and passes the resulting File to onSuccess.
        params.setSaveFilePath(file.getPath());
        // The dialog is hidden in onFinished, which follows success, error or cancellation.
        showLoading("正在下载…");
        x.http().get(params, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File file) {
                ToastUtil.showToast("已保存到" + file.getPath());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the downloaded file as an image whatever its actual content.
                intent.setDataAndType(Uri.fromFile(file), "image/*");
                try {
                    // If no app can show it, the exception is dropped; the saved-path toast has
                    // already appeared.
                    startActivity(intent);
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast("下载失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    /** Opens the share board with a web link. */
    public void share(ShareMsg msg) {
        UMWeb web = new UMWeb(msg.jumpUrl);
        web.setTitle(msg.title);
        web.setDescription(msg.content);
        // The share board offers only the two WEIXIN targets, with the message shown as a titled
        // web link.
        new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE).withMedia(web).open();
    }
}
