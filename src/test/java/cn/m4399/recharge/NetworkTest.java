/*
 * Tests PayRequest with a JsonRequestTransactor against stub URLs, and tests HttpStack directly.
 * request records each finished callback as ok, status, message and result, and each abnormal
 * callback as JSON flag and status. The cases cover a good JSON answer, a failing answer whose
 * message is passed on, an unreachable host that gets the default load-failure text, no network in
 * preload and normal modes, and HttpStack returning JSON or null.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import cn.m4399.recharge.control.ordertransactor.JsonRequestTransactor;
import cn.m4399.recharge.provider.PayContext;
import cn.m4399.recharge.provider.PayRequest;
import cn.m4399.recharge.utils.common.network.HttpStack;

import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NetworkTest extends RechargeTestBase {
    private static final String NOTIFY = "https://pay.example/pay/sdk_pay_notify.php?ac=";

    private final List<Object[]> finished = new ArrayList<>();
    private final List<Object[]> abnormal = new ArrayList<>();

    @Before
    public void loadContext() {
        // PayContext must be loaded so resource lookups and requests can reach the app context.
        PayContext.getPayContext().load(host);
    }

    @Test
    public void requestHandsTheAnswersJsonOn() {
        request("https://pay.example/pay/sdk_pay_notify.php?ac=ybbalance", 0);
        waitFor(() -> !finished.isEmpty());
        assertEquals(true, finished.get(0)[0]);
        // The test user's balance is zero here, and the parsed answer is handed on unchanged.
        assertEquals("0", ((JSONObject) finished.get(0)[3]).optString("balance"));
    }

    @Test
    public void failureGivesStatusAndTheAnswersMessageElseThe3003Text() {
        request(NOTIFY + "api", 0);
        waitFor(() -> !finished.isEmpty());
        // The stub answers "api" with status 400 and its own message. The abnormal callback also
        // reports that the JSON was readable.
        assertEquals(java.util.Arrays.asList(false, 400, "签名错误"), java.util.Arrays.asList(finished.get(0)).subList(0, 3));
        assertEquals(java.util.Arrays.asList(true, 400), java.util.Arrays.asList(abnormal.get(0)));

        finished.clear();
        // No JSON comes back from an unknown host, so the message falls back to the load-failure
        // text.
        request("https://nohost.example/", 0);
        waitFor(() -> !finished.isEmpty());
        assertEquals("联网加载数据失败", finished.get(0)[2]);
    }

    @Test
    public void noNetworkReports3002AndToastsUnlessPreload() {
        ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        request(NOTIFY + "api", PayRequest.REQUEST_MODE_PRELOAD);
        // Read without waiting: with no network the callback has already run when request returns.
        assertEquals(3002, finished.get(0)[1]);
        // Preload mode fails silently.
        assertNull(ShadowToast.getLatestToast());

        request(NOTIFY + "api", 0);
        // Normal mode shows the no-network toast.
        assertEquals("无网络连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void httpStackGivesJsonOrNull() {
        HttpStack stack = HttpStack.newHttpStack();
        // An unknown order on ac=display still returns JSON, with stat "fail". An image and the
        // 400 api answer both give null.
        assertEquals("fail", stack.performRequest(NOTIFY + "display&order=none").optString("stat"));
        assertNull(stack.performRequest("https://pay.example/pay/ico/67.png"));
        assertNull(stack.performRequest(NOTIFY + "api"));
        // HttpStack bypasses the transactor, so no abnormal callback is recorded.
        assertTrue(abnormal.isEmpty());
    }

    private void request(String url, int mode) {
        RequestParams params = new RequestParams();
        params.put("uid", "n1");
        new PayRequest<JSONObject>(host, new JsonRequestTransactor(url, params) {
            @Override
            public void onRequestAbnormal(boolean isJsonAvailable, int status) {
                abnormal.add(new Object[] { isJsonAvailable, status });
            }
        }, new PayRequest.OnPayRequestFinishedListener<JSONObject>() {
            @Override
            public void onRequestFinished(boolean ok, int status, String msg, JSONObject result) {
                finished.add(new Object[] { ok, status, msg, result });
            }
        }).request(mode, "请稍候");
    }
}
