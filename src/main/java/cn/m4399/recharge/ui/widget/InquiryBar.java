/*
 * A TextView that shows its prefix, balance and suffix joined together, redrawing after each
 * setter. It can also fetch the balance itself: startInquiry asks YoubiImpl in silent mode, shows
 * the balance only on success, then passes the outcome to the caller's listener either way.
 */
package cn.m4399.recharge.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.m4399.recharge.control.payimpl.YoubiImpl;
import cn.m4399.recharge.provider.PayRequest;

/**
 * 游币余额栏：前缀 + 余额 + 后缀
 */
public class InquiryBar extends TextView {
	/**
	 * Empty defaults let the bar draw before all three parts are known. For example, a prefix with
	 * no balance yet shows just the prefix.
	 */
	private String mPrefix = "";
	private String mBalance = "";
	private String mSuffix = "";

	public InquiryBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInquiryPrefix(String prefix) {
		mPrefix = prefix;
		update();
	}

	public void setInquirySuffix(String suffix) {
		mSuffix = suffix;
		update();
	}

	public void setYoubiBalance(String balance) {
		mBalance = balance;
		update();
	}

	private void update() {
		setText(mPrefix + mBalance + mSuffix);
	}

	/**
	 * 查询游币余额，成功时显示余额
	 */
	public void startInquiry(String uid, String token, String gameUnion, final OnInquiryFinihsedListener listener) {
		YoubiImpl.inquiryYoubiImpl(getContext(), uid, token, gameUnion, PayRequest.REQUEST_MODE_SILENT,
				new YoubiImpl.OnInquiryYoubiFinishedListener() {
					@Override
					public void onInquiryYoubiFinished(boolean isSuccessful, int status, String msg, String youbi) {
						// On failure the old balance text stays on screen.
						if (isSuccessful) {
							setYoubiBalance(youbi);
						}
						// Called on failure too, with the inquiry's message. The listener must not
						// be null.
						listener.onInquiryFinished(isSuccessful, msg, youbi);
					}
				});
	}

	public interface OnInquiryFinihsedListener {
		void onInquiryFinished(boolean success, String eMsg, String youbi);
	}
}
