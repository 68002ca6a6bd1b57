/*
 * Counts down on a plain TextView, ticking once a second on a main-looper handler. On every tenth
 * second it asks the pay server for the state of the SMS order named by the "porder" argument.
 * Whichever outcome comes first is reported once: a successful inquiry reports result_success, and
 * reaching zero reports result_order_submitted. mFinished then blocks any second report and stops
 * further ticks. The listener must be set before either outcome arrives, since finish calls it
 * without a null check.
 */
package cn.m4399.recharge.ui.fragment.concrete.other;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.OnSmsTimerFinishedListener;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import org.json.JSONObject;

/**
 * 短信支付的等待：倒计时，其间向支付服务器查询短信订单的结果。
 * 支付成功时回调 9000，计时结束仍未成功时回调 9002（订单已提交）。
 */
public class SmsTimerFragment extends BaseFragment {
    protected static final String TAG = "SmsTimerFragment";

    /**
     * The countdown shows 60, 59, ... 0, so the wait lasts about 60 seconds from the first tick.
     */
    private static final int WAIT_SECONDS = 60;
    /**
     * Inquiries fire when mRemaining is a multiple of 10, that is at 60, 50, 40, 30, 20 and 10:
     * six in all. None fires at 0, because finish runs first there.
     */
    private static final int INQUIRY_INTERVAL = 10;

    private OnSmsTimerFinishedListener mListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private TextView mTimerText;
    private int mRemaining = WAIT_SECONDS;
    private boolean mFinished = false;

    public void setTimerRunoffListener(OnSmsTimerFinishedListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTimerText = new TextView(getActivity());
        tick();
        return mTimerText;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending tick so it cannot touch mTimerText after the view is gone. An inquiry
        // already sent is not cancelled here.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void tick() {
        if (mFinished) {
            return;
        }
        // Shows the value before it is decremented, so the first frame reads 60 and the last reads
        // 0.
        mTimerText.setText(String.format(FtnnRes.RStringStr("m4399_rec_sms_waiting"), mRemaining));
        if (mRemaining == 0) {
            finish(PayResult.result_order_submitted);
            return;
        }
        // The check runs before the decrement, so it sees the same number the user sees.
        if (mRemaining % INQUIRY_INTERVAL == 0) {
            inquiry();
        }
        mRemaining--;
        // Each tick schedules the next one itself. Removing the handler's callbacks therefore ends
        // the whole chain.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tick();
            }
        }, 1000);
    }

    private void inquiry() {
        String url = "https://pay.example/pay/sdk_pay_notify.php?ac=display&porder=" + getArguments().getString("porder");
        new AsyncHttpClient().get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                FtnnLog.v(TAG, "inquiry: " + response);
                // Success needs all three fields at once: upstat 1, order_stat "1" and stat
                // "success". Any other answer is ignored and the countdown goes on.
                if (response != null && response.optInt("upstat") == 1 && "1".equals(response.optString("order_stat"))
                        && "success".equals(response.optString("stat"))) {
                    finish(PayResult.result_success);
                }
            }
        });
    }

    private void finish(int code) {
        if (mFinished) {
            return;
        }
        // Set before the listener is called, so a late inquiry answer or a pending tick returns
        // early instead of reporting twice.
        mFinished = true;
        mHandler.removeCallbacksAndMessages(null);
        // The result carries the channel id, the message for the code, and the porder argument as
        // the order number.
        mListener.onSmsTimerFinished(new PayResult(getChannelId(), code, PayResult.getCodeMsgs(getActivity(), code),
                getArguments().getString("porder"), null, 1));
    }
}
