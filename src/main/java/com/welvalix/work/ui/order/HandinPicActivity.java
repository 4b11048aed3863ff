/*
 * Lets the user pick device images, up to a limit, from a grid, or take a new photo, and hands the
 * chosen file paths back by posting the path list on EventBus. onCreate reads the limit, builds
 * the grid adapter, then fills imagelist from MediaStore with a leading "takephoto" camera tile.
 * The album popup rebuilds imagelist for one bucket or for all images. imgurls holds the picked
 * paths across album switches and is shared by the grid click handler, the camera result and the
 * OK button. The camera output Uri is kept across activity recreation through the saved instance
 * state.
 */
package com.welvalix.work.ui.order;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.R;
import com.welvalix.work.common.ImageConstants;
import com.welvalix.work.common.WidgetController;
import com.welvalix.work.model.AlbumBean;
import com.welvalix.work.model.ImageBean;
import com.welvalix.work.utils.ScreenUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.work_handin_pic)
public class HandinPicActivity  extends MPermissionsActivity implements View.OnClickListener {
    /**
     * The column order matches the INDEX_BUCKET_* constants below, and both initAlbumData and
     * initAllImgData read columns by these positions, so reordering the array means changing the
     * indexes too.
     */
    private static final String[] PROJECTION_BUCKET = {"bucket_id", "bucket_display_name", "_data"};
    private final int INDEX_BUCKET_ID = 0;
    private final int INDEX_BUCKET_NAME = 1;
    private final int INDEX_BUCKET_URL = 2;
    @ViewInject(R.id.album_select)
    private TextView album_selectTV;  //相册选择
    @ViewInject(R.id.gridview)
    private GridView gridview;
    private ArrayList<String> photos = new ArrayList<String>();
    private int limit_count;  //图片数量限制
    @ViewInject(R.id.ok)
    private Button ok;
    //总数量
    private int allImageCount;
    /**
     * The order is pick order, and this same list object is what upLoadPic and onActivityResult
     * post on EventBus.
     */
    private ArrayList<String> imgurls = new ArrayList<String>();  //已经选中图片地址列表
    //选中图片在列表中的位置
    private Map<String, Integer> intMap = new HashMap<String, Integer>();
    private Map<String, Long> longMap = new HashMap<String, Long>();

    /**
     * Backing list of madapter, which was built over this list, so the loaders clear and refill it
     * in place and then call notifyDataSetChanged instead of replacing it.
     */
    private List<ImageBean> imagelist = new ArrayList<ImageBean>();
    private ImageAdapter madapter;

    @ViewInject(R.id.bottomview)
    private LinearLayout bottomview;
    /**
     * Rebuilt by initPopMenu each time the album selector is tapped; showFloder does nothing while
     * it is still null.
     */
    private PopupWindow mPopupWindow;
    private View navigation_view,status_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output Uri so that a camera result arriving after the activity was
        // recreated still knows where the photo was written.
        if (savedInstanceState != null)
            fileUri = savedInstanceState.getParcelable("fileUri");
        // Falls back to 9 when the intent has no "limit" extra; enterIn always puts one.
        limit_count=getIntent().getIntExtra("limit",9);
        // initView must run first, because initAllImgData calls madapter.notifyDataSetChanged and
        // madapter is created in initView.
        initView();
        initAllImgData();
    }

    /**
     * Starts the picker with the given limit; the picked paths come back only through the EventBus
     * post, not as an activity result.
     */
    public static final void enterIn(Context context,int limitnumber) {
        Intent intent = new Intent(context, HandinPicActivity.class);
        intent.putExtra("limit",limitnumber);
        context.startActivity(intent);
    }

    private void initView() {
        ok.setText("上传" + "(" + imgurls.size() + "/" + limit_count + ")");
        gridview = (GridView) findViewById(R.id.gridview);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is always the camera tile, because both loaders add the "takephoto"
                // bean before any image.
                final ImageBean data = (ImageBean) parent.getAdapter().getItem(position);
                /**
                 * 如果是拍照按钮
                 */
                if ("takephoto".equals(data.getUrl())) {
                    // With limit 9 and 9 images picked, the camera tile shows a toast and does not
                    // open the camera.
                    if (imgurls.size() == limit_count) {  //若超过限定最大选择数量，则退回
                        Toast.makeText(HandinPicActivity.this, "最多选择" +  limit_count + "张图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    takePhoto();
                } else {
                    // A second tap on a picked image unpicks it; remove(Object) drops the first
                    // string equal to its url from imgurls and its entries from both maps.
                    if (data.isStatus()) {  //若是已经选过的图片，再次点击，则取消图片
                        data.setStatus(false);
                        imgurls.remove(data.getUrl());
                        intMap.remove(data.getUrl());
                        longMap.remove(data.getUrl());
                    } else {
                        // Picks stop at exactly limit_count; imgurls only grows through this
                        // branch, apart from the camera result, which the camera tile checks too.
                        if (imgurls.size() == limit_count) {  //若超过限定最大选择数量，则退回
                            Toast.makeText(HandinPicActivity.this, "最多选择" +  limit_count + "张图片", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Marks the bean, appends its url, and records its grid position and row
                        // id keyed by the url.
                        data.setStatus(true);
                        imgurls.add(data.getUrl());
                        intMap.put(data.getUrl(), position);
                        longMap.put(data.getUrl(), id);
                    }
                    // Redraws so the check mark changes; with 3 of 9 picked the button reads
                    // 确定(3/9).
                    madapter.notifyDataSetChanged();
                    ok.setText("确定" + "("+imgurls.size()+"/"+ limit_count + ")");
                }
            }
        });

        setAppTitle("相机胶卷");
        album_selectTV.setOnClickListener(this);
        ok.setOnClickListener(this);

        imagelist.clear();
        madapter = new ImageAdapter(this, imagelist);
        gridview.setAdapter(madapter);

        // imagelist is still empty here, so this is 0; initAllImgData sets the real count right
        // after.
        allImageCount=imagelist.size();
    }

    @Override
    public void onClick(View v) {
        // album_select opens the album popup, and ok posts imgurls and closes the screen.
        switch (v.getId()) {
            case R.id.album_select:
                initAlbumData();
                break;
            case R.id.ok:
                // The post comes before finish, so subscribers get the list even when nothing was
                // picked, as an empty list.
                upLoadPic();
                finish();
                break;
        }
    }

    private void upLoadPic() {
        EventBus.getDefault().post(imgurls);
    }

    private void initAlbumData() {
        // Each row is one image, newest first, with its bucket id, bucket name and path, so
        // grouping rows by bucket gives per-album counts.
        Cursor mCursor = MediaStore.Images.Media.query(getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_BUCKET,
                null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        ArrayList<AlbumBean> buffer = new ArrayList<AlbumBean>();
        if (mCursor == null) {
            Toast.makeText(this, "暂无相册!", Toast.LENGTH_SHORT).show();
        } else {
            // The first row of a bucket creates its AlbumBean with total 1, and later rows add 1
            // and overwrite bucketUrl; a bucket with rows A (newest), B, C ends with total 3 and
            // cover C.
            Map<Integer, AlbumBean> countMap = new HashMap<Integer, AlbumBean>();
            while (mCursor.moveToNext()) {
                //总相册
                int bucket_id = mCursor.getInt(INDEX_BUCKET_ID);
                String buket_name = mCursor.getString(INDEX_BUCKET_NAME);
                String bucket_url = mCursor.getString(INDEX_BUCKET_URL);
                if (!countMap.containsKey(bucket_id)) {
                    AlbumBean entry = new AlbumBean(bucket_id, buket_name, bucket_url);
                    entry.setTotal(1);
                    countMap.put(bucket_id, entry);
                } else {
                    AlbumBean entry = countMap.get(bucket_id);
                    entry.bucketId = bucket_id;
                    entry.bucketName = buket_name;
                    entry.bucketUrl = bucket_url;
                    entry.setTotal(entry.getTotal() + 1);
                }
            }
            mCursor.close();
            // HashMap iteration order is unspecified, so the final album order comes only from
            // sort().
            for (int key : countMap.keySet()) {
                buffer.add(countMap.get(key));
            }
            ArrayList<AlbumBean> newdatalist = sort(buffer);
            // The emptiness check uses buffer, while the popup gets newdatalist, which also holds
            // the leading all-albums entry.
            if (buffer.size() > 0) {
                initPopMenu(newdatalist);
                showFloder();
            } else {
                Toast.makeText(this, "暂无相册!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Rebuilds the grid with every image; each bean's status comes from imgurls, so picks made in
     * other albums show as checked again.
     */
    private void initAllImgData() {
        Cursor mCursor = MediaStore.Images.Media.query(getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_BUCKET,
                null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        imagelist.clear();
        //图片资源直接添加拍照部分图片信息
        ImageBean itemMore = new ImageBean();
        // The "takephoto" url marks the camera tile for both the click handler and ImageAdapter.
        itemMore.setUrl("takephoto");
        itemMore.setStatus(false);
        imagelist.add(itemMore);

        if (mCursor == null) {
            Toast.makeText(this, "暂无相册!", Toast.LENGTH_SHORT).show();
            // With no cursor the grid still shows the camera tile alone.
            madapter.notifyDataSetChanged();
        } else {
            while (mCursor.moveToNext()) {
                //所有图片
                int bucket_id = mCursor.getInt(INDEX_BUCKET_ID);
                String buket_name = mCursor.getString(INDEX_BUCKET_NAME);
                String bucket_url = mCursor.getString(INDEX_BUCKET_URL);
                ImageBean ib = new ImageBean();
                ib.setUrl(bucket_url);
                // contains() compares strings, so a path picked earlier is checked only if
                // MediaStore reports the identical path.
                ib.setStatus(imgurls.contains(bucket_url));
                imagelist.add(ib);
            }
            mCursor.close();
            // The count includes the camera tile; sort() subtracts 1, so 120 images give 121 here
            // and an all-albums total of 120.
            allImageCount=imagelist.size();
            madapter.notifyDataSetChanged();
        }
    }

    /**
     * 排序
     *
     * @param list
     */
    private ArrayList<AlbumBean> sort(ArrayList<AlbumBean> list) {
        // Returns the albums reordered, with a synthetic "所有相册" entry (id 0) first; the popup
        // relies on that entry being at position 0.
        ArrayList<AlbumBean> allAblumlist = new ArrayList<AlbumBean>();
        ArrayList<AlbumBean> datalist = new ArrayList<AlbumBean>();
        //按首字母排
        ArrayList<AlbumBean> wordlist = new ArrayList<AlbumBean>();
        String reg0 = "[(A-Za-z)]";
        Pattern pattern0 = Pattern.compile(reg0);
        //按数字排
        ArrayList<AlbumBean> numlist = new ArrayList<AlbumBean>();
        String reg1 = "[(0-9)]";
        Pattern pattern1 = Pattern.compile(reg1);
        //其他特殊字符 不识别
        ArrayList<AlbumBean> charlist = new ArrayList<AlbumBean>();

        // Albums are split by the first character of bucketName into letters, digits and
        // everything else; names that are null or empty are dropped and never reach the popup.
        for (int i = 0; i < list.size(); i++) {
            String name = list.get(i).bucketName;
            if (name != null) {
                if (name.length() > 0) {
                    String first = list.get(i).bucketName.substring(0, 1);
                    if (pattern0.matcher(first).matches()) {
                        wordlist.add(list.get(i));
                    } else if (pattern1.matcher(first).matches()) {
                        numlist.add(list.get(i));
                    } else {
                        charlist.add(list.get(i));
                    }
                }
            }
        }

        //字母排
        Collections.sort(wordlist, new Comparator<AlbumBean>() {
            @Override
            public int compare(AlbumBean entity1, AlbumBean entity2) {
                // Only the lowercased first character is compared, so "b" sorts before "Camera",
                // while "Camera" and "Clips" tie; Collections.sort is stable and keeps tied albums
                // in input order.
                int ascii0 = entity1.bucketName.toLowerCase().charAt(0);
                int ascii1 = entity2.bucketName.toLowerCase().charAt(0);
                return ascii0 - ascii1;
            }
        });
        //数字排
        Collections.sort(numlist, new Comparator<AlbumBean>() {
            @Override
            public int compare(AlbumBean entity1, AlbumBean entity2) {
                // Digits compare by character code, so "7x" sorts before "9y"; names in charlist
                // keep their input order.
                int ascii0 = entity1.bucketName.charAt(0);
                int ascii1 = entity2.bucketName.charAt(0);
                return ascii0 - ascii1;
            }
        });

        datalist.addAll(wordlist);
        datalist.addAll(numlist);
        datalist.addAll(charlist);

        // The all-albums cover is the first sorted album's cover, or null when no album was kept.
        String firstUrl = datalist.isEmpty() ? null : datalist.get(0).bucketUrl;
        AlbumBean firstAlbumBean = new AlbumBean(0, "所有相册", firstUrl);
        firstAlbumBean.setTotal(allImageCount - 1);
        allAblumlist.add(firstAlbumBean);
        allAblumlist.addAll(datalist);
        return allAblumlist;
    }

    class ImageAdapter extends ArrayAdapter<ImageBean> {
        private LayoutInflater mInflater;

        public ImageAdapter(Context context, List<ImageBean> list) {
            super(context, 0, list);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ImageBean item = getItem(position);
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.work_image_main_griditem, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.status = (ImageView) convertView.findViewById(R.id.status);
                holder.cameraLayout = (LinearLayout) convertView.findViewById(R.id.camera_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            /**
             * 如果为拍照按钮
             */
            if ("takephoto".equals(item.getUrl())) {
                holder.cameraLayout.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.INVISIBLE);
                holder.status.setVisibility(View.INVISIBLE);

            } else {
                holder.cameraLayout.setVisibility(View.GONE);
                holder.icon.setVisibility(View.VISIBLE);
                Glide.with(HandinPicActivity.this).load("file://" + item.getUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.icon);
                // The check image is always shown on photo tiles, as a ticked or an unticked
                // variant.
                if (item.isStatus()) {   //若选中，显示打钩图片
                    holder.status.setImageResource(R.mipmap.cert_check_yes);
                    holder.status.setVisibility(View.VISIBLE);
                } else {
                    holder.status.setImageResource(R.mipmap.cert_check_no);
                    holder.status.setVisibility(View.VISIBLE);
                }
            }
            convertView.setTag(holder);
            return convertView;
        }

        class ViewHolder {
            ImageView icon, status;
            LinearLayout cameraLayout;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * Request code that onActivityResult matches to tell a camera result apart.
     */
    public static final int FROM_CAMERA = 2;
    private Uri fileUri;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("fileUri", fileUri);
    }

    @Override
    public void takePhoto() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no output Uri can be made, nothing happens: no camera starts and no message is
        // shown.
        fileUri = ImageConstants.getOutputMediaFileUri(this);
        if (fileUri != null) {
            // 指定调用相机拍照后照片的储存路径
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, FROM_CAMERA);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 相机拍照
        if (resultCode == RESULT_OK) {
            List<String> list = new ArrayList<>();
            if (requestCode == FROM_CAMERA) {
                String filepath=fileUri.toString().replace("file:///","/");
                imgurls.add(filepath);
                // Taking a photo ends the session at once, posting the earlier picks plus the new
                // photo.
                EventBus.getDefault().post(imgurls);
                finish();
            }
        }

    }

    /**
     * Builds the album popup over the grid; its height is screen height minus the bottom bar minus
     * the status bar, plus 8dp, e.g. 1920 - 144 - 72 = 1704 px plus 8dp.
     */
    private void initPopMenu(List<AlbumBean> albumlist) {
        //加载弹出框的布局
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) layoutInflater.inflate(R.layout.work_album_dialog, null);
        int navi_height = WidgetController.getHeight(bottomview);
        int height = ScreenUtils.getScreenHeight(this) - navi_height-getStatutsBarHeight();

        //创建弹出窗口
        mPopupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, height + ScreenUtils.dipToPixel(8.0));
        mPopupWindow.setAnimationStyle(0);
        // Together with outside-touchable and focusable below, the popup closes on a tap outside
        // it or on back.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        //设置adapter
        ListView listview = (ListView) layout.findViewById(R.id.listview);
        AlbumAdapter adapter = new AlbumAdapter(HandinPicActivity.this, albumlist);
        if (albumlist != null) {
            listview.setAdapter(adapter);
        }
        
        //设置事件
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AlbumBean album = (AlbumBean) parent.getAdapter().getItem(position);
                // Row 0 is the synthetic entry from sort(), so it reloads every image; other rows
                // filter by their bucket id, converted to a string.
                if (position == 0) {
                    initAllImgData();
                } else {
                    getAlbumDetailData(album.bucketId + "");
                }
                // The selector label becomes the chosen album's name, e.g. "所有相册" after row 0.
                album_selectTV.setText(album.bucketName);
                mPopupWindow.dismiss();
            }
        });

        //设置外部可以点击，点击外部使其消失
        mPopupWindow.setOutsideTouchable(true);
        //获得焦点
        mPopupWindow.setFocusable(true);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.update();
    }

    /**
     * Reads the platform's internal status_bar_height dimension id by reflection and converts it
     * to pixels; any failure is printed and 0 is returned, which makes the popup taller by the
     * real bar height.
     */
    private int getStatutsBarHeight() {
        int sbar = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resId = Integer.parseInt(field.get(obj).toString());
            sbar = getResources().getDimensionPixelSize(resId);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sbar;
    }

    class AlbumAdapter extends ArrayAdapter<AlbumBean> {
        private LayoutInflater mInflater;

        public AlbumAdapter(Context context, List<AlbumBean> list) {
            super(context, 0, list);
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AlbumBean item = getItem(position);
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.album_main_listitem, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each row shows the album cover and its name with the image count, e.g. "Camera(3)".
            Glide.with(HandinPicActivity.this).load("file://" + item.bucketUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.icon);
            holder.name.setText(item.bucketName + "(" + item.getTotal() + ")");
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView name;
        }
    }

    private void showFloder() {
        if (mPopupWindow != null) {
            int[] location = new int[2];
            // Places the popup so its bottom edge meets the top of bottomview: with bottomview at
            // y 1776 and a popup 1704 px high, the popup starts at y 72.
            bottomview.getLocationOnScreen(location);
            mPopupWindow.showAtLocation(bottomview, Gravity.NO_GRAVITY, location[0],
                    location[1]-mPopupWindow.getHeight());
        }
    }

    private void getAlbumDetailData(String id) {
        // The selection compares BUCKET_ID with the quoted id, and the id comes from an int
        // bucketId.
        String searchParams = MediaStore.Images.Media.BUCKET_ID + " = \"" + id + "\"";
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};

        Cursor mImageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                ,columns, searchParams, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        // Reloading rebuilds every ImageBean, picked where imgurls holds its url; imgurls is kept,
        // so picks from other albums still count toward the limit.
        imagelist.clear();
        //图片资源直接添加拍照部分图片信息
        ImageBean itemMore = new ImageBean();
        itemMore.setUrl("takephoto");
        itemMore.setStatus(false);
        imagelist.add(itemMore);

        // A null or empty cursor leaves only the camera tile in the grid.
        if (mImageCursor != null && mImageCursor.getCount() > 0) {
            while (mImageCursor.moveToNext()) {
                // The column index is the same for every row; it is looked up from the two
                // requested columns.
                int dataColumnIndex = mImageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                ImageBean ib = new ImageBean();
                ib.setUrl(mImageCursor.getString(dataColumnIndex));
                ib.setStatus(imgurls.contains(ib.getUrl()));
                imagelist.add(ib);
            }
        }
        madapter.notifyDataSetChanged();

        if (mImageCursor != null)
            mImageCursor.close();
    }


}
