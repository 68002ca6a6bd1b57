/*
 * Shows a payment page in a WebView inside a dialog fragment and hands its outcome to the parser
 * set through setPayResultParser. Navigating to any address containing "ac=display" closes the
 * dialog and passes that address to parseResultUrl. A load error closes it and calls
 * onPayInWebAbnormal. Create instances through newInstance, which stores the card flag and start
 * address as arguments. Set the parser before the page can navigate, since both callbacks use it
 * unchecked.
 */
package cn.m4399.recharge.ui.widget;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.recharge.model.callbacks.PayResulUrlParser;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * 网页支付：加载支付页面，捕获结果地址(ac=display)交给结果解析者
 */
public class FtnnPayWebDialog extends DialogFragment {
	protected static final String TAG = "FtnnPayWebDialog";

	private PayResulUrlParser mParser;

	public static FtnnPayWebDialog newInstance(boolean isCard, String url) {
		Bundle b = new Bundle();
		b.putBoolean("is_card", isCard);
		b.putString("url", url);
		FtnnPayWebDialog dialog = new FtnnPayWebDialog();
		dialog.setArguments(b);
		return dialog;
	}

	public void setPayResultParser(PayResulUrlParser parser) {
		mParser = parser;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		boolean isCard = getArguments().getBoolean("is_card");
		// The card flag only picks which title string is shown.
		getDialog().setTitle(FtnnRes.RStringStr(isCard ? "m4399_rec_card_pay_title" : "m4399_rec_web_pay_title"));

		WebView webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				FtnnLog.v(TAG, "shouldOverrideUrlLoading: " + url);
				// The match is a plain substring test, so "ac=display" anywhere in the address
				// counts, including inside the query of another parameter.
				if (StringUtils.hasKeyword(url, "ac=display")) {
					dismiss();
					mParser.parseResultUrl(url);
					// Returning true keeps the WebView from loading the result address itself.
					return true;
				}
				// Any other address loads inside this WebView rather than in an outside browser.
				return false;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				dismiss();
				mParser.onPayInWebAbnormal(errorCode, description);
			}
		});
		webView.loadUrl(getArguments().getString("url"));
		return webView;
	}
}
