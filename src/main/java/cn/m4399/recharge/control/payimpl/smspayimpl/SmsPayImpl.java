/*
 * Pays by sending a text message itself through SmsManager, then waits and asks the server for the
 * result. After an order is placed, a broadcast receiver is registered for the sent-status intent,
 * a progress dialog is shown and the message goes to the phone number from the server's reply. The
 * receiver forwards the send status to a Handler. On success a Timer fires after three seconds and
 * posts a message back to the Handler, which hides the dialog and starts the inquiry, while a
 * failed send hides the dialog and shows a toast.
 */
package cn.m4399.recharge.control.payimpl.smspayimpl;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.widget.Toast;

import cn.m4399.recharge.control.payimpl.abs.AbsSmsPayImpl;
import cn.m4399.recharge.control.payimpl.abs.PayImpl;
import cn.m4399.recharge.ui.widget.FtnnToast;
import cn.m4399.recharge.ui.widget.MyProgressDialog;
import cn.m4399.recharge.utils.common.FtnnLog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SmsPayImpl extends AbsSmsPayImpl {
    protected static final String TAG = "SmsPayImpl";
    private static final int SEND_SMS_FINISHED = 1;
    private static final int SMS_TIMER_RUN_OUT = 2;
    /**
     * A send counts as successful only when the result code equals Activity.RESULT_OK; the
     * receiver passes any other code through unchanged in arg1.
     */
    private static final int SMS_SEND_OK = Activity.RESULT_OK;

    public static class SmsPayImplCreator implements PayImpl.PayImplCreator {
        /*
         * (non-Javadoc)
         * @see cn.m4399.recharge.control.payimpl.abs.PayImpl.PayImplCreator#
         * create(android.support.v4.app.FragmentActivity, int)
         */
        @Override
        public PayImpl create(FragmentActivity fragActivity, int id) {
            return new SmsPayImpl(fragActivity, id);
        }
    }

    private PendingIntent mSentPI;
    private BroadcastReceiver mSendReceiver;
    private MyProgressDialog mDialog;

    /**
     * The Handler is bound to the Looper of the thread that constructs this object, so both the
     * broadcast and the timer events reach the dialog on that thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        /*
         * (non-Javadoc)
         * @see android.os.Handler.Callback#handleMessage(android.os.Message)
         */
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case SEND_SMS_FINISHED:
                    // The receiver is removed as soon as the first send status arrives, whatever
                    // its outcome.
                    unregisterSMSReceiver();
                    if (msg.arg1 == SMS_SEND_OK) {
                        // The inquiry therefore starts 3000 ms after the system confirms the
                        // message was sent.
                        mTimer = new Timer();
                        mTimer.schedule(mTimerTask, 3 * 1000);
                    } else {
                        mDialog.hideDialog();
                        FtnnToast.showToast(mFragActivity, RStringStr("m4399_rec_sms_send_error"),
                            2000);
                    }
                    break;

                case SMS_TIMER_RUN_OUT:
                    mDialog.hideDialog();
                    // 计时完成，try to inquiry
                    inquirySmsResult();
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage, which is not
            // overridden here.
            return false;
        }
    });

    private Timer mTimer;
    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            // This runs on the Timer's background thread, so it only posts to the Handler and then
            // cancels the Timer, which ends that thread.
            mHandler.sendEmptyMessage(SMS_TIMER_RUN_OUT);
            mTimer.cancel();
        }
    };

    public SmsPayImpl(FragmentActivity context, int id) {
        super(context, id);
    }

    /* (non-Javadoc)
     * @see cn.m4399.recharge.control.payimpl.abs.AbsSmsPayImpl#onPlaceOrderSuccess(org.json.JSONObject)
     */
    @Override
    protected void onPlaceOrderSuccess(JSONObject json) {

        // register SMS receiver
        this.registerSMSReceiver();
        // 对接手机的 app 内支付需主动发送指定短信来支付
        SmsManager smsManager = SmsManager.getDefault();
        mDialog = MyProgressDialog.create(mFragActivity, RStringStr("m4399_rec_on_recharging"));
        mDialog.showDialog();
        try {
            // mSentPI makes the system broadcast SENT_SMS_ACTION with the send result, which the
            // receiver turns into a handler message; no delivery report intent is requested.
            smsManager.sendTextMessage(json.optString("phone_num"), null, json.optString("order_msg"),
                mSentPI, null);
        } catch (Exception ex) {
            // When sending throws, no sent broadcast will come, so the dialog and receiver are
            // cleaned up here instead of in the Handler.
            mDialog.hideDialog();
            // unregister SMS Feedback Receiver
            unregisterSMSReceiver();
            Toast.makeText(mFragActivity, RStringStr("m4399_rec_result_send_sms_failed"),
                Toast.LENGTH_SHORT).show();
            FtnnLog.w(TAG, "An error occured when send sms, maybe system intercept it: "
                    + ex.getMessage());
        }
    }

    /**
     * 注册短信反馈监听，以便确认短信是否已经发送成功
     */
    private void registerSMSReceiver() {

        Intent sentIntent = new Intent("SENT_SMS_ACTION");
        // The pending intent uses request code 0 and no flags; the system attaches the send result
        // to it, which getResultCode reads in the receiver.
        mSentPI = PendingIntent.getBroadcast(mFragActivity, 0, sentIntent, 0);
        mSendReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                int code;

                // 判断短信是否发送成功
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        code = SMS_SEND_OK;
                        break;
                    default:
                        code = getResultCode();
                        break;
                }
                // 自定义 handler 消息并发送，交给调用者处理
                Message msg = mHandler.obtainMessage(SEND_SMS_FINISHED, code, 0);
                msg.sendToTarget();
            }
        };
        IntentFilter sendFilter = new IntentFilter("SENT_SMS_ACTION");
        mFragActivity.registerReceiver(mSendReceiver, sendFilter);
    }

    private void unregisterSMSReceiver() {
        if (mSendReceiver != null) {
            mFragActivity.unregisterReceiver(mSendReceiver);
        }
    }
}
