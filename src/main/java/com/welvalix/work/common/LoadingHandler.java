/*
 * Keeps at most one LoadingDialog per handler. showLoading creates and shows it once and later
 * only updates its text; hideLoading dismisses it and drops it so the next call builds a new one.
 * All dialog errors are swallowed.
 */
package com.welvalix.work.common;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.welvalix.work.BaseActivity;

public class LoadingHandler {

	private Context _context;
	private LoadingDialog _loadingDialog;

	public LoadingHandler(Context context) {
		_context = context;
	}

	public LoadingHandler(Fragment fragment) {
		// Taken once here; if the fragment has no activity yet, showLoading returns null.
		_context = fragment.getActivity();
	}

	/**
	 * 1.显示预加载窗口 2.返回当前弹出窗口实例
	 * 
	 * @return 正在加载窗口实例
	 */
	public LoadingDialog showLoading() {
		return showLoading("正在加载…");
	}

	/**
	 * 1.显示预加载窗口 2.返回当前弹出窗口实例
	 * 
	 * @param msg
	 *            显示的文字
	 * @return 正在加载窗口实例
	 */
	public LoadingDialog showLoading(String msg) {
		if (_context == null) {
			return null;
		}
		// Skips showing a dialog on an activity that is already closing.
		if (_context instanceof BaseActivity
				&& ((BaseActivity) _context).isFinishing()) {
			return null;
		}
		if (_loadingDialog != null) {
			return updateLoading(msg);
		}
		try {
			// If construction throws, the field stays null and null is returned; if show throws,
			// the unshown instance is returned.
			_loadingDialog = new LoadingDialog(_context,msg);
			_loadingDialog.setMessage(msg);
			_loadingDialog.show();
		} catch (Exception e) {
		}
		return _loadingDialog;
	}

	public LoadingDialog updateLoading(String msg) {
		try {
			if (_loadingDialog != null) {
				_loadingDialog.setMessage(msg);
			}
			if (!_loadingDialog.isShowing()) {
				_loadingDialog.show();
			}
		} catch (Exception e) {
		}
		return _loadingDialog;
	}

	/**
	 * 隐藏预加载窗口
	 */
	public void hideLoading() {
		try {
			if (_loadingDialog != null) {
				if (_loadingDialog.isShowing()) {
					_loadingDialog.dismiss();
					// Only a showing dialog is dropped; a hidden one is kept and shown again by
					// the next showLoading.
					_loadingDialog = null;
				}
			}
		} catch (Exception e) {
		}
	}

}
