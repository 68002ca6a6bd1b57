/*
 * Base for order requests: it holds the endpoint URL and POST parameters given at construction and
 * exposes them through getters. Subclasses turn a server reply into a result of type Type in
 * onRequestNormal, or react to a failed request in onRequestAbnormal. The static getPlaceOrderUrl
 * picks the place-order endpoint from the console-game setting.
 */
package cn.m4399.recharge.control.ordertransactor;

import cn.m4399.recharge.RechargeSettings;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 支付请求执行者抽象，负责必要的请求数据准备、发送请求，处理必要的反馈，完成具体的请求任务。
 */
public abstract class PayReqestTransactor<Type> {
    /**
     * 请求下单的 URL
     */
    protected String mRequestUrl;
    /**
     * 请求参数
     */
    protected RequestParams mRequestParams;

    public PayReqestTransactor(String url, RequestParams params) {
        mRequestUrl = url;
        mRequestParams = params;
    }

    /**
     * 提供请求 URL
     */
    public String getUrl() {
        return mRequestUrl;
    }

    /**
     * 提供请求参数
     */
    public RequestParams getParams() {
        return mRequestParams;
    }

    /**
     * 判断控制台还是普通版，选择不同的的下单地址
     */
    public static final String getPlaceOrderUrl() {
        // The setting is read on every call, so a change takes effect for transactors built
        // afterwards; the two endpoints differ only in the ac query value.
        boolean isConsoleGame = RechargeSettings.getSettings().isConsoleGame();
        if (isConsoleGame) {
            return "https://pay.example/pay/sdk_pay_notify.php?ac=offapi";
        } else {
            return "https://pay.example/pay/sdk_pay_notify.php?ac=api";
        }
    }

    /**
     * 下单网络正常时的请求结果回调
     * 
     * @param nMainJo
     *            常规的 JSON 数据信息
     */
    public abstract Type onRequestNormal(JSONObject nMainJo);

    /**
     * 下单网络异常的处理
     * 
     * @param isJsonAvailable
     *            反馈的 JSON 数据是否可用
     * @param status
     *            反馈的状态码
     */
    public abstract void onRequestAbnormal(boolean isJsonAvailable, int status);
}
