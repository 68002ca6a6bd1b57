/*
 * Place-order transactor whose result is the "url" string of the reply; its endpoint comes from
 * getPlaceOrderUrl at construction.
 */
package cn.m4399.recharge.control.ordertransactor;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class UrlRequestTransactor extends PayReqestTransactor<String> {
    protected static final String TAG = "UrlRequestTransactor";

    public UrlRequestTransactor(RequestParams params) {
        super(getPlaceOrderUrl(), params);
    }

    public String onRequestNormal(JSONObject nMainJo) {
        // A null reply gives null; optString gives an empty string when the key is absent.
        return (nMainJo != null) ? nMainJo.optString("url") : null;
    }

    public void onRequestAbnormal(boolean isJsonAvailable, int status) { }
}
