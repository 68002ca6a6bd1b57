package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.m4399.recharge.control.strategy.checkinput.SeriesInputChecker;
import cn.m4399.recharge.control.strategy.subject.SubjectAssembler;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.order.PayOrder;
import cn.m4399.recharge.provider.PayContext;
import cn.m4399.recharge.provider.PayRecord;
import cn.m4399.recharge.provider.PayTypeVector;
import cn.m4399.recharge.utils.common.StringUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RulesTest extends RechargeTestBase {

    @Test
    public void matchTakesListItemsAndRanges() {
        assertTrue(StringUtils.match("20", "10,20,50"));
        assertTrue(StringUtils.match("15", "10,12-20"));
        assertFalse(StringUtils.match("25", "10,12-20"));
        assertFalse(StringUtils.match("1", "10,20"));
        assertFalse(StringUtils.match("", "10"));
    }

    @Test
    public void extractSubstringFindsTextBetweenPatterns() {
        String ali = "resultStatus={9000};memo={ok};result={}";
        assertEquals("9000", StringUtils.extractSubstring(ali, "resultStatus=\\{", "\\}"));
        assertEquals("ok", StringUtils.extractSubstring(ali, "\\};memo=\\{", "\\}"));
        assertEquals("123", StringUtils.extractSubstring("https://p/?order=123", "order=", "&"));
        assertEquals("", StringUtils.extractSubstring("no begin here", "order=", "&"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", StringUtils.strToMd5("abc"));
    }

    @Test
    public void seriesCheckerRefusesAmountsOffTheList() {
        PayContext.getPayContext().load(host);
        SeriesInputChecker checker = new SeriesInputChecker();
        assertTrue(checker.checkInputSum(host, "10,20,50-100", "60"));
        assertFalse(checker.checkInputSum(host, "10,20", "05"));
        assertEquals("金额不能以 0 开头", ShadowToast.getTextOfLatestToast());
        assertFalse(checker.checkInputSum(host, "10,20", "30"));
        assertEquals("充值金额须在 10,20 元之内", ShadowToast.getTextOfLatestToast());
        assertFalse(checker.checkOrder(host, PayOrder.getOrder(), 12345));
    }

    @Test
    public void subjectFollowsGameSubjectAndExcess() {
        PayContext.getPayContext().load(host);
        PayOrder.getOrder().create(order("10"));
        assertEquals("60元宝", SubjectAssembler.newStrategy().assembleSubject("50"));
        settings().setSupportExcess(true).create();
        assertEquals("60元宝+400元宝", SubjectAssembler.newStrategy().assembleSubject("50"));
        PayOrder.getOrder().setSubject("");
        assertEquals("500元宝", SubjectAssembler.newStrategy().assembleSubject("50"));
    }

    @Test
    public void payTypeVectorReadsChannelsAndRefusesBadConfig() throws Exception {
        PayContext.getPayContext().load(host);
        PayTypeVector vector = new PayTypeVector();
        assertTrue(vector.loadConfig(new JSONObject("{\"72\": {\"name\": \"充值卡\", \"short_name\": \"神州行\","
                + " \"sdk_allow_money\": \"10,20\", \"maintenance\": 1}}")));
        PayType card = PayTypeVector.getPayType(72);
        assertEquals("10,20", card.payField.sdkAllowMoney);
        assertEquals("充值卡正在维护", card.payField.shutdown);
        assertTrue(card.inMaintenance());
        assertNull(PayTypeVector.getPayType(67));

        assertFalse(vector.loadConfig(new JSONObject("{\"card\": {}}")));
        assertEquals(card, PayTypeVector.getPayType(72));
    }

    @Test
    public void payRecordIsReadBackFromItsFile() {
        PayContext.getPayContext().load(host);
        assertEquals(0, PayRecord.getPayTimes());
        PayRecord.setPayType(70);
        PayRecord.addPayTimes();
        PayRecord.addPayTimes();
        PayContext.getPayContext().load(host);
        assertEquals(70, PayRecord.getPayType());
        assertEquals(2, PayRecord.getPayTimes());
    }
}
