package cn.m4399.recharge.example;

import cn.m4399.recharge.RechargeTestBase;
import cn.m4399.recharge.ui.activity.RechargeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Runs the example game under Robolectric with the pay server stand-in: taps its pay button, prints
 * what the recharge screen shows, pays on the default channel and leaves. Not one of the tests.
 */
public class ExampleRun extends RechargeTestBase {

    @Test
    public void run() {
        host = Robolectric.buildActivity(GameActivity.class).setup().get();
        ((android.view.ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0).performClick();
        RechargeActivity screen = openRecharge();
        System.out.println("identity: " + text(screen, "identity"));
        System.out.println("channels: " + texts(screen, "channels"));

        click(screen, "goto_pay");
        waitFor(() -> view(screen, "result_msg") != null);
        System.out.println("result: " + text(screen, "result_msg") + " / " + text(screen, "result_order"));
        click(screen, "result_close");
    }
}
