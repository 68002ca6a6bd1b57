/*
 * Online-mode pretreatment: before payment it resets the shared coin balance and starts a silent,
 * preload-mode balance query, and a successful answer is stored through YoubiImpl.setYbBalance.
 */
package cn.m4399.recharge.control.payflow.prepay;

import android.content.Context;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.payimpl.YoubiImpl;
import cn.m4399.recharge.model.order.PayOrder;
import cn.m4399.recharge.provider.PayRequest;
import cn.m4399.recharge.utils.common.FtnnLog;

public class OnlinePretreater implements Pretreater {
	protected static final String TAG = "OnlinePrePay";

	@Override
	public void preprocess(Context context) {
		preInquiryYoubi(context);
	}

	/**
	 * 拉取账户游币的余额，为兑换游币提供支持
	 */
	private void preInquiryYoubi(Context context) {
		// Resetting first keeps a balance from an earlier query from being used while the new
		// query is pending or after it fails.
		YoubiImpl.clearYbBalance();

		PayOrder order = PayOrder.getOrder();
		YoubiImpl.inquiryYoubiImpl(context, order.getUid(), order.getToken(), RechargeSettings.getSettings().getGameUnion(), PayRequest.REQUEST_MODE_SILENT
		        | PayRequest.REQUEST_MODE_PRELOAD, new YoubiImpl.OnInquiryYoubiFinishedListener() {
			@Override
			public void onInquiryYoubiFinished(boolean isSuccessful, int status, String msg, String youbi) {
				FtnnLog.d(TAG, "Pre-inquiry youbi: " + isSuccessful + ", " + status + ", " + youbi);
				// On failure the balance stays at the UninquiryYoubi marker.
				if (isSuccessful) {
					YoubiImpl.setYbBalance(youbi);
				}
			}
		});
	}
}
