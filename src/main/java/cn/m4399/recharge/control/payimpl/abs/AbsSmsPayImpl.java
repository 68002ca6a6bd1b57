/*
 * Drives SMS-based payment. Once PayImpl's shared checks pass, it places an order through a JSON
 * request, stores the returned order number in mPorder and hands the reply to the subclass's
 * onPlaceOrderSuccess. Subclasses later call inquirySmsResult to ask the server for that order's
 * status. A complete success ends the transaction, any other status falls back to
 * SmsTimerFragment, and a failed or empty reply ends it as a missing result. mPorder must be set
 * by the order callback before any inquiry, since the inquiry URL and every PayResult carry it.
 */
package cn.m4399.recharge.control.payimpl.abs;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.ordertransactor.JsonRequestTransactor;
import cn.m4399.recharge.control.strategy.checkinput.SeriesInputChecker;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.FragmentSwitcher;
import cn.m4399.recharge.model.callbacks.OnSmsTimerFinishedListener;
import cn.m4399.recharge.model.order.PayOrder;
import cn.m4399.recharge.provider.PayRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.fragment.concrete.other.SmsTimerFragment;
import cn.m4399.recharge.utils.common.FtnnLog;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public abstract class AbsSmsPayImpl extends PayImpl {
    protected static final String TAG = "ManSmsPayImpl";

    /**
     * onInquiryFinished treats a payment as finished only when upstat has this value and
     * order_stat is "1" and stat is "success".
     */
    private static final int INQUIRY_UPSTAT = 1;// 手动短信，短信到达状态，充值结果

    public AbsSmsPayImpl(FragmentActivity fragActivity, int id) {
        super(fragActivity, id);

        // SMS payments validate the amount with SeriesInputChecker; PayImpl.checkInputSum uses
        // whichever checker is set here.
        mInputChecker = new SeriesInputChecker();
    }

    @Override
    public boolean transactor(PayOrder order, FragmentSwitcher fSwitcher) {
        // super.transactor returns true when the pay type is in maintenance or the order check
        // fails, so the order is placed only when it returns false; either way this method returns
        // true.
        if (!super.transactor(order, fSwitcher)) {
            RequestParams params = orderToRequestParams(String.valueOf(mId));
            PayRequest<JSONObject> request = new PayRequest<JSONObject>(mFragActivity,
                    new JsonRequestTransactor(params),
                    new PayRequest.OnPayRequestFinishedListener<JSONObject>() {
                        @Override
                        public void onRequestFinished(boolean status, int code, String msg,
                                JSONObject jsonObject) {
                            if (status) {
                                // Kept for inquirySmsResult and every later PayResult; optString
                                // gives an empty string rather than null when the reply has no
                                // order field.
                                mPorder = jsonObject.optString("order");
                                onPlaceOrderSuccess(jsonObject);
                            } else {
                                showOrderError(msg);
                            }
                        }
                    });

            request.request(RStringStr("m4399_rec_on_processing"));
        }
        return true;
    }

    /**
     * Called only after order placement succeeds, once mPorder has been set from the same reply.
     */
    protected abstract void onPlaceOrderSuccess(JSONObject jsonObject);

    /**
     * Overrides the base check so SMS payments skip mInputChecker.checkOrder and go on to order
     * placement unless the pay type is in maintenance.
     */
    protected boolean checkOrder() {
        return true;
    }

    /**
     * Issues one asynchronous GET for the current mPorder. A JSON object reply goes to
     * onInquiryFinished, while a null object or either failure callback (JSON or plain-text error
     * body) ends the transaction through onInquiryError.
     */
    protected void inquirySmsResult() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://pay.example/pay/sdk_pay_notify.php?ac=display&porder=" + mPorder;
        FtnnLog.v(TAG, "inquirySmsResult, url: " + url);
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                FtnnLog.v(TAG, "inquirySmsResult: onSuccess: [ statusCode=" + statusCode
                        + ", response=" + response + "]");
                if (response == null) {
                    onInquiryError();
                } else {
                    onInquiryFinished(response);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                FtnnLog.v(TAG, "inquirySmsResult: onFailure: [ statusCode=" + statusCode
                        + ", errorResponse=" + errorResponse + "]");

                onInquiryError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                FtnnLog.v(TAG, "inquirySmsResult: onFailure: [ statusCode=" + statusCode
                        + ", responseString=" + responseString + "]");

                onInquiryError();
            }
        });
    }

    private void onInquiryFinished(JSONObject jObject) {
        // A missing upstat reads as 0, which sends the flow to the timer. Example: upstat 1,
        // order_stat "1", stat "success" finishes as result_success; upstat 0, or order_stat "0"
        // with the other two matching, goes to inquiryInTimer.
        final int upstat = jObject.optInt("upstat");
        if (upstat == INQUIRY_UPSTAT && jObject.optString("order_stat").equals("1")
                && jObject.optString("stat").equals("success")) {
            int code = PayResult.result_success;
            PayResult result = new PayResult(mId, code, getCodeMsg(code), mPorder, null, 1);
            onTransactionFinished(result, ResultMode.SHOW);
        } else {
            inquiryInTimer();
        }
    }

    private void onInquiryError() {
        // Reports result_miss_result and passes the pay type's unknownError text as the fifth
        // PayResult argument.
        int code = PayResult.result_miss_result;
        PayResult result = new PayResult(mId, code, getCodeMsg(code), mPorder,
                mPayType.payField.unknownError, 1);
        onTransactionFinished(result, ResultMode.SHOW);
    }

    /**
     * Hands the wait to SmsTimerFragment, which gets the order number in its arguments under
     * "porder". Whatever PayResult it reports when its timer runs off closes the transaction. This
     * relies on mFragSwitcher, which transactor sets.
     */
    public void inquiryInTimer() {
        Bundle b = new Bundle();
        b.putString("porder", mPorder);
        SmsTimerFragment fragment = new SmsTimerFragment();
        fragment.setArguments(b);
        fragment.setTimerRunoffListener(new OnSmsTimerFinishedListener() {
            @Override
            public void onSmsTimerFinished(PayResult result) {
                onTransactionFinished(result, ResultMode.SHOW);
            }
        });
        mFragSwitcher.switchFragment(fragment, mId);
    }
}
