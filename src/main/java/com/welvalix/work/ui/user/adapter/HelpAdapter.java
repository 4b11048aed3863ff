/*
 * Renders help entries in two styles chosen by the entry's id. An entry with an empty or null id
 * is drawn as a section header: shaded background, no arrow, hidden divider and lighter text. Any
 * other entry is drawn as a row with a trailing arrow icon and a visible divider.
 */
package com.welvalix.work.ui.user.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welvalix.work.R;
import com.welvalix.work.model.HelpList;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class HelpAdapter extends BaseQuickAdapter<HelpList, BaseViewHolder> {

	List<HelpList> data;
	public HelpAdapter(int layoutResId, List<HelpList> data) {
		super(layoutResId, data);
		this.data = data;
	}

	@Override
	protected void convert(BaseViewHolder helper, HelpList item) {
		TextView tv_title = helper.getView(R.id.tv_name);
		// Every styled property is reset in both branches, since row views are reused across
		// headers and normal entries.
		if (TextUtils.isEmpty(item.id)) {
			helper.getView(R.id.ll_root).setBackgroundColor(0xffececec);
			tv_title.setCompoundDrawables(null, null, null, null);
			helper.getView(R.id.fl_line).setVisibility(View.INVISIBLE);
			tv_title.setTextColor(0xff888888);
		}else {
			helper.getView(R.id.ll_root).setBackgroundColor(Color.WHITE);
			tv_title.setTextColor(0xff333333);
			helper.getView(R.id.fl_line).setVisibility(View.VISIBLE);
			Drawable drawable = mContext.getResources().getDrawable(R.mipmap.icon_next);
			// setCompoundDrawables draws nothing unless the drawable has bounds, so its intrinsic
			// size is applied first.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			tv_title.setCompoundDrawables(null, null, drawable, null);
		}
		tv_title.setText(item.title);
	}


}
