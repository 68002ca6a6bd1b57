package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import cn.m4399.recharge.provider.PayConfig;
import cn.m4399.recharge.provider.PayContext;
import cn.m4399.recharge.stubs.PayServerStub;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.PropertyUtils;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SettingsAndConfigTest extends RechargeTestBase {

    @After
    public void serverUp() {
        PayServerStub.setDown(false);
    }

    @Test
    public void builderCreatesSettingsAndCenterSetsExcess() {
        settings().setOrientation(RechargeSettings.LANDSCAPE).setOrientation(5).setIsConsoleGame(false)
                .setGameChannel("ch1").setAfterSalesUrl("http://after.sales").create();
        RechargeSettings s = RechargeSettings.getSettings();
        assertEquals("g100", s.getGameUnion());
        assertEquals("测试游戏", s.getGameName());
        assertEquals(10, s.getGameCurrency().getRate());
        assertEquals(RechargeSettings.LANDSCAPE, s.getOrientation());
        assertEquals("ch1", s.getGameChannel());
        assertEquals("http://after.sales", s.getAfterSalesUrl());
        assertFalse(s.isSupportExcess());

        new RechargeCenter(host, false).setSupportExcess(true);
        assertTrue(s.isSupportExcess());

        FtnnLog.d("T", "shown");
        settings().setDebugEnabled(false).create();
        FtnnLog.d("T", "hidden");
        FtnnLog.i("T", "info");
        assertEquals(Arrays.asList("shown", "info"),
                ShadowLog.getLogsForTag("4399SDK-T").stream().map(l -> l.msg).collect(Collectors.toList()));
    }

    @Test
    public void initLoadsAndStoresConfigSoPayOpensAtOnce() throws Exception {
        center = new RechargeCenter(host, false, listener);
        center.init();
        waitFor(() -> storedConfig() != null);
        assertNotNull(new JSONObject(storedConfig()).optJSONObject("222"));

        center.pay(host, order("10"));
        assertNotNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void initFromGameTakesItsConfig() throws Exception {
        center = new RechargeCenter(host, false, listener);
        center.init(new JSONObject("{\"69\": {\"name\": \"财付通\", \"sdk_rank\": 1, \"sdk_allow_money\": \"1-100\"}}"));
        center.pay(host, order("10"));
        RechargeActivity activity = openRecharge();
        assertEquals(Arrays.asList("财付通"), texts(activity, "channels"));
    }

    @Test
    public void payFallsBackToStoredConfigWhenServerFails() {
        center = new RechargeCenter(host, false, listener);
        center.init();
        waitFor(() -> storedConfig() != null);

        PayServerStub.setDown(true);
        new RechargeCenter(host, false, listener).pay(host, order("10"));
        RechargeActivity activity = openRecharge();
        assertEquals(5, texts(activity, "channels").size());
    }

    @Test
    public void payWithoutAnyConfigReports3008() {
        PayServerStub.setDown(true);
        new RechargeCenter(host, false, listener).pay(host, order("10"));
        Object[] result = waitForResult();
        assertEquals(false, result[0]);
        assertEquals(3008, result[1]);
        assertEquals("配置文件数据错误", result[2]);
    }

    private static String storedConfig() {
        return new PropertyUtils(PayContext.getAppContext(), "rec_sdk", "pay_config")
                .getProperty(PayConfig.KEY_PAY_CONFIG_CONTENT, null);
    }
}
