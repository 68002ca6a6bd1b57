/*
 * Base for every payment method: holds the activity, the pay-type id, a cloned order, the server's
 * order number and the fragment switcher that subclasses share. transactor must run first, because
 * it clones the order and stores the switcher that the result screens later use. It returns true
 * when it has already handled the request (maintenance dialog or failed order check) and false
 * when the subclass should place the order. onTransactionFinished is the common exit: it records
 * the channel on success, shows the result screen, queues console-game successes for inquiry and
 * notifies the global pay listener. The static R helpers resolve resource ids and strings by name
 * through FtnnRes.
 */
package cn.m4399.recharge.control.payimpl.abs;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.RechargeCenter;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.inquiry.InqQueue;
import cn.m4399.recharge.control.payimpl.factory.PayParamsFactory;
import cn.m4399.recharge.control.strategy.checkinput.InputChecker;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callbacks.FragmentSwitcher;
import cn.m4399.recharge.model.order.InqOrder;
import cn.m4399.recharge.model.order.PayOrder;
import cn.m4399.recharge.provider.PayRecord;
import cn.m4399.recharge.provider.PayTypeVector;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;
import cn.m4399.recharge.ui.widget.FtnnInstructDialog;
import cn.m4399.recharge.ui.widget.FtnnToast;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

public abstract class PayImpl {
    protected static final String TAG = "PaymentImp";

    /**
     * Pay-type id: it selects mPayType in the constructor, is sent as the from parameter and goes
     * into each PayResult.
     */
    protected int mId;

    protected FragmentActivity mFragActivity;
    /**
     * Set by cloneOrder from order.clone() on each transactor call.
     */
    protected PayOrder mOrder;
    protected PayType mPayType;
    /**
     * Server order number; subclasses fill it once order placement succeeds, and it stays null
     * until then.
     */
    protected String mPorder;

    /**
     * Must be set by the subclass constructor before checkInputSum or the default checkOrder runs.
     */
    protected InputChecker mInputChecker;
    protected FragmentSwitcher mFragSwitcher;

    public PayImpl(FragmentActivity fragActivity, int id) {
        mFragActivity = fragActivity;
        mId = id;
        mPayType = PayTypeVector.getPayType(id);
    }

    /**
     * Factory hook that lets callers build a concrete PayImpl from an activity and a pay-type id.
     */
    public interface PayImplCreator {
        PayImpl create(FragmentActivity fragActivity, int id);
    }

    public boolean checkInputSum(String sumData) {
        // Checks the entered amount against the pay type's sdkAllowMoney setting.
        return mInputChecker.checkInputSum(mFragActivity, mPayType.payField.sdkAllowMoney, sumData);
    }

    /**
     * 检查订单，某些支付方式需实现该方法
     */
    protected boolean checkOrder() {
        return mInputChecker.checkOrder(mFragActivity, mOrder, mId);
    }

    private void showMtMsg(String msg) {
        // The title is the mt_title format string filled in with the mt_channel string.
        String title = String.format(RStringStr("m4399_rec_mt_title"),
                RStringStr("m4399_rec_mt_channel"));
        FtnnInstructDialog dialog = new FtnnInstructDialog(mFragActivity);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.show();
    }

    public boolean transactor(PayOrder order, FragmentSwitcher fSwitcher) {
        // The clone and the switcher are stored before the early returns, so both are set even
        // when the method stops at maintenance or a failed check.
        cloneOrder(order);

        mFragSwitcher = fSwitcher;

        // A pay type in maintenance shows its shutdown text in a dialog and ends here with true,
        // so no order is placed.
        if (mPayType.inMaintenance()) {
            showMtMsg(mPayType.payField.shutdown);
            return true;
        }

        if (!checkOrder()) {
            return true;
        }

        // false tells the subclass override to go on and place the order.
        return false;
    }

    protected void cloneOrder(PayOrder order) {
        mOrder = order.clone();
    }

    protected RequestParams orderToRequestParams(String from) {
        // Builds request parameters from the cloned order, so cloneOrder must already have run;
        // transactor does this first.
        return PayParamsFactory.assembleParams(from, mOrder);
    }

    /**
     * 显示下单失败的原因
     */
    public void showOrderError(String eMsg) {
        String msg = RStringStr("m4399_rec_result_order_error");
        // A reason is formatted into the template only when one is given; an empty or null reason
        // shows the template as it is.
        if (!StringUtils.isEmpty(eMsg)) {
            msg = String.format(msg, eMsg);
        }

        FtnnToast.showToast(mFragActivity, msg, 2000);
    }

    /**
     * 支付流程的结果接口，结果封装到 PayResult 对象中：
     * 记录充值渠道，显示结果界面，回调支付结果监听器。
     */
    public void onTransactionFinished(PayResult payResult, ResultMode rMode) {
        // Marked finished before any other step, whatever the outcome.
        PayRecord.setPayFinished(true);

        // 存储充值渠道
        recordResult(payResult);

        // 根据指定的模式切换显示结果界面
        switch (rMode) {
            case SHOW:
                showResultFragment(payResult);
                break;
            case ADD:
                addResultFragment(payResult);
                break;
        }

        FtnnLog.v(TAG, "onTransactionFinished: " + mOrder + ", " + payResult);

        // 支付成功，且是游戏机，进入查询队列
        if (RechargeSettings.getSettings().isConsoleGame() && payResult.success()) {
            // For console games the message is replaced with the console success text before
            // queuing, so the listener below receives that text; the queued InqOrder carries mId
            // and mPorder for the later inquiry.
            payResult.setMsg(getCodeMsg(PayResult.result_console_pay_success));
            InqQueue.offerLast(new InqOrder(mOrder.toRechargeOrder(mId, mPorder)));
        }

        // Delivered last, after the result screen and the queue, with the message as possibly
        // replaced above.
        deliverResult(payResult);
    }

    private void deliverResult(PayResult result) {
        boolean status = result.success();
        // The listener is read from RechargeCenter at delivery time, and the order is rebuilt from
        // mOrder with mId and mPorder.
        RechargeCenter.sOnPayFinishedListener.onPayFinished(status, result.getCode(),
                result.getMsg(), mOrder.toRechargeOrder(mId, mPorder));
    }

    private void showResultFragment(PayResult result) {
        Bundle b = new Bundle();
        b.putParcelable("pay_result", result);
        PayResultFragment fragment = new PayResultFragment();
        fragment.setArguments(b);
        mFragSwitcher.switchFragment(fragment, mId);
    }

    private void addResultFragment(PayResult result) {
        Bundle b = new Bundle();
        b.putParcelable("pay_result", result);
        PayResultFragment fragment = new PayResultFragment();
        fragment.setArguments(b);
        mFragSwitcher.addResultFragment(fragment, mId);
    }

    /**
     * 处理结果
     */
    public void recordResult(PayResult payResult) {
        // Only successful results update the stored pay type and the pay count.
        if (payResult.success()) {
            PayRecord.setPayType(payResult.getId());
            PayRecord.addPayTimes();
        }
    }

    /**
     * SHOW switches to the result screen through switchFragment and ADD goes through
     * addResultFragment; onTransactionFinished picks the path by this value.
     */
    public enum ResultMode {
        SHOW, ADD;
    }

    public String getPorder() {
        return mPorder;
    }

    public String getCodeMsg(int code) {
        return PayResult.getCodeMsgs(mFragActivity, code);
    }

    /**
     * Resolves a resource id by name and type through FtnnRes; the helpers below fix the type,
     * e.g. RLayout("x") is R("x", "layout").
     */
    public static int R(String who, String where) {
        return FtnnRes.R(who, where);
    }

    public static int RString(String name) {
        return R(name, "string");
    }

    public static String RStringStr(String name) {
        return FtnnRes.RStringStr(name);
    }

    public static int RLayout(String name) {
        return R(name, "layout");
    }

    public static int RDrawable(String name) {
        return R(name, "drawable");
    }

    public static int RId(String name) {
        return R(name, "id");
    }

    public static int RColor(String name) {
        return R(name, "color");
    }

    public static int RStyle(String name) {
        return R(name, "style");
    }
}
