/*
 * Keeps a static flag for whether the current payment has an outcome. It also stores the last
 * channel id and a success count as string properties through PropertyUtils. Reads give 0 when
 * nothing is stored.
 */
package cn.m4399.recharge.provider;

import cn.m4399.recharge.utils.common.PropertyUtils;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * 支付记录：本次支付是否已有结论，以及跨运行保存的上次成功渠道与成功次数
 */
public class PayRecord {
    private static final String KEY_PAY_TYPE = "pay_type";
    private static final String KEY_PAY_TIMES = "pay_times";

    /**
     * Lives for the process. RechargeActivity.finish reports a cancellation only while this is
     * false.
     */
    private static boolean sPayFinished = false;

    public static boolean isPayFinished() {
        return sPayFinished;
    }

    public static void setPayFinished(boolean finished) {
        sPayFinished = finished;
    }

    public static int getPayType() {
        return StringUtils.str2Int(record().getProperty(KEY_PAY_TYPE, "0"), 0);
    }

    public static void setPayType(int id) {
        record().setProperty(KEY_PAY_TYPE, String.valueOf(id));
    }

    public static int getPayTimes() {
        return StringUtils.str2Int(record().getProperty(KEY_PAY_TIMES, "0"), 0);
    }

    public static void addPayTimes() {
        record().setProperty(KEY_PAY_TIMES, String.valueOf(getPayTimes() + 1));
    }

    private static PropertyUtils record() {
        // Builds a new PropertyUtils on each call from PayContext's app context, so
        // PayContext.load must have run first.
        return new PropertyUtils(PayContext.getAppContext(), "rec_sdk", "pay_record");
    }
}
