/*
 * Front door of the recharge flow. The constructor loads the shared pay context and logging and
 * creates the pay-type and icon containers. For console games only, it also starts an inquiry
 * queue whose results go to the static listener. Configuration arrives either from outside through
 * init(JSONObject) or from the network through init(), and loadSdkConfig sets mInited only when
 * both containers accept it. pay() creates the singleton order and clears the finished flag, then
 * either launches RechargeActivity at once or first reloads the config through init(Context).
 * Every outcome is reported through the static sOnPayFinishedListener, so the listener set most
 * recently serves all instances.
 */
package cn.m4399.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.m4399.recharge.control.inquiry.InqQueue;
import cn.m4399.recharge.control.payflow.prepay.Pretreater;
import cn.m4399.recharge.control.payflow.prepay.PretreaterFactory;
import cn.m4399.recharge.model.OrderState;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.callbacks.OnPayFinishedListener;
import cn.m4399.recharge.model.order.PayOrder;
import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.provider.PayConfig;
import cn.m4399.recharge.provider.PayContext;
import cn.m4399.recharge.provider.PayIcoVector;
import cn.m4399.recharge.provider.PayRecord;
import cn.m4399.recharge.provider.PayTypeVector;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 充值中心，提供初始化、发起订单支付等功能。
 * <p/>
 * <b>充值流水</b>
 * <p/>
 * 创建充值中心实例，该实例会执行上下文、日志、支付方式容器等的初始化；
 * <p/>
 * 然后用 {@link RechargeCenter#init()} 获取平台配置信息；
 * <p/>
 * 调用 {@code pay} 方法传入订单参数，调起充值中心界面，进入支付逻辑，
 * <p/>
 * 支付结果通过 {@link OnPayFinishedListener} 反馈给接入方。
 */
public class RechargeCenter {

    private static final String TAG = "RechargeCenter";

    /**
     * 支付结果监听，默认实现不做任何处理
     */
    public static OnPayFinishedListener sOnPayFinishedListener = new OnPayFinishedListener() {
        @Override
        public void onPayFinished(boolean success, int resultCode,
                                  String description, RechargeOrder order) {
        }

        @Override
        public boolean notifyDeliverGoods(boolean paidSuccess,
                                          RechargeOrder order) {
            return false;
        }
    };
    /**
     * Created only by startInquiry for a console game and stays null otherwise, which is why
     * dispose checks it before use.
     */
    private InqQueue mInqQueue;
    private PayConfig mConfigProvider;
    private PayTypeVector mPayTypeVector;
    private PayIcoVector mPayIcoVector;
    /**
     * True only when the latest loadSdkConfig call succeeded for both containers, and a later
     * failed load sets it back to false; pay() reads it to choose between launching at once and
     * reloading the config first.
     */
    private boolean mInited = false;

    /**
     * 创建充值中心。如果游戏是控制台游戏，则传入 <code>isConsoleGame</code>
     * 参数值为 <code>true</code>，此时会开启订单查询，查询结果通过
     * {@link OnPayFinishedListener#notifyDeliverGoods(boolean, RechargeOrder)} 来反馈。
     *
     * @param activity      上下文，非空
     * @param isConsoleGame 是否是控制台游戏
     */
    public RechargeCenter(Context activity, boolean isConsoleGame) {
        // 初始化上下文信息
        PayContext.getPayContext().load(activity);
        // 初始化日志系统
        FtnnLog.init(activity);
        // 初始化支付方式的容器
        mPayTypeVector = new PayTypeVector();
        mPayIcoVector = new PayIcoVector();
        // 初始化配置信息提供者
        mConfigProvider = PayConfig.getPayConfig();

        // 开启订单查询
        startInquiry(activity, isConsoleGame);
    }

    /**
     * Runs the two-argument constructor first, so context, logging and the inquiry queue are set
     * up before the listener is replaced; a null listener leaves the current static one, possibly
     * set by another instance, in place.
     */
    public RechargeCenter(Context activity, boolean isConsoleGame,
                          OnPayFinishedListener listener) {
        this(activity, isConsoleGame);
        if (listener != null) {
            sOnPayFinishedListener = listener;
        }
    }

    /**
     * 销毁控制的资源
     */
    public void dispose() {
        // Null when the center was made for a non-console game, since no queue was ever started
        // then.
        if (mInqQueue != null) {
            mInqQueue.dispose();
        }
    }

    private void startInquiry(Context activity, boolean isConsoleGame) {
        if (!isConsoleGame) {
            return;
        }

        // 订单查询
        mInqQueue = new InqQueue(activity, new InqQueue.OnInquiryFinishedListener() {
            @Override
            public boolean notifyDeliverGoods(OrderState state,
                                              RechargeOrder order) {
                // Reads the static field when the callback fires, so a listener set later through
                // pay(..., listener) also receives inquiry results; the order state is reduced to
                // its success flag.
                return sOnPayFinishedListener.notifyDeliverGoods(
                        state.success(), order);
            }
        }, new Handler(Looper.getMainLooper()));
        mInqQueue.start();
    }

    /**
     * 设置是否支持超额支付，默认不开启。
     *
     * @param supported 是否支持超额支付
     */
    public void setSupportExcess(boolean supported) {
        // Writes through to the settings singleton, so RechargeSettings.Builder.create must have
        // run first; otherwise the stored params are null and this throws NullPointerException.
        RechargeSettings.getSettings().setSupportExcess(supported);
    }

    /**
     * 从外部获取初始化配置数据。
     * <p>
     * 当已经获取了充值所需的配置信息时，可以调用该方法直接设置给支付中心，
     * <p>
     * 而不调用 {@link #init()}。
     *
     * @param jsonObj 支付中心所需的配置信息
     */
    public void init(JSONObject jsonObj) {
        FtnnLog.d(TAG, "Get rec config from outside...");
        // A null object is ignored, leaving mInited and the cached config as they were.
        if (jsonObj != null) {
            // 更新内存缓存
            mConfigProvider.setPayConfigContent(jsonObj);
            loadSdkConfig(jsonObj);
        }
    }

    /**
     * 从网络获取充值配置参数。
     */
    public void init() {
        FtnnLog.d(TAG, "Get rec config from web...");
        // Unlike the retry in init(Context), this passes a null context and a true flag; a failure
        // here is only logged, so mInited stays false and the next pay() tries the load again.
        mConfigProvider.load(null, true, new PayConfig.OnConfigLoadedListener() {
            @Override
            public void onSuccess(JSONObject jsonObj) {
                init(jsonObj);
            }

            @Override
            public void onFailure(int code, String msg) {
                FtnnLog.d(TAG, "RechargeCenter, " + "Failed to init "
                        + "recharging config...: " + msg);
            }
        });
    }

    /**
     * 重新尝试获取充值配置，成功后继续支付。
     */
    public void init(final Context activity) {
        FtnnLog.d(TAG, "Retry to get rec config from web...");
        mConfigProvider.load(activity, false, new PayConfig.OnConfigLoadedListener() {

            @Override
            public void onSuccess(JSONObject jsonObj) {
                if (jsonObj != null) {
                    // 导入获取的配置
                    loadSdkConfig(jsonObj);
                    // 初始化成功，直接调用支付逻辑
                    if (mInited) {
                        // Reached only from pay() when the config was missing, so the order
                        // created there is the one paid for now.
                        payImp(activity);
                    } else {
                        // The config arrived but at least one container rejected it: the caller
                        // gets an empty placeholder order with the config-error code, and the pay
                        // is marked finished.
                        sOnPayFinishedListener.onPayFinished(false,
                                PayResult.result_conf_init_error, FtnnRes
                                        .RStringStr("m4399_rec_result_access_rec_config_error"),
                                new RechargeOrder());
                        PayRecord.setPayFinished(true);
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // 提示错误
                sOnPayFinishedListener
                        .onPayFinished(false, code, msg, new RechargeOrder());

                // Marks the pay as concluded, closing the false that pay() set before this retry
                // began.
                PayRecord.setPayFinished(true);
            }
        });
    }

    /**
     * 导入从网络或是从外部代码获取的配置
     *
     * @param config 目标配置
     */
    private void loadSdkConfig(JSONObject config) {
        // 初始化详细的支付方式控制
        boolean configured = mPayTypeVector.loadConfig(config);
        // 初始化平台支付方式控制
        boolean stuffed = mPayIcoVector.stuff(config);
        // 只要其中一个初始化失败了，判定初始化失败
        mInited = configured && stuffed;
    }

    /**
     * 调用支付接口。
     *
     * @param activity 上下文
     * @param params   用于构造充值订单实例的参数信息
     */
    public void pay(Context activity, HashMap<String, String> params) {
        // 构造新订单
        PayOrder.getOrder().create(params);

        // 重置支付是否已经结束(结论)的标记
        PayRecord.setPayFinished(false);

        // With the config already loaded, the activity opens at once; otherwise init(Context)
        // reloads it and either calls payImp itself on success or reports the failure to the
        // listener.
        if (mInited) {
            payImp(activity);
        } else {
            init(activity);
        }
    }

    /**
     * 调用支付接口，并设置支付结果监听。
     *
     * @param activity 上下文
     * @param params   用于构造充值订单实例的参数信息
     * @param listener 支付结果监听
     */
    public void pay(Context activity, HashMap<String, String> params,
                    OnPayFinishedListener listener) {
        // Replaces the static listener for all instances. Like the constructor, a null listener
        // keeps whatever static listener was already set.
        if (listener != null) {
            sOnPayFinishedListener = listener;
        }
        pay(activity, params);
    }

    /**
     * 具体支付调用流程。开启充值 Activity。
     *
     * @param activity 上下文
     */
    private void payImp(Context activity) {
        // 准备
        Pretreater prepay = PretreaterFactory.newPretreater();
        prepay.preprocess(activity);
        // 开启充值Activity
        launchRechargeActivity(activity);
    }

    /**
     * 开启充值主界面
     *
     * @param activity 上下文
     */
    private void launchRechargeActivity(Context activity) {
        Intent intent = new Intent(activity, RechargeActivity.class);
        // 默认选中的充值方式
        int dId = deducePayId(activity);
        intent.putExtra("dId", dId);
        activity.startActivity(intent);
    }

    /**
     * 根据业务需求选择默认显示的充值方式
     * <p>
     * 规则如下：
     * <p>
     * <ol>
     * <li>首次充值显示默认方式</li>
     * <li>上一次使用方式 68 或短信充值，这次显示默认方式</li>
     * <li>如果上次充值方式不存在或已经维护了，切换至默认方式</li>
     * </ol>
     *
     * @param activity 上下文
     * @return 默认显示的充值方式ID
     */
    private int deducePayId(Context activity) {
        // 首次充值
        if (PayRecord.getPayTimes() == 0) {
            // 67 is also the fallback id for every branch below, so a first-time payer and a
            // rejected last type end up on the same screen.
            return 67;
        }

        // Example: a last type of 68 becomes 67, and a type in PayCONST.SMS_SET becomes 67; any
        // other id is kept only if PayTypeVector still knows it and it is not in maintenance.
        int retId = PayRecord.getPayType();
        if (retId == 68) {
            retId = 67;
        } else if (PayCONST.SMS_SET.contains(retId)) {
            // 默认从短信充值切换到默认方式
            retId = 67;
        } else {
            // An id the pay-type lookup does not know comes back as null and falls back to 67
            // below.
            PayType type = PayTypeVector.getPayType(retId);
            // 没有获取到支付类型，采用默认方式
            if (type == null) {
                retId = 67;
            } else if (type.inMaintenance()) {
                // 如果在维护，显示默认方式
                retId = 67;
            }
        }
        FtnnLog.v(TAG, "deducePayId: " + retId);
        return retId;
    }
}
