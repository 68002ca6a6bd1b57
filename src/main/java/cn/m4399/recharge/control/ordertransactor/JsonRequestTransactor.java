/*
 * Returns the order response's JSON object unchanged as the request result. It posts either to the
 * place-order address or to a URL the caller gives.
 */
package cn.m4399.recharge.control.ordertransactor;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Yields the order response's JSON itself.
 */
public class JsonRequestTransactor extends PayReqestTransactor<JSONObject> {

    public JsonRequestTransactor(RequestParams params) {
        super(getPlaceOrderUrl(), params);
    }

    public JsonRequestTransactor(String url, RequestParams params) {
        super(url, params);
    }

    public JSONObject onRequestNormal(JSONObject nMainJo) {
        return nMainJo;
    }

    /**
     * Does nothing on failure. PayRequest still passes the failure on to its listener after
     * calling this.
     */
    public void onRequestAbnormal(boolean isJsonAvailable, int status) { }
}
