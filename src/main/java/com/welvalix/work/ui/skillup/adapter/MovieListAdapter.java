/*
 * Binds each movie bean to a list row. It sets the title, the play count after a "times played"
 * label, the update date followed by an "updated" marker, and the logo image. The image is loaded
 * asynchronously through xUtils with the shared ImageUtils.recOptions settings.
 */
package com.welvalix.work.ui.skillup.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.welvalix.work.R;
import com.welvalix.work.model.Movie;
import com.welvalix.work.utils.ImageUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import org.xutils.x;

public class MovieListAdapter extends BaseQuickAdapter<Movie.MoveInfo.Bean,BaseViewHolder> {

    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat curSdf=new SimpleDateFormat("MM-dd");
    public MovieListAdapter(int layoutResId, List<Movie.MoveInfo.Bean> data) {
        super(layoutResId, data);
    }

    /**
     * BaseQuickAdapter calls this for each row it shows or recycles. Because the texts are built
     * by string concatenation, a null title, play count or date appears as the text "null" instead
     * of throwing.
     */
    @Override
    protected void convert(BaseViewHolder helper, Movie.MoveInfo.Bean item) {
        ((TextView)helper.getView(R.id.tv_title)).setText(""+item.videoTitle);

        ((TextView)helper.getView(R.id.tv_count)).setText("已经播放次数："+item.playAmount);
        ((TextView)helper.getView(R.id.tv_date)).setText(item.updateDate +" 更新");

        ImageView iv_logo=helper.getView(R.id.iv);
        // Binding to the row's ImageView lets xUtils load into whichever view this recycled row
        // now uses.
        x.image().bind(iv_logo,item.logoUrl,ImageUtils.recOptions);
    }
}
