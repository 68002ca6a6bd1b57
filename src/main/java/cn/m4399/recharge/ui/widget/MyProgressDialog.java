/*
 * A non-cancelable progress dialog that can only be built through create. showDialog and
 * hideDialog check isShowing first, so repeated calls neither show it twice nor dismiss a hidden
 * dialog.
 */
package cn.m4399.recharge.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 请求过程中的进度框
 */
public class MyProgressDialog extends ProgressDialog {

	private MyProgressDialog(Context context) {
		super(context);
	}

	public static MyProgressDialog create(Context context, String msg) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		dialog.setMessage(msg);
		// The back key cannot close it, so every showDialog needs a matching hideDialog.
		dialog.setCancelable(false);
		return dialog;
	}

	public void showDialog() {
		if (!isShowing()) {
			show();
		}
	}

	public void hideDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
}
