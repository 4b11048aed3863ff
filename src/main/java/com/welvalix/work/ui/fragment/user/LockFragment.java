/*
 * Lets the signed-in worker view and set the account that receives payouts: Alipay, WeChat or bank
 * card. onCreateView fires three independent posts, for stored payment info, payment modes and
 * banks, each carrying the session id header. Their responses fill paymentType, bankBeens and
 * info, and the two choice popups do nothing until their list has arrived. setType flips the
 * screen between an edit form and a masked read-only view, and setBankInfo picks the mode from
 * whether the stored account is empty. subType records the chosen method and decides which inputs
 * submit checks and sends.
 */
package com.welvalix.work.ui.fragment.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.BaseFragment;
import com.welvalix.work.R;
import com.welvalix.work.common.InfoDialogUtils;
import com.welvalix.work.common.PopupWindowUtils;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.RequesterUtil;
import com.welvalix.work.model.BankBean;
import com.welvalix.work.model.LockBankInfo;
import com.welvalix.work.model.PaymentType;
import com.welvalix.work.ui.user.SettingActivity;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.JumpClass;
import com.welvalix.work.utils.ToastUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 锁定账户管理
 */
public class LockFragment extends BaseFragment
{
	public final static int TYPE_EDIT=0;//编辑模式
	public final static int TYPE_DONE=1;//查看模式
	/**
	 * Starts in edit mode until the stored-info response calls setBankInfo, which may switch to
	 * view mode.
	 */
	private int type=TYPE_EDIT;
	private View root;
	@ViewInject(R.id.tv_Mode)
	private TextView tv_Mode;
	@ViewInject(R.id.tv_chooseBanck)
	private TextView tv_choose;
	@ViewInject(R.id.et_name)
	private EditText et_name;
	@ViewInject(R.id.et_bankCard)
	private EditText et_card;
	@ViewInject(R.id.et_account)
	private EditText et_account;
	@ViewInject(R.id.tv_bank)
	private TextView tv_bank;
	@ViewInject(R.id.tv_bankCard)
	private TextView tv_bankCode;
	@ViewInject(R.id.tv_bankBranch)
	private TextView tv_bankBranch;
	@ViewInject(R.id.tv_account)
	private TextView tv_account;
	@ViewInject(R.id.tv_bankMode)
	private TextView tv_bankMode;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.et_bankBranch)
	private EditText et_bankBranch;
	@ViewInject(R.id.ll_edit)
	private View ll_edit;
	@ViewInject(R.id.ll_doneBank)
	private View ll_doneBank;
	@ViewInject(R.id.ll_acount)
	private View ll_account;
	@ViewInject(R.id.ll_ali)
	private View ll_ali;
	@ViewInject(R.id.ll_bank)
	private View ll_bank;
	@ViewInject(R.id.button)
	private Button button;
	@ViewInject(R.id.ll_submit)
	private View ll_submit;
	@ViewInject(R.id.ll_tips)
	private View ll_tips;
	/**
	 * Login key read from ACache; every request passes it to encodeParameterNoEncrip along with
	 * the parameter map.
	 */
	private String tel;
	/**
	 * Shared by all requests and overwritten by each new one, so it only ever describes the latest
	 * post.
	 */
	RequestParams requestParams;
	private HashMap<String,String> parameter;
	public static final  String ALIPAY="alipay";
	public static final String WECHAT="wechat";
	public static final String BANK="bank";
	PaymentType paymentType;
	PaymentType selectPayment;
	BankBean selectBank;
	/**
	 * Holds the server's paymentType string once a mode is picked; submit treats any value other
	 * than alipay or wechat as a bank card.
	 */
	public String subType=ALIPAY;
	ArrayList<BankBean> bankBeens;
	ImageLoader loader;
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
			savedInstanceState)
	{
		// The inflated root is kept across view recreation, so the form is only inflated once per
		// fragment instance.
		if(root==null) root=inflater.inflate(R.layout.fragment_lock,null);
		ViewGroup parent= (ViewGroup) root.getParent();
		// A view can have only one parent, so the cached root is detached from its old container
		// before it is returned again.
		if(parent!=null)
		{
			parent.removeView(root);
		}
		tel= ACache.get(getActivity()).getAsString("login.key");
		// Injection must follow inflation, because the @ViewInject fields are looked up inside
		// root.
		x.view().inject(this,root);
		initData();
		return root;
	}
	private void setType(int type)
	{
		if(type==TYPE_EDIT)
		{
			ll_edit.setVisibility(View.VISIBLE);
			ll_submit.setVisibility(View.GONE);
			ll_bank.setVisibility(View.GONE);
			ll_tips.setVisibility(View.VISIBLE);
			button.setText("提  交");
		}else
		{
			ll_submit.setVisibility(View.VISIBLE);
			ll_edit.setVisibility(View.GONE);
			ll_tips.setVisibility(View.GONE);
			button.setText("编  辑");
		}
		this.type=type;
	}
	private void initData()
	{
		// The three requests run asynchronously and may complete in any order.
		getLockBankInfo();
		getBankMode();
		getBankList();
	}

	@Event({R.id.tv_Mode,R.id.tv_chooseBanck,R.id.button})
	private void onClick(View  view)
	{
		switch (view.getId())
		{
			case R.id.button:
				// In view mode the button switches to edit and refills the inputs from the last
				// loaded info; in edit mode it validates and posts.
				if(TYPE_DONE==type)
				{
					setType(TYPE_EDIT);
					setEditInfo(info);
				}else
					submit();
				break;
			case R.id.rl_head:
				InfoDialogUtils.getInstance(getActivity()).showPic(this);
				break;
			case R.id.tv_Mode:
				// The popup opens only after the payment-mode response has arrived and parsed with
				// a data list.
				if(paymentType!=null&&paymentType.data!=null)
				{
					PopupWindowUtils utils=PopupWindowUtils.getInstance(getActivity());
					utils.setOnPayListener(new PopupWindowUtils.OnPayListener()
					{
						@Override
						public void onSelected(int position)
						{
							selectPayment=paymentType.data.get(position);
							tv_Mode.setText(selectPayment.toString());
							// Alipay and WeChat share one account input and differ only in its
							// hint; any other mode shows the bank fields instead.
							if(ALIPAY.equals(selectPayment.paymentType))
							{
								ll_bank.setVisibility(View.GONE);
								ll_account.setVisibility(View.VISIBLE);
								et_account.setHint("请您输入您的支付宝账号");
							}else if(WECHAT.equals(selectPayment.paymentType))
							{
								ll_bank.setVisibility(View.GONE);
								ll_account.setVisibility(View.VISIBLE);
								et_account.setHint("请您输入您的微信账号");
							}else
							{
								ll_bank.setVisibility(View.VISIBLE);
								ll_account.setVisibility(View.GONE);
							}
							subType=selectPayment.paymentType;
						}
					});
					utils.showPayment(view,paymentType.data);
				}
				break;
			case R.id.tv_chooseBanck:
				// bankBeens stays null until the bank-list response arrives, so the popup cannot
				// open before then.
				if(bankBeens!=null)
				{
					PopupWindowUtils utils=PopupWindowUtils.getInstance(getActivity());
					utils.setOnPayListener(new PopupWindowUtils.OnPayListener()
					{
						@Override
						public void onSelected(int position)
						{
							selectBank=bankBeens.get(position);
							tv_choose.setText(selectBank.toString());
						}
					});
					utils.showPayment(view,bankBeens);
				}
				break;
			case R.id.setting:
				JumpClass.page(getActivity(),SettingActivity.class);
				break;
		}
	}
	private void getBankMode()
	{
		requestParams=new RequestParams(RequesterUtil.httpUrl+"constants/getPaymentList.do");
		parameter=new HashMap<String,String>();
		requestParams.addHeader("session_id", BaseApplication.SESSIONID);
		requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel));
		x.http().post(requestParams, new EncryCommonCallBack()
		{
			@Override
			public void encrySuccess(String responseString)
			{
				// The whole response is stored, and the mode popup lists its data entries.
				paymentType=new Gson().fromJson(responseString,PaymentType.class);
			}

			@Override
			public void onRetry()
			{

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback)
			{

			}

			@Override
			public void onCancelled(CancelledException cex)
			{

			}

			@Override
			public void onFinished()
			{

			}
		});
	}
	private void getBankList()
	{
		requestParams=new RequestParams(RequesterUtil.httpUrl+"constants/getBankList.do");
		parameter=new HashMap<String,String>();
		requestParams.addHeader("session_id", BaseApplication.SESSIONID);
		requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel));
		x.http().post(requestParams, new EncryCommonCallBack()
		{
			@Override
			public void encrySuccess(String responseString)
			{
				BankBean bankBeen=new Gson().fromJson(responseString,BankBean.class);
				// A response without data leaves any earlier list in place.
				if(bankBeen!=null&&bankBeen.data!=null)
				{
					bankBeens=bankBeen.data;
				}
			}

			@Override
			public void onRetry()
			{

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback)
			{

			}

			@Override
			public void onCancelled(CancelledException cex)
			{

			}

			@Override
			public void onFinished()
			{

			}
		});
	}
	private void submit()
	{
		parameter=new HashMap<String,String>();
		// Fields are checked in order, and the first empty one shows a toast and returns before
		// any request is sent.
		if(subType.equals(ALIPAY))
		{
			String acount=et_account.getText().toString();
			if(TextUtils.isEmpty(acount))
			{
				ToastUtil.showToast("请您输入您的支付宝账号");
				return;
			}
			parameter.put("alipayAccount",acount);
		}else if(subType.equals(WECHAT))
		{
			String acount=et_account.getText().toString();
			if(TextUtils.isEmpty(acount))
			{
				ToastUtil.showToast("请您输入您的微信账号");
				return;
			}
			parameter.put("wechatAccount",acount);
		}else
		{
			// In bank mode this label must be non-empty, either picked in the popup or prefilled
			// by setEditInfo.
			String bankType=tv_choose.getText().toString();
			if(TextUtils.isEmpty(bankType))
			{
				ToastUtil.showToast("请您选择银行类型");
				return;
			}
			// If no bank was picked this session, for example after setEditInfo prefilled the
			// label, the id comes from the last loaded info.
			String bankId=selectBank!=null?selectBank.bankId:info.bankId;
			parameter.put("bankId",bankId);
			String bankNo=et_card.getText().toString();
			if(TextUtils.isEmpty(bankNo))
			{
				ToastUtil.showToast("请您输入银行卡卡号");
				return;
			}
			parameter.put("bankNo",bankNo);
			String branchBankName=et_bankBranch.getText().toString();
			if(TextUtils.isEmpty(branchBankName))
			{
				ToastUtil.showToast("请您输入开户支行名称");
				return;
			}
			parameter.put("branchBankName",branchBankName);
			String cardHolder=et_name.getText().toString();
			if(TextUtils.isEmpty(cardHolder))
			{
				ToastUtil.showToast("请您输入收款人姓名");
				return;
			}
			parameter.put("cardHolder",cardHolder);
		}
		// paymentType is added for every mode, alongside only the fields of the chosen one.
		parameter.put("paymentType",subType);
		requestParams=new RequestParams(RequesterUtil.httpUrl+"worker/paymentInfo.do");
		requestParams.addHeader("session_id", BaseApplication.SESSIONID);
		requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel));
		x.http().post(requestParams, new EncryCommonCallBack()
		{
			@Override
			public void encrySuccess(String responseString)
			{
				ToastUtil.showToast("提交成功！");
				// After success it reloads the stored info, whose response runs setBankInfo again
				// and shows the masked view.
				getLockBankInfo();
				setType(TYPE_DONE);
			}

			@Override
			public void onRetry()
			{

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback)
			{

			}

			@Override
			public void onCancelled(CancelledException cex)
			{

			}

			@Override
			public void onFinished()
			{

			}
		});
	}
	/**
	 * Masks characters 3 to 6 with stars and keeps the rest; shorter values are starred from index
	 * 3 on, and values under 3 characters come back unchanged. Example: "13812345678" gives
	 * "138****5678", and "abcde" gives "abc**".
	 */
	public String formatAcount(String account)
	{
		if(account.length()>=3)
		{
			String mask="";
			if(account.length()<7)
			{
				for(int i=3;i<account.length();i++)
				{
					mask+="*";
				}
				account=account.substring(0,3)+mask;
			}else
			{
				for(int i=3;i<7;i++)
				{
					mask+="*";
				}
				account=account.substring(0,3)+mask+account.substring(7,account.length());
			}
		}
		return account;
	}
	/**
	 * Keeps the first 4 and everything from index 12 on, and replaces characters 4 to 11 with a
	 * fixed star pattern. Example: "6222021234567890" gives "6222 **** **** 7890"; numbers shorter
	 * than 12 are returned as they are.
	 */
	public String formateBankNo(String cardNo)
	{
		if(cardNo.length()>=12)
		{
			String mask=" **** **** ";
			cardNo=cardNo.substring(0,4)+mask+cardNo.substring(12,cardNo.length());
		}
		return cardNo;
	}

	/**
	 * Chooses the mode from the stored paymentType, and any value other than alipay or wechat
	 * counts as bank. An empty account for that mode opens the edit form preset to it; otherwise
	 * the masked read-only view is shown.
	 */
	public void setBankInfo(LockBankInfo info)
	{
		if("alipay".equals(info.paymentType))
		{
			if(TextUtils.isEmpty(info.alipayAccount))
			{
				// setType(TYPE_EDIT) hides ll_bank, so each branch afterwards sets the account and
				// bank sections it needs.
				setType(TYPE_EDIT);
				et_account.setHint("请您输入您的支付宝账号");
				ll_account.setVisibility(View.VISIBLE);
				ll_bank.setVisibility(View.GONE);
				subType=ALIPAY;
				tv_Mode.setText("支付宝");
			}else
			{
				setType(TYPE_DONE);
				ll_doneBank.setVisibility(View.GONE);
				ll_ali.setVisibility(View.VISIBLE);
				tv_bankMode.setText("支付宝");
				String	acount=""+info.alipayAccount;
				tv_account.setText(formatAcount(acount));
			}
		}else if("wechat".equals(info.paymentType))
		{
			if(TextUtils.isEmpty(info.wechatAccount))
			{
				setType(TYPE_EDIT);
				subType=WECHAT;
				et_account.setHint("请您输入您的微信账号");
				ll_account.setVisibility(View.VISIBLE);
				tv_Mode.setText("微信");
				ll_bank.setVisibility(View.GONE);
			}else
			{
				setType(TYPE_DONE);
				ll_doneBank.setVisibility(View.GONE);
				ll_ali.setVisibility(View.VISIBLE);
				tv_bankMode.setText("微信");
				String acount=""+info.wechatAccount;
				tv_account.setText(formatAcount(acount));
			}
		}else
		{
			if(TextUtils.isEmpty(info.bankNo))
			{
				setType(TYPE_EDIT);
				subType=BANK;
				tv_Mode.setText("银行卡");
				ll_account.setVisibility(View.GONE);
				ll_bank.setVisibility(View.VISIBLE);
			}else
			{
				setType(TYPE_DONE);
				ll_doneBank.setVisibility(View.VISIBLE);
				ll_ali.setVisibility(View.GONE);
				tv_bankMode.setText("银行卡收款");
				tv_bank.setText(info.bankName);
				tv_bankBranch.setText(info.branchBankName);
				String bankNo=""+info.bankNo;
				tv_bankCode.setText(formateBankNo(bankNo));
				tv_bankBranch.setText(info.branchBankName);
				String cardHolder=""+info.cardHolder;
				// Replaces the first character with a star, so "Alice" shows as "*lice";
				// one-character names are shown as they are.
				if(info.cardHolder.length()>1)
				{
					cardHolder="*"+info.cardHolder.substring(1,info.cardHolder.length());
				}
				tv_name.setText(cardHolder);
			}
		}
	}
	/**
	 * Last stored payment info from the server, used to prefill the edit form and as the fallback
	 * bank id in submit.
	 */
	LockBankInfo info;
	private void getLockBankInfo()
	{
		requestParams=new RequestParams(RequesterUtil.httpUrl+"worker/queryPaymentInfo.do");
		parameter=new HashMap<String,String>();
		requestParams.addHeader("session_id", BaseApplication.SESSIONID);
		requestParams.setBodyContent(RequesterUtil.getInstance().encodeParameterNoEncrip(parameter, tel));
		x.http().post(requestParams, new EncryCommonCallBack()
		{
			@Override
			public void encrySuccess(String responseString)
			{
				LockBankInfo bankInfo=new Gson().fromJson(responseString,LockBankInfo.class);
				// setBankInfo runs before info is assigned; both happen only when the response
				// parses with a data object.
				if(bankInfo!=null&&bankInfo.data!=null)
				{
					setBankInfo(bankInfo.data);
					info=bankInfo.data;
				}
			}

			@Override
			public void onRetry()
			{

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback)
			{

			}

			@Override
			public void onCancelled(CancelledException cex)
			{

			}

			@Override
			public void onFinished()
			{

			}
		});
	}
	/**
	 * Copies a stored non-empty account back into the inputs and sets subType to match. When info
	 * is null or that account is empty, the inputs and subType are left as they are.
	 */
	public void setEditInfo(LockBankInfo info)
	{
		if(info!=null)
		{
			if("alipay".equals(info.paymentType))
			{
				if(!TextUtils.isEmpty(info.alipayAccount))
				{
					et_account.setText(""+info.alipayAccount);
					ll_account.setVisibility(View.VISIBLE);
					ll_bank.setVisibility(View.GONE);
					subType=ALIPAY;
					tv_Mode.setText("支付宝");
				}
			}else if("wechat".equals(info.paymentType))
			{
				if(!TextUtils.isEmpty(info.wechatAccount))
				{
					subType=WECHAT;
					et_account.setText(""+info.wechatAccount);
					ll_account.setVisibility(View.VISIBLE);
					tv_Mode.setText("微信");
					ll_bank.setVisibility(View.GONE);
				}
			}else
			{
				if(!TextUtils.isEmpty(info.bankNo))
				{
					subType=BANK;
					tv_Mode.setText("银行卡");
					ll_account.setVisibility(View.GONE);
					ll_bank.setVisibility(View.VISIBLE);
					et_bankBranch.setText(info.branchBankName);
					tv_choose.setText(info.bankName);
					et_card.setText(""+info.bankNo);
					et_name.setText(""+info.cardHolder);
				}
			}
		}
	}
	/**
	 * A retry handler that re-posts whatever requestParams holds at that moment, passing itself as
	 * the callback again.
	 */
	private Callback.CommonCallback<String> callback=new EncryCommonCallBack()
	{

		@Override
		public void onRetry()
		{
			x.http().post(requestParams, this);
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback)
		{

		}

		@Override
		public void onCancelled(CancelledException cex)
		{

		}

		@Override
		public void onFinished()
		{

		}

		@Override
		public void encrySuccess(String responseString)
		{

		}
	};

}
