package cn.m4399.recharge.control.ordertransactor;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 查询游币余额，结果为余额文本。
 */
public class YoubiInquiryTransactor extends PayReqestTransactor<String> {

    public YoubiInquiryTransactor(RequestParams params) {
        super("https://pay.example/pay/sdk_pay_notify.php?ac=ybbalance", params);
    }

    /**
     * Null is returned only when no JSON came back at all.
     */
    public String onRequestNormal(JSONObject nMainJo) {
        return (nMainJo != null) ? nMainJo.optString("balance") : null;
    }

    public void onRequestAbnormal(boolean isJsonAvailable, int status) { }
}
