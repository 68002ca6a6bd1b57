/*
 * An AlertDialog preset with one positive button labelled by the confirm string. Its null listener
 * means a click only closes the dialog.
 */
package cn.m4399.recharge.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 说明对话框：标题、说明与一个确认按钮
 */
public class FtnnInstructDialog extends AlertDialog {

	public FtnnInstructDialog(Context context) {
		super(context);
		setButton(BUTTON_POSITIVE, FtnnRes.RStringStr("m4399_rec_confirm"), (DialogInterface.OnClickListener) null);
	}
}
