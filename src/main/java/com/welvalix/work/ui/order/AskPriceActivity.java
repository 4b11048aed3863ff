/*
 * Screen where a worker enters a quote for an order: a labor fee, worker count, day count, a
 * materials cost, and any number of extra named line items kept in a list. One shared TextWatcher
 * recomputes and shows the running total whenever a main field or an item amount changes. On the
 * button, checkPostion rebuilds the body list from the materials cost and filled-in items, then
 * submit checks the required fields and posts everything with the order id and cached login key.
 * On success it broadcasts a refresh and closes.
 */
package com.welvalix.work.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.R;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.WorkerQuoteOrderItemsDetail;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.ToastUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_askprice)
public class AskPriceActivity extends MPermissionsActivity
{


	final String[] PERMISSIONS = new String[] { "android.permission.READ_CONTACTS" };

	/**
	 * Outgoing item list, cleared and rebuilt by every checkPostion call, so it only reflects the
	 * edits made at that moment.
	 */
	ArrayList<WorkerQuoteOrderItemsDetail> body = new ArrayList<>();
	@ViewInject(R.id.et_dates)
	private EditText et_dates;
	@ViewInject(R.id.et_person)
	private EditText et_person;
	@ViewInject(R.id.et_price)
	private EditText et_price;
	@ViewInject(R.id.et_priceAll)
	private EditText et_priceAll;
	LayoutInflater inflater;

	@ViewInject(R.id.myListView)
	private ListView myListView;
	ImageLoader loader;


	/**
	 * Backs the list view, one entry per row added with iv_add; row editors write straight into
	 * these objects.
	 */
	private ArrayList<WorkerQuoteOrderItemsDetail> datas = new ArrayList<WorkerQuoteOrderItemsDetail>();
	@ViewInject(R.id.tv_price)
	private TextView tv_price;

	private String orderId;
	private String tel;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setAppTitle("报价");
		loader = ImageLoader.getInstance();
		Bundle bud = getIntent().getBundleExtra("bundle");
		orderId = bud.getString("orderId");
		inflater = getLayoutInflater();
		// The cached value under "login.key" is sent as the telephone field and is also passed to
		// the body encoder in submit.
		tel = ACache.get(getActivity()).getAsString("login.key");

		myListView.setAdapter(new BaseAdapter()
		{
			int index;
			@Override
			public int getCount()
			{
				return datas.size();
			}

			@Override
			public Object getItem(int position)
			{
				return null;
			}

			@Override
			public long getItemId(int position)
			{
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A new row is inflated on every call and convertView is ignored, so the editors
				// start with no tag and the watchers below are always attached.
				View view = inflater.inflate(R.layout.item_ask_edit, null);
				final EditText et_price = (EditText) view.findViewById(R.id.et_price);
				final EditText et_name = (EditText) view.findViewById(R.id.et_name);
				WorkerQuoteOrderItemsDetail history = datas.get(position);
				// quantity holds the row's amount and remarks its name; text is set before any
				// watcher is attached, so filling the row does not write back or trigger a total
				// refresh.
				et_price.setText(history.quantity);
				et_name.setText(history.remarks);

				TextWatcher name = new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// Stores edits in the backing item, so typed text survives the row being
						// rebuilt and is seen by checkPostion and setPriceAll.
						history.remarks= s+"";
					}
				};
				TextWatcher price = new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						history.quantity= s+"";
					}
				};


				if(!(et_name.getTag() instanceof TextWatcher)){
					et_name.addTextChangedListener(name);
				}
				if(!(et_price.getTag() instanceof TextWatcher)){
					et_price.addTextChangedListener(price);
					// The amount editor also drives the shared watcher, so the total follows item
					// amounts.
					et_price.addTextChangedListener(watcher);
				}
				et_price.setTag(price);
				et_name.setTag(name);
				return view;
			}
		});
        // All four main fields share one watcher, so editing any of them recomputes the whole
        // total.
        et_priceAll.addTextChangedListener(watcher);
        et_price.addTextChangedListener(watcher);
        et_dates.addTextChangedListener(watcher);
		et_person.addTextChangedListener(watcher);
	}

	public void submit()
	{
		String price = et_price.getText().toString();
		if(TextUtils.isEmpty(price)){
			ToastUtil.showToast("请您输入人工费");
			return;
		}
		String person = et_person.getText().toString();
		if(TextUtils.isEmpty(person)){
			ToastUtil.showToast("请您输入人施工人数");
			return;
		}
		String dates = et_dates.getText().toString();
		if(TextUtils.isEmpty(dates)){
			ToastUtil.showToast("请您输入施工天数");
			return;
		}

		// Runs checkPostion again so body matches the current rows even when called directly.
		if(!checkPostion())return;

		HashMap<String,String> parameter = new HashMap<>();
		parameter.put("orderId",orderId);
		parameter.put("telephone",tel);
		parameter.put("workerNumber",person);
		parameter.put("laborFee",price);
		parameter.put("constructDays",dates);
		// The item list field is left out entirely when there is no materials cost and no complete
		// row.
		if(!body.isEmpty()){
			parameter.put("workerQuoteOrderItemsDetail",new Gson().toJson(body));
		}

		RequestParams params =
				new RequestParams(RequesterUtil.httpUrl+"order/submitOrderQuoteInfo.do");
		// The parameter map is encoded with the login key into a multipart body, and the session
		// id goes in a header.
		params.setBodyContent(
				RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, ACache.get(getActivity()).getAsString("login.key")));
		params.setMultipart(true);
		params.addHeader("session_id", BaseApplication.SESSIONID);
		// Loading is hidden in onFinished, which xUtils calls after success, error or cancel.
		getActivity().showLoading();
		EncryCommonCallBack cb = new EncryCommonCallBack()
		{

			@Override
			public void encrySuccess(String str)
			{
				ToastUtil.showToast("您已成功报价");
                // Other screens listening for this action can reload their order lists.
                sendBroadcast(new Intent("com.baiyin.refreshOrder"));
				finish();
			}

			@Override
			public void onRetry()
			{

			}

			@Override
			public void onCancelled(Callback.CancelledException cex)
			{

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback)
			{

			}

			@Override
			public void onFinished()
			{
				getActivity().hideLoading();
			}
		};
		x.http().post(params, cb);
	}



	@Event({R.id.button,R.id.iv_add,})
	private void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_add:
				// New rows start empty; checkPostion skips rows whose amount and name are both
				// empty.
				WorkerQuoteOrderItemsDetail bean = new WorkerQuoteOrderItemsDetail();
				datas.add(bean);
				((BaseAdapter)myListView.getAdapter()).notifyDataSetChanged();
				break;
			case R.id.button:
				if(!checkPostion())return;
				submit();
				break;
		}
	}

	/**
	 * Returns false on the first half-filled row and shows its 1-based position. Example: rows
	 * ("","") and ("5","") skip the first and stop on the second, reported as row 2.
	 */
	public boolean checkPostion(){
		body.clear();
		String priceAll = et_priceAll.getText().toString();
		if(!TextUtils.isEmpty(priceAll)){
			// Any materials cost goes in first as a named item ahead of the rows.
			body.add(new WorkerQuoteOrderItemsDetail("材料费用",priceAll));
		}
		for (int i = 0; i < datas.size(); i++) {
			WorkerQuoteOrderItemsDetail his = datas.get(i);
			if(TextUtils.isEmpty(his.quantity)&&TextUtils.isEmpty(his.remarks)){
				continue;
			}
			if (TextUtils.isEmpty(his.quantity) || TextUtils.isEmpty(his.remarks)) {
				ToastUtil.showToast("请您完善第" + (i + 1) + "条数据");
				return false;
			}else {
				body.add(his);
			}
		}
		return true;
	}
	private TextWatcher watcher = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{
           setPriceAll();

		}
	};
	/**
	 * Empty fields count as 0. Example: fee 200, 3 workers, 2 days, materials 100, item amounts
	 * "50" and "" give 200*3*2+100+50 = 1350, shown as "1350元".
	 */
	private void setPriceAll(){
		int price = 0;
		if(TextUtils.isEmpty(et_price.getText().toString())==false){
			price = Integer.parseInt(et_price.getText().toString());
		}
		int person = 0;
		if(TextUtils.isEmpty(et_person.getText().toString())==false){
			person = Integer.parseInt(et_person.getText().toString());
		}
		int dates = 0;
		if(TextUtils.isEmpty(et_dates.getText().toString())==false){
			dates = Integer.parseInt(et_dates.getText().toString());
		}

		int cailiao = 0;
		if(TextUtils.isEmpty(et_priceAll.getText().toString())==false){
			cailiao = Integer.parseInt(et_priceAll.getText().toString());
		}
		int all=  price*person*dates+cailiao;

		for (WorkerQuoteOrderItemsDetail item:
		       datas) {
			if(TextUtils.isEmpty(item.quantity)==false){
				all+=Integer.parseInt(item.quantity);
			}
		}
		tv_price.setText(all+"元");
	}
}
