/*
 * Adapter that fills a list with one row per worker record, showing an avatar, name,
 * completed-order count with feedback, an optional address, order type and a grid of site
 * pictures. Row views are recycled through a ViewHolder stored as the view's tag, and xUtils
 * injects its fields. Each bound row gets a new inner PicAdapter over that record's pictures.
 * Images load asynchronously through x.image() with option sets from ImageUtils.
 */
package com.welvalix.work.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvalix.work.R;
import com.welvalix.work.model.Construct;
import com.welvalix.work.utils.ImageUtils;
import com.welvalix.work.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CircleNewsAdapter extends BaseAdapter{
   private Context mContext;
    private List<Construct.ConstructBean.Bean> beanList;

    /**
     * The list reference is stored as given and must be non-null, since getCount calls size() on
     * it.
     */
    public CircleNewsAdapter(Context context, List datas){
        mContext=context;
        beanList = datas;
    }

    @Override
    public int getCount() {
        return beanList.size();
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
        ViewHolder viewHolder;
        if(convertView==null){
            // The row is inflated with no parent, so layout parameters on the XML root are not
            // applied.
            convertView= LayoutInflater.from(mContext).inflate(R.layout.item_cicle_new,null);
            viewHolder=new ViewHolder();
            // xUtils fills each @ViewInject field of the holder by looking up its id inside the
            // new row.
            x.view().inject(viewHolder,convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder= (ViewHolder) convertView.getTag();
        }
        Construct.ConstructBean.Bean bean = beanList.get(position);
        // isEmpty treats both null and an empty string as no address; INVISIBLE keeps the row's
        // layout space, unlike the GONE used for the grid.
        if(TextUtils.isEmpty(bean.workAddress)){
            viewHolder.tv_loc.setVisibility(View.INVISIBLE);
        }else{
            viewHolder.tv_loc.setVisibility(View.VISIBLE);
            viewHolder.tv_loc.setText(bean.workAddress);
        }
        viewHolder.tv_name.setText(bean.workerName);
        // The two values are joined as text, so 12 and 5 display as "12 | 5".
        viewHolder.tv_subName.setText(bean.workerCompleteOrderNumbers+" | "+bean.wellFeedback);
        x.image().bind(viewHolder.iv_head,bean.iconUrl,ImageUtils.circleOptions);
        if(bean.contendOrderWorksitePictures!=null&&bean.contendOrderWorksitePictures.size()>0){
            viewHolder.gv.setVisibility(View.VISIBLE);
            // A recycled row may hold another record's grid, so a fresh adapter is bound on every
            // call.
            viewHolder.gv.setAdapter(new PicAdapter(bean.contendOrderWorksitePictures));
        }else{
            viewHolder.gv.setVisibility(View.GONE);
        }
        viewHolder.tv_typeName.setText(bean.orderType);
        return convertView;
    }
    class PicAdapter extends BaseAdapter{
        ArrayList<Construct.ConstructBean.Bean.Pic> picInfos;
        public PicAdapter(ArrayList picInfos){
            this.picInfos=picInfos;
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
           ImageView imageView =new ImageView(mContext);
            // Each cell is a square a third of the screen wide minus a margin; at 1080 px wide,
            // with dipToPixel(10.0) returning 30, wh is 360 - 30 = 330.
            int wh = ScreenUtils.getScreenWidth(mContext) / 3 - ScreenUtils.dipToPixel(10.0);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(wh,wh));
            Construct.ConstructBean.Bean.Pic bean = picInfos.get(position);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            x.image().bind(imageView,bean.bigPicUrl,ImageUtils.recOptions);
            return imageView;
        }
    }
    class ViewHolder{
        @ViewInject(R.id.iv_head) ImageView iv_head;
        @ViewInject(R.id.tv_loc)TextView tv_loc;
        @ViewInject(R.id.tv_name)TextView tv_name;
        @ViewInject(R.id.tv_subName)TextView tv_subName;
        @ViewInject(R.id.gv)GridView gv;
        @ViewInject(R.id.tv_typeName)TextView tv_typeName;
    }

}
