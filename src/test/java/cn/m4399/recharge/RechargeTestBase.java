package cn.m4399.recharge;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.m4399.recharge.model.callbacks.OnPayFinishedListener;
import cn.m4399.recharge.stubs.PayServerStub;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.widget.FtnnPayWebDialog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A game's part: settings, a host activity, a listener that records each callback, and the pay
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RechargeTestBase {
    protected Activity host;
    protected RechargeCenter center;
    /** {success, code, description, order} of each onPayFinished. */
    protected final List<Object[]> results = new ArrayList<>();
    protected final List<Object[]> delivered = new ArrayList<>();

    protected final OnPayFinishedListener listener = new OnPayFinishedListener() {
        @Override
        public void onPayFinished(boolean success, int resultCode, String description, RechargeOrder order) {
            results.add(new Object[] { success, resultCode, description, order });
        }

        @Override
        public boolean notifyDeliverGoods(boolean paidSuccess, RechargeOrder order) {
            delivered.add(new Object[] { paidSuccess, order });
            return true;
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        PayServerStub.start();
    }

    @Before
    public void setUpGame() {
        settings().create();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    protected RechargeSettings.Builder settings() {
        return new RechargeSettings.Builder().setGameUnion("g100").setGameName("测试游戏")
                .setGameCurrency("元宝", 10).setDebugEnabled(true);
    }

    protected HashMap<String, String> order(String je) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", "tk");
        params.put("uname", "玩家1");
        params.put("uid", "10001");
        params.put("server", "s1");
        params.put("mark", "m" + System.nanoTime());
        params.put("je", je);
        params.put("subject", "60元宝");
        return params;
    }

    /** Pays through a new online RechargeCenter and builds the RechargeActivity that pay started. */
    protected RechargeActivity pay(String je) {
        center = new RechargeCenter(host, false, listener);
        center.pay(host, order(je));
        return openRecharge();
    }

    protected RechargeActivity openRecharge() {
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
    }

    protected void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                shadowOf(Looper.getMainLooper()).idle();
                if (System.currentTimeMillis() > end) {
                    fail("timed out");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View view(Activity activity, String id) {
        return activity.findViewById(FtnnRes.RId(id));
    }

    protected static String text(Activity activity, String id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    protected static void click(Activity activity, String id) {
        view(activity, id).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of a container's children: the channel or sub-type buttons. */
    protected static List<String> texts(Activity activity, String id) {
        ViewGroup group = (ViewGroup) view(activity, id);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    /** The web pay page's part: hands the dialog's WebViewClient the result address that the page links to. */
    protected static void followPayPage(RechargeActivity activity) {
        FtnnPayWebDialog dialog = (FtnnPayWebDialog) activity.getSupportFragmentManager().findFragmentByTag("PayWebDialog");
        WebView webView = (WebView) ((ViewGroup) dialog.getView()).getChildAt(0);
        String link = PayServerStub.resultLink(PayServerStub.lastOrder().id);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link);
    }

    protected Object[] waitForResult() {
        waitFor(() -> !results.isEmpty());
        return results.get(0);
    }
}
