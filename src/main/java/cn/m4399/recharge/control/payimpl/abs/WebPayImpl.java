/*
 * Drives web payments. Once PayImpl's checks pass, it requests a payment URL, takes the order
 * number from that URL's order= parameter and opens the URL in FtnnPayWebDialog. When the dialog
 * reports a result URL, console games whose URL holds the error_togame_return_null keyword fetch a
 * signed off-call status that is decoded here. All other cases fetch the result URL itself and
 * leave parsing to the subclass's parseConsoleResultUrl. Network failures, web abnormalities and
 * the decoded off-call status end the transaction through onTransactionFinished in SHOW mode. The
 * progress dialog is created once in the constructor and shown only around the online result
 * fetch.
 */
package cn.m4399.recharge.control.payimpl.abs;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.ordertransactor.UrlRequestTransactor;
import cn.m4399.recharge.control.strategy.checkinput.LinearInputChecker;
import cn.m4399.recharge.control.strategy.sign.SignUtils;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.FragmentSwitcher;
import cn.m4399.recharge.model.callbacks.PayResulUrlParser;
import cn.m4399.recharge.model.order.PayOrder;
import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.provider.PayRequest;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnPayWebDialog;
import cn.m4399.recharge.ui.widget.MyProgressDialog;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

public abstract class WebPayImpl extends PayImpl {
    protected static final String TAG = "WebPayImpl";
    /**
     * Created once per instance with the parsing-result text; the online result request's start
     * and finish callbacks show and hide it.
     */
    protected MyProgressDialog pDialog;

    public WebPayImpl(FragmentActivity context, int platformId) {
        super(context, platformId);

        // Web payments validate amounts with LinearInputChecker and keep the base checkOrder, so
        // the order is checked by the same checker.
        mInputChecker = new LinearInputChecker();
        pDialog = MyProgressDialog.create(mFragActivity, RStringStr("m4399_rec_on_parsing_result"));
    }

    @Override
    public boolean transactor(PayOrder order, FragmentSwitcher fSwitcher) {
        // The order is placed only when the base checks return false; the method always reports
        // true.
        if (!super.transactor(order, fSwitcher)) {
            RequestParams params = orderToRequestParams(String.valueOf(mId));
            PayRequest<String> request = new PayRequest<String>(mFragActivity,
                    new UrlRequestTransactor(params),
                    new PayRequest.OnPayRequestFinishedListener<String>() {
                        @Override
                        public void onRequestFinished(boolean status, int code, String msg,
                                String postUrl) {
                            if (status) {
                                // Takes the order number from postUrl between the markers "order="
                                // and "&"; it is set before the dialog opens, so every later
                                // result carries it.
                                mPorder = StringUtils.extractSubstring(postUrl, "order=", "&");
                                payInWebView(mId, postUrl);
                            } else {
                                showOrderError(msg);
                            }
                        }
                    });

            request.request(FtnnRes.RStringStr("m4399_rec_on_processing"));
        }

        return true;
    }

    /**
     * 使用 WEB 支付
     */
    private void payInWebView(int id, String url) {
        // Pay types whose id is in PayCONST.CARD_SET open the dialog in card mode.
        boolean isCard = PayCONST.CARD_SET.contains(id);
        FtnnPayWebDialog dialog = FtnnPayWebDialog.newInstance(isCard, url);
        // The dialog reports back through mPayResulUrlParser, which drives the rest of the flow.
        dialog.setPayResultParser(mPayResulUrlParser);
        dialog.show(mFragActivity.getSupportFragmentManager(), "PayWebDialog");
    }

    /**
     * Callback from the web dialog, which delivers either a result URL to parse or an abnormal end
     * with a code and message.
     */
    PayResulUrlParser mPayResulUrlParser = new PayResulUrlParser() {
        // 回调 payresult url
        @Override
        public void parseResultUrl(String acDisplayUrl) {
            boolean isConsoleGame = RechargeSettings.getSettings().isConsoleGame();

            // Only console games whose result URL contains error_togame_return_null take the
            // signed inquiry; every other case fetches the URL directly.
            if (isConsoleGame && StringUtils.hasKeyword(acDisplayUrl, "error_togame_return_null")) {
                onConsoleCaptureAcDisplayUrl(acDisplayUrl);
            } else {
                onOnlineCaptureAcDisplayUrl(acDisplayUrl);
            }
        };

        // 网络异常，或者网页异常
        @Override
        public void onPayInWebAbnormal(int code, String msg) {
            // Passes on the dialog's code and message unchanged, with an empty fifth argument.
            PayResult result = new PayResult(mId, code, msg, mPorder, "", 1);
            onTransactionFinished(result, ResultMode.SHOW);
        }
    };

    // 对应游戏机网银
    private void onConsoleCaptureAcDisplayUrl(String acDisplayUrl) {
        FtnnLog.v(TAG, "WebPayImpl, onConsoleCaptureAcDisplayUrl: " + acDisplayUrl);

        AsyncHttpClient client = new AsyncHttpClient();
        // Signs the order number and the user's uid, joined by "|", with nativeEncode; the uid
        // comes from PayOrder.getOrder(), not from mOrder.
        String inquirySign = SignUtils.nativeEncode(new String[]{mPorder, "|", PayOrder.getOrder().getUid()});
        StringBuffer url = new StringBuffer();
        // The signature is URL-encoded because it travels as a query parameter.
        url.append("https://pay.example/pay/sdk_pay_notify.php?ac=offcall")
                .append("&sign=")
                .append(URLEncode(inquirySign));
        // Any JSON object reply, null included, goes to parseSingleResultUrl, which maps null to
        // result_failed_pay_online; both failure callbacks end as a network error.
        client.get(url.toString(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                FtnnLog.v(TAG, "onConsoleCaptureAcDisplayUrl, onSuccess: [ statusCode=" + statusCode
                        + ", response=" + response + "]");

                parseSingleResultUrl(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                FtnnLog.v(TAG, "onConsoleCaptureAcDisplayUrl, onFailure: [ statusCode=" + statusCode
                        + ", errorResponse=" + errorResponse + "]");

                // 网络异常 状态码，3003
                onNetworkError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                FtnnLog.v(TAG, "onConsoleCaptureAcDisplayUrl, onFailure: [ statusCode=" + statusCode
                        + ", responseString=" + responseString + "]");

                onNetworkError();
            }
        });
    }

    // 对应手机网银
    private void onOnlineCaptureAcDisplayUrl(final String acDisplayUrl) {
        FtnnLog.v(TAG, "WebPayImpl, onOnlineCaptureAcDisplayUrl: " + acDisplayUrl);

        AsyncHttpClient client = new AsyncHttpClient();

        // Fetches the result URL captured by the dialog; the URL and its reply go to the
        // subclass's parseConsoleResultUrl, and failures end as a network error.
        client.get(acDisplayUrl, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();

                // The progress dialog covers the request from start to finish, on success and
                // failure alike.
                pDialog.showDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();

                pDialog.hideDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                FtnnLog.v(TAG, "onOnlineCaptureAcDisplayUrl, onSuccess: [ statusCode=" + statusCode
                        + ", response=" + response + "]");

                parseConsoleResultUrl(acDisplayUrl, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                FtnnLog.v(TAG, "onOnlineCaptureAcDisplayUrl, onFailure: [ statusCode=" + statusCode
                        + ", errorResponse=" + errorResponse + "]");

                // 网络异常 状态码，3003
                onNetworkError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                FtnnLog.v(TAG, "onOnlineCaptureAcDisplayUrl, onFailure: [ statusCode=" + statusCode
                        + ", responseString=" + responseString + "]");

                onNetworkError();
            }
        });
    }

    /**
     * Maps the off-call reply to one result code and always finishes the transaction with it in
     * SHOW mode.
     */
    private void parseSingleResultUrl(JSONObject response) {
        int code = 0;

        // 判断是否为空
        if (response == null) {
            code = PayResult.result_failed_pay_online;
        } else if (!response.isNull("stat") && "success".equals(response.optString("stat"))) {
            // A success reply without a sign cannot be checked, so it counts as sign_invalid.
            if (response.isNull("sign")) {
                code = PayResult.result_console_sign_invalid;
            } else {
                // 解析签名
                String[] location = SignUtils.nativeDecode(response.optString("sign")).split("\\|");
                // The decoded sign must split on "|" into exactly four fields (order id, mark,
                // order state, upstat); any other count is sign_invalid.
                if (location == null || location.length != 4) {
                    code = PayResult.result_console_sign_invalid;
                } else {
                    FtnnLog.v(TAG, "{orderId: " + location[0] + ", mark: " + location[1]
                            + ", order_state: " + location[2] + ", upstat: " + location[3] + "}");

                    // Example: order state "1" with upstat "1" gives console_pay_success, order
                    // state "0" with upstat "1" gives console_pay_failed, and any upstat other
                    // than "1" gives on_process whatever the order state.
                    if (!"1".equals(location[3])) {
                        // 手动短信，短信到达状态，充值结果
                        code = PayResult.result_on_process;
                    } else {
                        // order_stat 订单结果，充值结果，1 支付成功
                        if (!"1".equals(location[2])) {
                            code = PayResult.result_console_pay_failed;
                        } else {
                            code = PayResult.result_console_pay_success;
                        }
                    }
                }
            }
        } else {
            // 查询结果非成功
            code = PayResult.result_console_pay_failed;
        }

        // The code's own message text goes into the result, with a null fifth argument.
        PayResult result = new PayResult(mId, code, getCodeMsg(code), mPorder, null, 1);
        onTransactionFinished(result, ResultMode.SHOW);
    }

    /**
     * Receives the captured result URL and its JSON reply as passed by
     * onOnlineCaptureAcDisplayUrl; the subclass decides the result from them.
     */
    protected abstract void parseConsoleResultUrl(String acDisplayUrl, JSONObject response);

    /**
     * 网络异常 状态码，3003
     */
    private void onNetworkError() {
        int code = PayResult.faile_fetch_online_date;
        // Uses the same message lookup as getCodeMsg, through PayResult.getCodeMsgs.
        PayResult result = new PayResult(mId, code, PayResult.getCodeMsgs(mFragActivity, code),
                mPorder, null, 1);
        onTransactionFinished(result, ResultMode.SHOW);
    }

    /**
     * Encodes as UTF-8; if that encoding is reported unsupported, the warning is logged and the
     * input is returned unencoded.
     */
    private String URLEncode(String str) {
        String encoded = str;
        try {
            encoded = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            FtnnLog.w(TAG, e.getMessage());
        }
        return encoded;
    }
}
