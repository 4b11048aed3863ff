/*
 * Collects order photos into five groups, with picType 1, 2, 3, 4 and 9, each shown in its own
 * grid and ending in an "add" placeholder tile while the group holds fewer than PIC_SIZE entries.
 * For a first acceptance the groups start empty; otherwise the previously submitted pictures are
 * fetched from the server and sorted into the groups by picType. Tapping a placeholder records
 * which group is active in curList/curAdapter and opens HandinPicActivity; the chosen paths come
 * back through an EventBus event that appends them to that group. Submitting splits entries into
 * those already holding a server fileId and local files. The local files are uploaded
 * concurrently, with the static picNum counting outstanding uploads. When picNum reaches zero,
 * submit(false) posts the fileId entries as JSON and finishes the activity.
 */
package com.welvalix.work.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.R;
import com.welvalix.work.common.BitmapUtils;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.OrderAccept;
import com.welvalix.work.model.OrderPicSubmit;
import com.welvalix.work.model.PicResp;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.ScreenUtils;
import com.welvalix.work.utils.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_accept)
public class AcceptNewActivity extends MPermissionsActivity {
    @ViewInject(R.id.gv_before)
    private GridView gv_before;
    @ViewInject(R.id.gv_do)
    private GridView gv_do;
    @ViewInject(R.id.gv_after)
    private GridView gv_after;
    @ViewInject(R.id.gv_accept)
    private GridView gv_accept;
    /**
     * The fifth grid, holding picType 9 entries, is bound to the view id myListView.
     */
    @ViewInject(R.id.myListView)
    private GridView gv_other;

    /**
     * Each adapter wraps the list of the same name below by reference, so mutating a list and then
     * calling notifyDataSetChanged on its adapter redraws that grid.
     */
    PicAdapter adapterBefor;
    PicAdapter adapterDo;
    PicAdapter adapterAfer;
    PicAdapter adapterAccept;
    PicAdapter otherAdatper;
    List<OrderAccept> listBefor = new ArrayList<>();
    List<OrderAccept> listDo = new ArrayList<>();
    List<OrderAccept> listAfter = new ArrayList<>();
    List<OrderAccept> listAccept = new ArrayList<>();
    List<OrderAccept> otherAccept = new ArrayList<>();
    /**
     * Caps a group's size with the placeholder included: addLast adds no placeholder once a list
     * holds 9 entries, and the add-tile click computes the remaining slots as 9 minus the real
     * photos.
     */
    public static final int PIC_SIZE = 9;
    int type = 0;//0首次验收，其它为重复验收
    int tab = 1;
    public static final int TYPE_FIRST = 0;
    public static final int TYPE_DUP = 2;
    String orderId;
    ImageLoader imageLoader;
    RequestParams requestParams;
    /**
     * Static, so it is one counter for every instance; upImage2 resets and counts it up, and each
     * successful upLoad2 response counts it down.
     */
    public static int picNum = 0;//剩余待上传的图片数
    HashMap<String, String> parameter;
    private String tel;
    /**
     * Rebuilt by every submit call: it is cleared, then filled with the entries that have a local
     * path but no fileId yet.
     */
    ArrayList<OrderAccept> needLoad = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tel = ACache.get(getActivity()).getAsString("login.key");
        Bundle bundle = getIntent().getBundleExtra("bundle");
        type = bundle.getInt("type", 0);
        orderId = bundle.getString("orderId");
        tab = bundle.getInt("tab");
        setAppTitle("图片上传");
        initAdapter();
        imageLoader = ImageLoader.getInstance();
        // On a first acceptance each group gets only its add tile, using the same picType values
        // (1, 2, 3, 4, 9) that getAcceptPic sorts by; otherwise the tiles are appended by
        // addAllLast once the server response has filled the lists.
        if (type == TYPE_FIRST) {
            addLast(listAccept, 4);
            addLast(listAfter, 3);
            addLast(listBefor, 1);
            addLast(listDo, 2);
            addLast(otherAccept, 9);
            adapterBefor.notifyDataSetChanged();
            adapterDo.notifyDataSetChanged();
            adapterAfer.notifyDataSetChanged();
            adapterAccept.notifyDataSetChanged();
            otherAdatper.notifyDataSetChanged();
        } else {
            getAcceptPic();
        }
    }

    private void initAdapter() {
        adapterBefor = new PicAdapter(listBefor);
        adapterDo = new PicAdapter(listDo);
        adapterAfer = new PicAdapter(listAfter);
        adapterAccept = new PicAdapter(listAccept);
        otherAdatper = new PicAdapter(otherAccept);

        gv_before.setAdapter(adapterBefor);
        gv_do.setAdapter(adapterDo);
        gv_after.setAdapter(adapterAfer);
        gv_accept.setAdapter(adapterAccept);
        gv_other.setAdapter(otherAdatper);
    }

    /**
     * 添加完数据之后计算加号位置、
     */
    public void addAllLast() {
            addLast(listAccept, 4);
            addLast(listAfter, 3);
            addLast(listBefor, 1);
            addLast(listDo, 2);
            addLast(otherAccept, 9);
            adapterBefor.notifyDataSetChanged();
            adapterDo.notifyDataSetChanged();
            adapterAfer.notifyDataSetChanged();
            adapterAccept.notifyDataSetChanged();
            otherAdatper.notifyDataSetChanged();

    }


    /**
     * Builds every tile from scratch in getView without reusing convertView; getItem returns null
     * and getItemId returns 0, so only getCount and getView carry data.
     */
    class PicAdapter extends BaseAdapter {
        List<OrderAccept> picInfos;

        public PicAdapter(List picInfos) {
            this.picInfos = picInfos;
        }

        @Override
        public int getCount() {
            return picInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            RelativeLayout rl = new RelativeLayout(getActivity());
            final ImageView imageView = new ImageView(getActivity());
            // Three square tiles per row minus a margin: for example, a 1080 px wide screen with
            // dipToPixel(10) returning 30 gives 1080 / 3 - 30 = 330 px per side.
            final int wh = ScreenUtils.getScreenWidth(getActivity()) / 3 - ScreenUtils.dipToPixel(10);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(wh, wh));
            final TextView iv_delete = new TextView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The delete label spans the tile's width, is 30 dp high and is centred vertically
            // over the image.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dipToPixel(30));
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            iv_delete.setText("删除");
            iv_delete.setTextColor(0xffffffff);
            iv_delete.setBackgroundColor(0xcc161616);
            iv_delete.setGravity(Gravity.CENTER);
            rl.addView(imageView);
            rl.addView(iv_delete, lp);
            final TextView tv = new TextView(getActivity());
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            tv.setText("不合格");
            tv.setPadding(6, 3, 3, 6);
            tv.setTextSize(13);
            tv.setTextColor(0xff333333);
            tv.setBackgroundResource(R.drawable.shape_rec_order_detail);
            rl.addView(tv, lp1);
            final OrderAccept bean = picInfos.get(position);
            // Every entry must carry a non-null status, since equals is called on it; status "2"
            // marks a rejected photo and shows the top-left badge.
            if (bean.status.equals("2")) {
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.INVISIBLE);
            }
            // An ossUrl of "add" marks the placeholder. Its click stores this group's list,
            // position and adapter so that onMessageEvent knows where the picked images belong.
            if ("add".equals(bean.ossUrl)) {
                iv_delete.setVisibility(View.GONE);
                imageView.setImageResource(R.mipmap.icon_order_add);
                imageView.setTag(position);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        curList = picInfos;
                        curPos = (int) imageView.getTag();
                        curAdapter = PicAdapter.this;
                        int size;
                        // Counts only the real photos. For example, 4 photos plus the add tile
                        // give size 4 and max 5, while 9 photos with no add tile give max 0 and
                        // the limit toast.
                        if ("add".equals(curList.get(curList.size() - 1).ossUrl)) {
                            size = curList.size() - 1;
                        } else {
                            size = curList.size();
                        }
                        int max = PIC_SIZE - size;
                        if (max < 1) {
                            ToastUtil.showToast("最多只能选择9张图片，请您删掉图片后再添加~");
                        }
                        HandinPicActivity.enterIn(getActivity(), max);
                    }
                });
            } else {
                // Photos that carry an orderId came from the server; their delete label is hidden
                // unless they are rejected (status "2"). Locally added photos can always be
                // removed.
                iv_delete.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(bean.orderId) && !bean.status.equals("2")) {
                    iv_delete.setVisibility(View.GONE);
                }
                // ossUrl is either a server URL or a local file path, and Glide loads both; the
                // loading icon doubles as the error image.
                Glide.with(getActivity()).load(bean.ossUrl)
                        .placeholder(R.mipmap.icon_loading)
                        .error(R.mipmap.icon_loading).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
            }
            // Removing an entry from a full group (9 photos, no add tile) leaves 8, so addLast
            // puts the add tile back; deletePhoto contacts the server only when delFileId is
            // non-empty.
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    picInfos.remove(bean);
                    addLast(picInfos, bean.picType);
                    PicAdapter.this.notifyDataSetChanged();
                    deletePhoto(bean.delFileId);
                }
            });
            return rl;
        }
    }

    /**
     * The list must be non-null. A placeholder is appended only when the list has fewer than 9
     * entries and does not already end with one, so 8 photos become 8 plus add, while 9 photos
     * stay unchanged.
     */
    private void addLast(List<OrderAccept> list, int picType) {
        if (list.isEmpty() || list.size() < PIC_SIZE) {
            if (list.size() <= 0 || !"add".equals(list.get(list.size() - 1).ossUrl)) {
                OrderAccept bean = new OrderAccept();
                bean.ossUrl = "add";
                bean.picType = picType;
                bean.status = "1";//审核状态，2为不合格
                list.add(bean);
            }
        }
    }

    /**
     * 获得重复验收的图片集合
     */
    public void getAcceptPic() {
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("orderId", orderId);
        requestParams = new RequestParams(RequesterUtil.httpUrl + "order/echoApplyPics.do");
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel));
        requestParams.setMultipart(true);
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        // Paired with hideLoading in onFinished, which runs after either success or error.
        getActivity().showLoading();
        EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {
            @Override
            public void onRetry() {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                getActivity().hideLoading();
            }

            @Override
            public void encrySuccess(String responseString) {
                OrderAccept resp = new Gson().fromJson(responseString, OrderAccept.class);
                if (resp != null && resp.data != null) {
                    for (OrderAccept bean : resp.data) {
                        if (1 == bean.picType) {
                            listBefor.add(bean);
                        } else if (2 == bean.picType) {
                            listDo.add(bean);
                        } else if (3 == bean.picType) {
                            listAfter.add(bean);
                        } else if (4 == bean.picType) {
                            listAccept.add(bean);
                        } else if (9 == bean.picType) {//其它图片
                            otherAccept.add(bean);
                        }
                    }
                }
                addAllLast();
            }
        };
        x.http().post(requestParams, commonCallBack);
    }

    /**
     * The submit button uploads local files first; the btn_back case does nothing here.
     */
    @Event({R.id.button, R.id.btn_back})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.button:
                submit(true);
                break;
            case R.id.btn_back:
                break;

        }
    }

    /**
     * Runs on the calling thread to count and schedule the uploads. picNum is reset, then
     * incremented once for each entry whose ossUrl is a non-empty local path, not "add",
     * containing no "http", and whose file exists. Each such entry is handed to upLoad2 on a
     * cached pool thread.
     */
    private void upImage2(final ArrayList<OrderAccept> needLoad) {
        final ExecutorService exec = Executors.newCachedThreadPool();
        showLoading("图片正在上传中~");
        if (needLoad != null && !needLoad.isEmpty()) {
            picNum = 0;
            for (int i = needLoad.size() - 1; i > -1; i--) {
                final OrderAccept pic = needLoad.get(i);
                final int index = i;
                // submit only excludes URLs containing "http:", so an "https" address without a
                // fileId can reach this list; it is skipped here by the broader "http" check and
                // never uploaded.
                if (!(pic.ossUrl.isEmpty()) && !pic.ossUrl.contains("http") && !pic.ossUrl.equals("add")) {
                    final File file = new File(pic.ossUrl);
                    if (file.exists()) {
                        Log.i("uploader", "不可用图片---->" + pic.ossUrl);
                        picNum++;
                        exec.execute(new Runnable() {
                            @Override
                            public void run() {
                                upLoad2(file, pic, index);
                            }
                        });
                    }
                }
            }
            // When no file qualified, nothing will count picNum down, so the final submission is
            // started directly.
            if (picNum == 0) {
                hideLoading();
                submit(false);
            }
        } else {
            hideLoading();
            ToastUtil.showToast("您尚未添加图片");
        }

    }

    /**
     * Files over 5 * 1024 * 1024 = 5,242,880 bytes go through compressImageUpload, whose path is
     * used only if it is non-empty; otherwise the original file is sent as the multipart "pic"
     * part.
     */
    public void upLoad2(File file, final OrderAccept pic, final int index) {
        if (file.length() > 5 * 1024 * 1024) {
            String compressImageUpload = BitmapUtils.compressImageUpload(file.getAbsolutePath());
            if (!TextUtils.isEmpty(compressImageUpload)) {
                file = new File(compressImageUpload);
            }
        }
        RequestParams requestParams = new RequestParams(RequesterUtil.httpUrl + "common/picUploadToOrder.do");
        requestParams.addBodyParameter("pic", file);
        requestParams.setMultipart(true);
        x.http().post(requestParams, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                Log.i("String responseString---->", responseString.toString());
                PicResp picResp = new Gson().fromJson(responseString, PicResp.class);
                // A successful response swaps the local path for the returned URL and sets fileId,
                // which moves the entry into submitList on the next submit pass. A response
                // without data leaves picNum unchanged.
                if (picResp != null && picResp.data != null) {
                    picNum--;
                    Log.i("picNum=========", picNum + "");
                    pic.ossUrl = picResp.data.pic_url;
                    pic.fileId = picResp.data.file_id;
                }
                // The last outstanding upload triggers the final submission on the UI thread, and
                // that submission rebuilds both lists from the updated entries.
                if (picNum == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            submit(false);
                        }
                    });

                }

            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {


                // Entries whose upload failed keep an empty fileId, so pressing submit again
                // re-collects and uploads them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ToastUtil.showToast("上传失败,请重试");
                    }
                });

                Log.d("uploader", "ex---->" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ToastUtil.showToast("上传已取消");
                    }
                });

            }

            @Override
            public void onFinished() {
                // Only hides the loading view once the count has reached zero; earlier completions
                // leave it showing.
                if (picNum == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("最后一次========", index + "");
                            hideLoading();
                        }
                    });

                }

            }
        });
    }

    /**
     * Sequential variant: the loop walks backwards and pushes onto stackPath, so popping yields
     * the entries in list order. If no existing local file is found, it submits directly.
     */
    private void upImage(ArrayList<OrderAccept> needLoad) {
        stackPath.clear();
        if (needLoad != null && !needLoad.isEmpty()) {
            for (int i = needLoad.size() - 1; i > -1; i--) {
                OrderAccept pic = needLoad.get(i);
                if (!(pic.ossUrl.isEmpty()) && !pic.ossUrl.contains("http") && !pic.ossUrl.equals("add")) {
                    File file = new File(pic.ossUrl);
                    if (!file.exists()) {
                        Log.d("uploader", "不可用图片---->" + pic.ossUrl);
                    } else {
                        stackPath.push(pic);
                    }
                }
            }
            if (stackPath.isEmpty()) {//都是网络图片
                submit(false);
            } else {
                upImagenext(stackPath);
            }
        } else {
            submit(false);
        }

    }

    Stack<OrderAccept> stackPath = new Stack<>();

    /**
     * The stack must be non-empty, since Stack.pop throws on an empty stack; entries whose path
     * contains "http" are popped without being uploaded.
     */
    private void upImagenext(Stack<OrderAccept> stack) {
        OrderAccept newPath = stack.pop();
        if (newPath != null && !newPath.ossUrl.contains("http")) {
            File file = new File(newPath.ossUrl);
            upLoad(file, newPath, stack);
        }

    }

    /**
     * Marks a request in flight. upLoad sends nothing while it is true, and it is reset in onError
     * and onFinished.
     */
    private boolean isUpload = false;

    /**
     * Compresses oversized files the same way as upLoad2. On success it records the URL and
     * fileId, then either uploads the next stacked entry or, once stackPath is empty, submits.
     */
    public void upLoad(File file, final OrderAccept pic, final Stack<OrderAccept> needLoad) {
        if (file.length() > 5 * 1024 * 1024) {
            String compressImageUpload = BitmapUtils.compressImageUpload(file.getAbsolutePath());
            if (!TextUtils.isEmpty(compressImageUpload)) {
                file = new File(compressImageUpload);
            }
        }
        requestParams = new RequestParams(RequesterUtil.httpUrl + "common/picUploadToOrder.do");
        requestParams.addBodyParameter("pic", file);
        requestParams.setMultipart(true);
        if (!isUpload) {
            isUpload = true;
            showLoading("图片正在上传中~");
            x.http().post(requestParams, new EncryCommonCallBack() {
                @Override
                public void encrySuccess(String responseString) {
                    PicResp picResp = new Gson().fromJson(responseString, PicResp.class);
                    if (picResp != null && picResp.data != null) {
                        pic.ossUrl = picResp.data.pic_url;
                        pic.fileId = picResp.data.file_id;
                    }
                    if (stackPath.isEmpty()) {
                        hideLoading();
                        submit(false);
                    } else {
                        upImagenext(needLoad);
                    }
                }

                @Override
                public void onRetry() {

                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    isUpload = false;
                    upImagenext(needLoad);
                    Log.d("uploader", "ex---->" + ex.toString());
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    isUpload = false;
                }
            });
        }
    }

    /**
     * 提交所有图片
     *
     * @param loadPic 是否先上传本地图片
     */
    public void submit(boolean loadPic) {
        ArrayList<OrderAccept> submitList = new ArrayList<>();
        needLoad.clear();

        for (int j = 0; j < otherAccept.size(); j++) {
            OrderAccept bea = otherAccept.get(j);
            bea.fileName = "新增验收" + j + ".png";
            if (!TextUtils.isEmpty(bea.fileId)) {
                submitList.add(bea);
            } else if (!TextUtils.isEmpty(bea.ossUrl) && !"add".equals(bea.ossUrl) && !(bea.ossUrl.contains("http:"))) {
                needLoad.add(bea);
            }
        }
        for (int i = 0; i < listBefor.size(); i++) {
            OrderAccept befor = listBefor.get(i);
            if (!TextUtils.isEmpty(befor.fileId)) {
                // The index is the position in the whole list, so [server photo, local photo, add]
                // names the first entry with index 0 now, and the second with index 1 after it has
                // been uploaded and submit runs again.
                befor.fileName = "施工前" + i + ".png";
                submitList.add(befor);
            } else if (!TextUtils.isEmpty(befor.ossUrl) && !"add".equals(befor.ossUrl) && !(befor.ossUrl.contains("http:"))) {
                needLoad.add(befor);
            }
        }
        for (int i = 0; i < listAfter.size(); i++) {
            OrderAccept after = listAfter.get(i);
            if (!TextUtils.isEmpty(after.fileId)) {
                after.fileName = "施工完成" + i + ".png";
                submitList.add(after);
            } else if (!TextUtils.isEmpty(after.ossUrl) && !"add".equals(after.ossUrl) && !(after.ossUrl.contains("http:"))) {
                needLoad.add(after);
            }
        }
        for (int i = 0; i < listDo.size(); i++) {
            OrderAccept doing = listDo.get(i);
            if (!TextUtils.isEmpty(doing.fileId)) {
                doing.fileName = "施工中" + i + ".png";
                submitList.add(doing);
            } else if (!TextUtils.isEmpty(doing.ossUrl) && !"add".equals(doing.ossUrl) && !(doing.ossUrl.contains("http:"))) {
                needLoad.add(doing);
            }
        }
        for (int i = 0; i < listAccept.size(); i++) {
            OrderAccept form = listAccept.get(i);
            if (!TextUtils.isEmpty(form.fileId)) {
                form.fileName = "验收单" + i + ".png";
                submitList.add(form);
            } else if (!TextUtils.isEmpty(form.ossUrl) && !"add".equals(form.ossUrl) && !(form.ossUrl.contains("http:"))) {
                needLoad.add(form);
            }
        }
        // With loadPic set, the uploads run first and upImage2/upLoad2 call submit(false) when
        // they are done.
        if (loadPic) {
            upImage2(needLoad);
        } else {

            ArrayList<OrderPicSubmit> list = new ArrayList<>();
            for (int i = 0; i < submitList.size(); i++) {
                OrderAccept pic = submitList.get(i);
                OrderPicSubmit submit = new OrderPicSubmit(pic.picType + "", pic.ossUrl, pic.fileId, pic.fileName, orderId, pic.remarks);
                list.add(submit);
            }
            // With nothing that has a fileId, the activity just finishes without a request.
            if (list.isEmpty()) {
                finish();
            } else {
                String s = new Gson().toJson(list);

                HashMap<String, String> parameter = new HashMap<>();
                parameter.put("orderId", orderId);
                if (!TextUtils.isEmpty(s)) {
                    parameter.put("orderApplyEntitiesJson", s);
                }
                requestParams = new RequestParams(RequesterUtil.httpUrl + "order/addApplyCAAPic.do");
                requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel));
                requestParams.setMultipart(true);
                requestParams.addHeader("session_id", BaseApplication.SESSIONID);
                // isUpload stays true while the submission is in flight and is cleared in onError
                // and onFinished.
                isUpload = true;
                getActivity().showLoading();
                Log.i("applyCaaPic=========", requestParams.toString());
                EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {
                    @Override
                    public void onRetry() {

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        isUpload = false;
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        isUpload = false;
                        getActivity().hideLoading();
                    }

                    @Override
                    public void encrySuccess(String responseString) {
                        ToastUtil.showToast("图片提交成功~~");
                        Log.i("applyCaaPicresponseString=========", responseString.toString());
                        // Tells listeners to refresh the order before closing; onPause broadcasts
                        // the same action again as the activity leaves.
                        sendBroadcast(new Intent("com.baiyin.refreshOrder"));
                        finish();
                    }
                };
                x.http().post(requestParams, commonCallBack);
            }
        }
    }

    /**
     * Set by the add-tile click and read by onMessageEvent; curList is null until a placeholder
     * has been tapped.
     */
    int curPos;
    PicAdapter curAdapter;
    List<OrderAccept> curList;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ArrayList<String> urls) {
        OrderAccept last = curList.get(curList.size() - 1);//最后一个add
        if ("add".equals(last.ossUrl)) {//删除
            curList.remove(last);
        }
        for (String oosUrl : urls) {
            OrderAccept bean = new OrderAccept();
            bean.ossUrl = oosUrl;
            bean.picType = last.picType;
            bean.status = "1";
            curList.add(bean);
        }
        addLast(curList, last.picType);
        if (curAdapter != null) {
            curAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Does nothing for an empty fileId. Otherwise it posts the orderId and fileId, with the login
     * key read from ACache again, and ignores the response body beyond hiding the loading view.
     */
    public void deletePhoto(String fileId) {
        if (!TextUtils.isEmpty(fileId)) {
            RequestParams requestParams = new RequestParams(RequesterUtil.httpUrl + "order/deleteTheOrderBadApplyPic.do");
            parameter = new HashMap<>();
            parameter.put("orderId", orderId);
            parameter.put("fileId", fileId);
            requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, ACache.get(getActivity()).getAsString("login.key")));
            requestParams.setMultipart(true);
            requestParams.addHeader("session_id", BaseApplication.SESSIONID);
            getActivity().showLoading();
            EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {
                @Override
                public void onRetry() {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                    getActivity().hideLoading();
                }

                @Override
                public void encrySuccess(String responseString) {
                }
            };
            x.http().post(requestParams, commonCallBack);
        }

    }

    /**
     * Fires on every pause, including when the image picker opens, so listeners refresh each time
     * the activity loses the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        sendBroadcast(new Intent("com.baiyin.refreshOrder"));
    }

}
