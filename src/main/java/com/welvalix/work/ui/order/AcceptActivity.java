/*
 * Collects acceptance pictures for one order in four picture grids plus up to ten extra rows that
 * each pair text with their own pictures, uploads each picture as soon as it is picked, then
 * submits every uploaded picture to the server and routes the user onward. Every grid is a
 * PicAdapter over a shared list whose last entry is usually an "add" placeholder; tapping a
 * placeholder stores the target list, position, view and adapter in the cur fields, and
 * onActivityResult reads them back to show the picked image, append a fresh placeholder and
 * upload. A successful upload writes the server URL and file id into the item, and submit keeps
 * only items that have a file id. It requires at least one picture in the picType 3 and picType 4
 * lists, posts them as JSON, and then calls getSendBackMsg to broadcast a refresh and pick the
 * next screen.
 */
package com.welvalix.work.ui.order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.MainActivity;
import com.welvalix.work.R;
import com.welvalix.work.common.InfoDialogUtils;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.AcceptAddBean;
import com.welvalix.work.model.BadSendBack;
import com.welvalix.work.model.OrderAccept;
import com.welvalix.work.model.OrderPicSubmit;
import com.welvalix.work.model.PicResp;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.ImageUtils;
import com.welvalix.work.utils.JumpClass;
import com.welvalix.work.utils.ScreenUtils;
import com.welvalix.work.utils.ToastUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout comes from the xUtils ContentView annotation rather than a setContentView call in
 * this class.
 */
@ContentView(R.layout.activity_accept)
public class AcceptActivity extends MPermissionsActivity {

    /**
     * Caps each picture list, placeholder included: with 8 pictures plus a placeholder the list
     * holds 9, and once that placeholder is filled addLast adds no new one.
     */
    public static final int PIC_SIZE = 9;
    /**
     * Holds picType 1 items; listDo holds picType 2, listAfter picType 3 and listAccept picType 4,
     * matching the sorting in getAcceptPic and the picType values addLast gives their
     * placeholders.
     */
    List<OrderAccept> listBefor = new ArrayList<>();
    List<OrderAccept> listDo = new ArrayList<>();
    List<OrderAccept> listAfter = new ArrayList<>();
    List<OrderAccept> listAccept = new ArrayList<>();
    List<OrderAccept> otherAccept = new ArrayList<>();
    /**
     * Each adapter keeps a reference to one of the lists above, so changing a list and calling
     * notifyDataSetChanged is enough to redraw its grid.
     */
    PicAdapter adapterBefor, adapterAfer, adapterDo, adapterAccept;
    ListAdapter listAdapter;

    @ViewInject(R.id.gv_before)
    private GridView gv_before;
    @ViewInject(R.id.myListView)
    private GridView myListView;
    @ViewInject(R.id.gv_after)
    private GridView gv_after;
    @ViewInject(R.id.gv_do)
    private GridView gv_do;
    @ViewInject(R.id.gv_accept)
    private GridView gv_accept;
    String orderId;

    HashMap<String, String> parameter;
    RequestParams requestParams;
    String tel;
    ImageLoader imageLoader;
    /**
     * The cur fields are set by the last tapped placeholder in any grid and read in
     * onActivityResult, so only the most recent tap is tracked.
     */
    PicAdapter curAdapter;
    ImageView curImageView;
    List<OrderAccept> curList;
    int curPos;

    /**
     * Any value other than TYPE_FIRST, such as TYPE_DUP, makes onCreate load the pictures already
     * on the server.
     */
    int type = 0;
    public static final int TYPE_FIRST = 0;
    public static final int TYPE_DUP = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The value cached under this key is passed to every request body encoding in this class.
        tel = ACache.get(getActivity()).getAsString("login.key");
        // The launching intent must carry a bundle extra named "bundle", because its fields are
        // read without a null check.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        type = bundle.getInt("type", TYPE_FIRST);
        orderId = bundle.getString("orderId");
        setAppTitle("申请验收");
        initAdapter();
        imageLoader = ImageLoader.getInstance();
        // A first application starts with one placeholder per grid; otherwise getAcceptPic fills
        // the lists and appends the placeholders after the response arrives.
        if (type == TYPE_FIRST) {
            addLast(listAccept, 4);
            addLast(listAfter, 3);
            addLast(listBefor, 1);
            addLast(listDo, 2);
            adapterBefor.notifyDataSetChanged();
            adapterDo.notifyDataSetChanged();
            adapterAfer.notifyDataSetChanged();
            adapterAccept.notifyDataSetChanged();
        } else {
            getAcceptPic();
        }

        // beans is created by its field initializer, which runs before onCreate, so it is non-null
        // here even though it is declared further down.
        listAdapter = new ListAdapter(beans);
        myListView.setAdapter(listAdapter);
    }

    /**
     * Must run before any list is notified, because the notify calls in onCreate and addAllLast go
     * through these adapters.
     */
    private void initAdapter() {
        adapterBefor = new PicAdapter(listBefor);
        adapterDo = new PicAdapter(listDo);
        adapterAfer = new PicAdapter(listAfter);
        adapterAccept = new PicAdapter(listAccept);
        gv_before.setAdapter(adapterBefor);
        gv_do.setAdapter(adapterDo);
        gv_after.setAdapter(adapterAfer);
        gv_accept.setAdapter(adapterAccept);
    }

    /**
     * Appends a placeholder to each of the four grids where one is missing, then redraws all four.
     */
    public void addAllLast() {
        addLast(listAccept, 4);
        addLast(listAfter, 3);
        addLast(listBefor, 1);
        addLast(listDo, 2);
        adapterBefor.notifyDataSetChanged();
        adapterDo.notifyDataSetChanged();
        adapterAfer.notifyDataSetChanged();
        adapterAccept.notifyDataSetChanged();
    }

    // Appends an "add" placeholder unless the list is full or already ends with one
    private void addLast(List<OrderAccept> list, int picType) {
        // The isEmpty test is covered by size < PIC_SIZE; for example size 0 adds a placeholder,
        // size 5 ending in a picture grows to 6, and size 9 adds nothing.
        if (list.isEmpty() || list.size() < PIC_SIZE) {
            if (list.size() > 0) {
                if (!"add".equals(list.get(list.size() - 1).ossUrl)) {
                    OrderAccept accept = new OrderAccept();
                    accept.ossUrl = "add";
                    accept.picType = picType;
                    accept.status = "1";
                    list.add(accept);
                }
            } else {
                OrderAccept accept = new OrderAccept();
                accept.ossUrl = "add";
                accept.picType = picType;
                accept.status = "1";
                list.add(accept);
            }
        }
    }


    /**
     * Fetches the pictures already submitted for this order, sorts them into the four lists by
     * picType, then appends placeholders.
     */
    public void getAcceptPic() {
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("orderId", orderId);

        requestParams = new RequestParams(RequesterUtil.httpUrl + "order/echoApplyPics.do");
        // The body is the orderId map encoded with tel, and the session id goes in a header, as
        // for the other order requests here.
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel));
        requestParams.setMultipart(true);
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        getActivity().showLoading();
        EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                // OrderAccept serves both as the response wrapper, whose data holds the items, and
                // as each picture item.
                OrderAccept accept = new Gson().fromJson(responseString,
                        OrderAccept.class);
                if (accept != null && accept.data != null) {
                    for (OrderAccept bean : accept.data) {
                        // Items with any other picType, such as the 9 used for extra rows, are not
                        // placed in any grid.
                        if (1 == bean.picType) {
                            listBefor.add(bean);
                        } else if (2 == bean.picType) {
                            listDo.add(bean);
                        } else if (3 == bean.picType) {
                            listAfter.add(bean);
                        } else if (4 == bean.picType) {
                            listAccept.add(bean);
                        }
                    }
                }
                // Runs even when the response had no data, so each grid still gets its
                // placeholder.
                addAllLast();
            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Hides the loading view shown before the request, whatever the outcome.
                getActivity().hideLoading();
            }
        };
        x.http().post(requestParams, commonCallBack);
    }

    /**
     * The submit button and the add-row icon share this xUtils-bound handler.
     */
    @Event({R.id.button, R.id.iv_add})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.button:
                // Every row made by iv_add starts with a placeholder, and deleting a picture
                // leaves one in place, so in practice each row must have text before submitting.
                if (!beans.isEmpty()) {
                    for (int i = 0; i < beans.size(); i++) {
                        AcceptAddBean cr = beans.get(i);
                        if (cr.orderAccept != null && !cr.orderAccept.isEmpty()) {
                            if (TextUtils.isEmpty(cr.str)) {
                                ToastUtil.showToast("请输入新增验收内容");
                                return;
                            }
                        }
                    }
                }
                // submit runs 500 ms after the tap, with loading shown first; each early return in
                // submit hides it again.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().showLoading();
                        submit();
                    }
                }, 500);
                break;

            case R.id.iv_add:
                // Refuses the eleventh row: with 10 rows size is 10, which is greater than 9.
                if (beans.size() > 9) {
                    ToastUtil.showToast("最多只能加10条新增验收内容");
                } else {
                    AcceptAddBean bean = new AcceptAddBean();
                    ArrayList<OrderAccept> orderAccepts = new ArrayList<>();
                    // Extra rows use picType 9, so their placeholder and pictures carry that type
                    // into submit.
                    addLast(orderAccepts, 9);
                    bean.orderAccept = orderAccepts;
                    beans.add(bean);
                    listAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                if (getFileUri() != null && curImageView != null) {
                    // The load listener uploads the bitmap once decoded, while the lines after
                    // this call update the list at once.
                    imageLoader.displayImage(getFileUri().toString(), curImageView, ImageUtils.getRecOptions(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view,
                                                      Bitmap loadedImage) {
                            // Every picked picture goes through the same cache entry, so the file
                            // uploaded is whatever bitmap was stored last.
                            ACache.get(getActivity()).put("baiyin.jpg", loadedImage);
                            File file = ACache.get(getActivity()).file("baiyin.jpg");
                            // curPos still points at the filled item here, because addLast only
                            // appends at the end of the list.
                            upLoad(file, curList.get(curPos));
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                    // Replacing "add" with the local URI turns the placeholder into a picture, so
                    // the addLast call after it appends a new placeholder unless the list has
                    // reached PIC_SIZE.
                    curList.get(curPos).ossUrl = getFileUri().toString();
                    addLast(curList, curList.get(curPos).picType);
                    curAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == 1) {
                // With a null intent nothing happens for requestCode 1, and the placeholder stays
                // as it was.
                if (data != null) {
                    Uri uri = data.getData();
                    if (curImageView != null) {
                        imageLoader.displayImage(uri.toString(), curImageView, ImageUtils.getRecOptions(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                ACache.get(getActivity()).put("baiyin.jpg", loadedImage);
                                File file = ACache.get(getActivity()).file("baiyin.jpg");
                                upLoad(file, curList.get(curPos));
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                        curList.get(curPos).ossUrl = uri.toString();
                        addLast(curList, curList.get(curPos).picType);
                        curAdapter.notifyDataSetChanged();
                    }
                }

            }
        }
    }

    /**
     * Uploads one picture file as multipart and, on success, replaces the item's local URI with
     * the server URL and stores the file id that submit filters on.
     */
    public void upLoad(File file, OrderAccept item) {
        requestParams = new RequestParams(RequesterUtil.httpUrl + "common/picUploadToOrder.do");
        requestParams.addBodyParameter("pic", file);
        requestParams.setMultipart(true);
        // submit refuses to run while this is true; both onError and onFinished clear it.
        isUpload = true;
        x.http().post(requestParams, new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                PicResp picResp = new Gson().fromJson(responseString,
                        PicResp.class);
                // With no data the item keeps its local URI and no file id, so submit leaves it
                // out.
                if (picResp != null && picResp.data != null) {
                    item.ossUrl = picResp.data.pic_url;
                    item.fileId = picResp.data.file_id;
                }
            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                isUpload = false;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                isUpload = false;
            }
        });
    }

    private boolean isUpload = false;
    /**
     * Extra acceptance rows, each holding the row text and its own picture list; ListAdapter
     * renders them and submit reads them first.
     */
    ArrayList<AcceptAddBean> beans = new ArrayList<>();

    /**
     * Builds the list in a fixed order: extra rows, picType 1, 3, 2, then 4. Only items with a
     * file id are kept, which drops placeholders and pictures whose upload did not succeed.
     */
    public void submit() {
        ArrayList<OrderAccept> submitList = new ArrayList<>();
        // Hides the loading view that onClick showed before calling this method.
        if (isUpload) {
            ToastUtil.showToast("图片正在上传中，请您稍后再试~~");
            getActivity().hideLoading();
            return;
        }

        if (!beans.isEmpty()) {
            for (int i = 0; i < beans.size(); i++) {
                AcceptAddBean bean = beans.get(i);
                List<OrderAccept> orderAccepts = bean.orderAccept;
                if (orderAccepts != null) {
                    for (int j = 0; j < orderAccepts.size(); j++) {
                        OrderAccept bea = orderAccepts.get(j);
                        // The row text is copied onto every item in the row, placeholder included,
                        // but only items with a file id are sent.
                        bea.remarks = bean.str;
                        // Names use the row index and the picture index, for example the first
                        // picture of the second row gets index 1_0.
                        bea.fileName = "新增验收" + i + "_" + j + ".png";
                        if (!TextUtils.isEmpty(bea.fileId)) {
                            submitList.add(bea);
                        }
                    }
                }
            }
        }

        // The index counts every list entry, so with a picture followed by a placeholder the
        // picture gets index 0.
        for (int i = 0; i < listBefor.size(); i++) {
            OrderAccept befor = listBefor.get(i);
            if (!TextUtils.isEmpty(befor.fileId)) {
                befor.fileName = "施工前" + i + ".png";
                submitList.add(befor);
            }
        }

        // missingPic stays true until an uploaded completion picture (picType 3) is found, and
        // submission stops without one. The acceptance-form list below gets the same check.
        boolean missingPic = true;
        for (int i = 0; i < listAfter.size(); i++) {
            OrderAccept after = listAfter.get(i);
            if (!TextUtils.isEmpty(after.fileId)) {
                after.fileName = "施工完成" + i + ".png";
                missingPic = false;
                submitList.add(after);
            }
        }
        // Returning here drops submitList, though the file names and remarks already written onto
        // items stay set.
        if (missingPic) {
            ToastUtil.showToast("请添加施工完成图片");
            getActivity().hideLoading();
            return;
        }
        for (int i = 0; i < listDo.size(); i++) {
            OrderAccept doing = listDo.get(i);
            if (!TextUtils.isEmpty(doing.fileId)) {
                doing.fileName = "施工中" + i + ".png";
                submitList.add(doing);
            }
        }

        // Reset so the acceptance-form list is checked on its own, separately from the completion
        // result above.
        missingPic = true;
        for (int i = 0; i < listAccept.size(); i++) {
            OrderAccept form = listAccept.get(i);
            if (!TextUtils.isEmpty(form.fileId)) {
                form.fileName = "验收单" + i + ".png";
                submitList.add(form);
                missingPic = false;
            }
        }
        if (missingPic) {
            ToastUtil.showToast("请添加验收单图片");
            getActivity().hideLoading();
            return;
        }
        // Each item becomes one OrderPicSubmit, with picType sent as a string and this activity's
        // orderId added.
        ArrayList<OrderPicSubmit> list = new ArrayList<>();
        for (OrderAccept pic : submitList) {
            list.add(new OrderPicSubmit("" + pic.picType, pic.ossUrl, pic
                    .fileId, pic.fileName, orderId, pic.remarks));
        }
        // The items go as one JSON array in the orderApplyEntitiesJson field, next to orderId in
        // the encoded body.
        String str = new Gson().toJson(list);
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("orderId", orderId);
        parameter.put("orderApplyEntitiesJson", str);
        requestParams = new RequestParams(RequesterUtil.httpUrl + "order/applyCAA.do");
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel));
        requestParams.setMultipart(true);
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                ToastUtil.showToast("提交成功~~");
                // The follow-up request decides which screen to show after a successful
                // submission.
                getSendBackMsg();
            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                getActivity().hideLoading();
            }
        };
        x.http().post(requestParams, commonCallBack);
    }

    /**
     * Asks the server about the order after submission, and on every result broadcasts an order
     * refresh and a tab change to tab 2.
     */
    public void getSendBackMsg() {
        HashMap<String, String> parameter = new HashMap<>();
        parameter.put("orderId", orderId);
        requestParams = new RequestParams(RequesterUtil.httpUrl + "order/orderIsHjSendBack.do");
        requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel));
        requestParams.setMultipart(true);
        requestParams.addHeader("session_id", BaseApplication.SESSIONID);
        getActivity().showLoading();
        EncryCommonCallBack commonCallBack = new EncryCommonCallBack() {
            @Override
            public void encrySuccess(String responseString) {
                BadSendBack badSendBack = new Gson().fromJson(responseString,
                        BadSendBack.class);
                if (badSendBack != null && badSendBack.data != null) {
                    AcceptActivity.this.sendBroadcast(new Intent("com.baiyin.refreshOrder"));
                    Intent intent = new Intent("com.welvalix.ChangTab");
                    intent.putExtra("tab", 2);
                    AcceptActivity.this.sendBroadcast(intent);
                    // A data value of "1" opens MailActivity for this order, any other non-null
                    // value opens MainActivity, and these two branches do not call finish here.
                    if ("1".equals(badSendBack.data)) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("orderId", orderId);
                        JumpClass.page(getActivity(), MailActivity.class, bundle);
                    } else {
                        JumpClass.page(getActivity(), MainActivity.class);
                    }
                } else {
                    AcceptActivity.this.sendBroadcast(new Intent("com.baiyin.refreshOrder"));
                    Intent intent = new Intent("com.welvalix.ChangTab");
                    intent.putExtra("tab", 2);
                    AcceptActivity.this.sendBroadcast(intent);
                    AcceptActivity.this.finish();
                }

            }

            @Override
            public void onRetry() {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                AcceptActivity.this.sendBroadcast(new Intent("com.baiyin.refreshOrder"));
                Intent intent = new Intent("com.welvalix.ChangTab");
                intent.putExtra("tab", 2);
                AcceptActivity.this.sendBroadcast(intent);
                AcceptActivity.this.finish();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                getActivity().hideLoading();
            }
        };
        x.http().post(requestParams, commonCallBack);
    }

    /**
     * Builds a fresh tile for every position and ignores convertView, so each tile's click
     * handlers are tied to the item at that position when it was drawn.
     */
    class PicAdapter extends BaseAdapter {

        List<OrderAccept> picInfos;

        /**
         * Keeps the caller's list object, so the deletes done here change the activity's list or a
         * row's list directly.
         */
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
        public View getView(int position, View convertView, ViewGroup parent) {
            RelativeLayout rl = new RelativeLayout(getActivity());
            ImageView imageView = new ImageView(getActivity());
            {
                int widthPixels = ScreenUtils.getScreenWidth(getActivity());
                // Tiles are about a third of the screen wide minus 10 dp, for example 1080 / 3 -
                // 30 = 330 px when 10 dp is 30 px.
                int wh = (widthPixels / 3) - ScreenUtils.dipToPixel(10);
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(wh, wh));
            }
            TextView iv_delete = new TextView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The delete strip fills the tile's width at 30 dp high and sits across its vertical
            // center.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtils.dipToPixel(30));
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            iv_delete.setText("删除");
            iv_delete.setTextColor(0xffffffff);
            iv_delete.setBackgroundColor(0xcc161616);
            iv_delete.setGravity(Gravity.CENTER);
            rl.addView(imageView);
            rl.addView(iv_delete, lp);

            // A badge pinned to the top left corner marks items whose status is "2".
            TextView tv = new TextView(getActivity());
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            tv.setText("不合格");
            tv.setPadding(6, 3, 3, 6);
            tv.setTextSize(13);
            tv.setTextColor(0xff333333);
            tv.setBackgroundResource(R.drawable.shape_rec_order_detail);
            rl.addView(tv, lp1);

            final OrderAccept bean = picInfos.get(position);
            // status must be non-null: placeholders get "1" from addLast, and server items bring
            // their own; INVISIBLE still keeps the badge's space.
            if(bean.status.equals("2")){
                tv.setVisibility(View.VISIBLE);
            } else {
                tv.setVisibility(View.INVISIBLE);
            }

            // The tag holds the placeholder's list index, which onActivityResult uses as curPos to
            // fill this same entry.
            if ("add".equals(bean.ossUrl)) {
                iv_delete.setVisibility(View.GONE);
                imageView.setImageResource(R.mipmap.icon_order_add);
                imageView.setTag(position);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records this grid's list, adapter and view so the picked picture lands
                        // in this grid, whether it belongs to the activity or to an extra row.
                        InfoDialogUtils.getInstance(getActivity()).showPic(getActivity());
                        curImageView = imageView;
                        curList = picInfos;
                        curPos = (int) imageView.getTag();
                        curAdapter = PicAdapter.this;
                    }
                });
            } else {
               // ossUrl is a local URI until the upload succeeds, then the server URL on the next
               // redraw.
               imageLoader.displayImage( bean.ossUrl, imageView, ImageUtils.getRecOptions());
            }

            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Placeholders have the strip hidden, so only pictures are removed; removing
                	// from a full list of 9 leaves 8 ending in a picture, and addLast then
                	// restores the placeholder.
                	picInfos.remove(bean);
                	addLast(picInfos, bean.picType);
                    notifyDataSetChanged();
                }
            });
            return rl;
        }
    }

    /**
     * Renders each extra row from a fresh inflated view, with an edit box bound to the row text
     * and a nested picture grid over the row's list.
     */
    class ListAdapter extends BaseAdapter {
        ArrayList<AcceptAddBean> orderAttributes;

        public ListAdapter(ArrayList<AcceptAddBean> picInfos) {
            orderAttributes = picInfos;
        }

        @Override
        public int getCount() {
            return orderAttributes.size();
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
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_accept, null);
            final EditText et = (EditText) view.findViewById(R.id.et_add);
            GridView gridView = (GridView) view.findViewById(R.id.gv);
            final AcceptAddBean bean = orderAttributes.get(position);
            // The text is set before the watcher is added, so restoring it does not run
            // afterTextChanged.
            if (!TextUtils.isEmpty(bean.str)) {
                et.setText(bean.str);
            }
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit is stored in the row, which the submit check reads and submit
                    // copies into each item's remarks.
                    bean.str = s + "";
                }
            });
            // The nested grid is a PicAdapter over the row's own list, so its placeholder taps and
            // deletes act on this row alone.
            gridView.setAdapter(new PicAdapter(bean.orderAccept));
            return view;
        }
    }
}
