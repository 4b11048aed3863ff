/*
 * Runs the phone-and-password login screen. The login button first requests storage permission,
 * and permissionSuccess then calls login(), which validates the fields and sends them through
 * LoginUtil with the shared callback. On success the callback caches the account and user model,
 * schedules JPush alias and tag registration, opens MainActivity and starts KeepLineService. Two
 * server error codes open a failure screen instead. onCreate prefills both fields from the cached
 * model and runs the version check once per application instance, while initClean ties each clear
 * button's visibility to its field's focus and content.
 */
package com.welvalix.work.ui.account;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.welvalix.work.BaseApplication;
import com.welvalix.work.KeepLineService;
import com.welvalix.work.MPermissionsActivity;
import com.welvalix.work.MainActivity;
import com.welvalix.work.R;
import com.welvalix.work.http.EncryCommonCallBack;
import com.welvalix.work.http.LoginUtil;
import com.welvalix.work.model.Result;
import com.welvalix.work.model.UserModel;
import com.welvalix.work.utils.ACache;
import com.welvalix.work.utils.JumpClass;
import com.welvalix.work.utils.ToastUtil;
import com.welvalix.work.utils.UpdateVersionUtils;
import com.google.gson.Gson;

import com.loopj.android.http.RequestHandle;

import java.util.Set;

import org.xutils.common.Callback;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_login)
public class LoginActivity extends MPermissionsActivity {
	/**
	 * Cache key for the last logged-in account. CommonInfoActivity and InsuranceHostoryActivity
	 * read the same key.
	 */
	static final String loginName = "login.key";
	@ViewInject(R.id.login_et_phone)
	private EditText edPhoneNum;
	@ViewInject(R.id.login_et_password)
	private EditText edPassword;
	@ViewInject(R.id.phone_clean)
	private View phone_clean;
	@ViewInject(R.id.password_clean)
	private View password_clean;
	final String[] PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private final int REQUEST_STORAGE = 1;
	RequestParams requestParams;
	LoginUtil loginUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserModel userModel = (UserModel) ACache.get(this).getAsObject("UserModel.key");
		// hasShow is stored on the application object, so only the first LoginActivity created in
		// a process runs the update check. checkVersion sets the flag before it checks.
		if (!BaseApplication.getBaseApplication().hasShow) {
			checkVersion();
		}
		setBackVisible(View.GONE);
		initClean();
		isLogining = false;
		setTitleVisible(View.INVISIBLE);
		if (userModel != null) {
			edPhoneNum.setText(userModel.telephone);
			// Posting delays the focus request until the view's message queue runs, after onCreate
			// has finished, so the cursor ends up in the password field.
			edPhoneNum.post(new Runnable() {
				@Override
				public void run() {
					edPassword.requestFocus();
				}
			});
			edPassword.setText(userModel.userPsd);
		}
		outRequestFocus(R.id.login_et_phoneView, R.id.login_et_phone);
		outRequestFocus(R.id.login_et_passwordView, R.id.login_et_password);
	}

	RequestHandle requestHandle;

	/**
	 * The account must be non-empty, exactly 11 characters long and start with "1"; the password
	 * must be non-empty and at least 5 characters. For example, an 11-character account starting
	 * with "2" fails the prefix check, and the password "1234" fails the length check. userAccount
	 * and pwd are kept in fields because the callback reads them on success and on retry.
	 */
	public void login() {
		userAccount = edPhoneNum.getText().toString();
		pwd = edPassword.getText().toString();
		if (TextUtils.isEmpty(userAccount)) {
			ToastUtil.showToast("请填写登录账号");
		} else if (userAccount.length() != 11 || !userAccount.startsWith("1")) {
			ToastUtil.showToast("请检查手机号码是否正确");
		} else if (TextUtils.isEmpty(pwd)) {
			ToastUtil.showToast("请填写密码");
		} else if (pwd.length() < 5) {
			ToastUtil.showToast("请检查密码格式是否正确");
		} else {
			loginUtil = LoginUtil.getInstance(this);
			// The cast holds because callback is built as an EncryCommonCallBack, even though the
			// field is typed as CommonCallback<String>.
			loginUtil.setCommonCallBack((EncryCommonCallBack) callback);
			loginUtil.login(userAccount, pwd);
		}
	}

	String userAccount;
	String pwd;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		isLogining = false;
	}

	/**
	 * Each clear button shows only while its field is focused and non-empty. The focus listener
	 * handles focus changes, the text watcher handles edits made while focused, and losing focus
	 * always hides the button.
	 */
	private void initClean() {
		edPhoneNum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (edPhoneNum.length() != 0) {
						phone_clean.setVisibility(View.VISIBLE);
					} else {
						phone_clean.setVisibility(View.INVISIBLE);
					}
				} else {
					phone_clean.setVisibility(View.INVISIBLE);
				}
			}
		});
		edPhoneNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Edits to an unfocused field leave the button as the focus listener last set it.
				boolean focused = edPhoneNum.isFocused();
				if (focused) {
					if (edPhoneNum.length() != 0) {
						phone_clean.setVisibility(View.VISIBLE);
					} else {
						phone_clean.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
		edPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (edPassword.length() != 0) {
						password_clean.setVisibility(View.VISIBLE);
					} else {
						password_clean.setVisibility(View.INVISIBLE);
					}
				} else {
					password_clean.setVisibility(View.INVISIBLE);
				}
			}
		});
		edPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				boolean focused = edPassword.isFocused();
				if (focused) {
					if (edPassword.length() != 0) {
						password_clean.setVisibility(View.VISIBLE);
					} else {
						password_clean.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}

	@Event(R.id.btn_ok)
	private void login(View v) {
		// login() is not called here directly. It runs from permissionSuccess when that is called
		// with REQUEST_STORAGE.
		startPermissionsActivity();
	}

	@Override
	public void permissionSuccess(int requestCode) {
		super.permissionSuccess(requestCode);
		switch (requestCode) {
			case REQUEST_STORAGE:
				try {
					login();
				} catch (Exception e) {
				}
				break;
		}
	}

	/**
	 * One handler serves four views. The two clear buttons empty their field and refocus it, while
	 * register and find-password both open RegistActivity and are told apart by the "type" extra,
	 * 0 or 1.
	 */
	@Event(value = {R.id.phone_clean, R.id.password_clean, R.id.tv_regist, R.id.tv_findpsd})
	private void textClean(View v) {
		switch (v.getId()) {
			case R.id.phone_clean:
				edPhoneNum.getEditableText().clear();
				edPhoneNum.requestFocus();
				break;
			case R.id.password_clean:
				edPassword.getEditableText().clear();
				edPassword.requestFocus();
				break;
			case R.id.tv_regist:
				Intent intent = new Intent(this, RegistActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
				break;
			case R.id.tv_findpsd:
				Intent resetIntent = new Intent(this, RegistActivity.class);
				resetIntent.putExtra("type", 1);
				startActivity(resetIntent);
				break;
		}
	}

	private void startPermissionsActivity() {
		requestPermission(PERMISSIONS, REQUEST_STORAGE);
	}

	/**
	 * 极光推送
	 */
	private static final int SET_ALIAS_DELAY = 1001;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Null messages are ignored. A message with what == 1 cancels requestHandle when it is
			// set and not already cancelled.
			if (msg == null) {
				return;
			}
			switch (msg.what) {
				case 1:
					if (requestHandle != null && !requestHandle.isCancelled()) {
						requestHandle.cancel(true);
					}
					break;

			}
		}
	};



	/**
	 * finish closes the login screen after MainActivity is started, so pressing back does not
	 * return to it.
	 */
	private void checkMessage() {
		JumpClass.page(LoginActivity.this, MainActivity.class);
		finish();
	}

	private CommonCallback<String> callback = new EncryCommonCallBack() {
		@Override
		public void encrySuccess(String responseString) {
			// If data in the reply is null, nothing is cached and the screen stays as it is.
			final UserModel userModel = new Gson().fromJson(responseString, UserModel.class);
			if (userModel.data != null) {
				ACache.get(getActivity()).put(loginName, userAccount);
				// The typed password and account are written into the model before it is cached
				// under "UserModel.key". onCreate reads that entry back to prefill the fields.
				userModel.userPsd = pwd;
				userModel.telephone = userAccount;
				ACache.get(getActivity()).put("UserModel.key", userModel);
				// The alias and tags from the reply are registered with JPush SET_ALIAS_DELAY
				// (1001 ms) later, on a Handler bound to this thread. The screen switch below does
				// not wait for this.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						JPushInterface.setAliasAndTags(BaseApplication.getBaseApplication(), userModel.data.push_alias, userModel.data.push_tags, new TagAliasCallback() {
							@Override
							public void gotResult(int responseCode, String alias, Set<String> tags) {

							}
						});
					}
				}, SET_ALIAS_DELAY);
				checkMessage();
				KeepLineService.startAline(getActivity());
			}
		}

		@Override
		public void onRetry() {
			// Resends using the account and password stored by the last login() call.
			loginUtil.login(userAccount, pwd);
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			super.onError(ex, isOnCallback);
		}

		@Override
		public void onCancelled(Callback.CancelledException cex) {

		}

		@Override
		public void onFinished() {
			hideLoading();
		}

		@Override
		public boolean onMessageError(Result model) {
			// Returns false when one of the two listed codes opened RegistSucessActivity, and true
			// for any other code. Both screens get title, content and icon extras; only the second
			// also gets flag "regist".
			boolean result = false;
			if (model.code.equals("12101101")) {
				Intent intent = new Intent(getActivity(), RegistSucessActivity.class);
				intent.putExtra("title", "登录失败!");
				intent.putExtra("content", "抱歉！输入的用户名或密码错误，请\n确认后在输入。");
				intent.putExtra("drawable", R.mipmap.icon_login_fail);
				startActivity(intent);
			} else if (model.code.equals("12101102")) {
				Intent intent = new Intent(getActivity(), RegistSucessActivity.class);
				intent.putExtra("title", "登录失败!");
				intent.putExtra("content", "抱歉！你尚未注册，请注册后，在进\n行登录哦~");
				intent.putExtra("drawable", R.mipmap.icon_login_fail);
				intent.putExtra("flag", "regist");
				startActivity(intent);
			} else {
				result = true;
			}
			return result;
		}
	};

	public void checkVersion() {
		BaseApplication.getBaseApplication().hasShow = true;
		UpdateVersionUtils.getInstance(this).checkVersion(false);
	}

}
