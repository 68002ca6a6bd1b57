/*
 * Parses one channel entry of the pay configuration JSON into a name, the text fields in PayField
 * and a maintenance flag.
 */
package cn.m4399.recharge.model;

import cn.m4399.recharge.utils.common.FtnnRes;

import org.json.JSONObject;

/**
 * 支付配置中的一个通道
 */
public class PayType {
    /**
     * 配置中通道维护标记的字段，1 表示维护中
     */
    public static final String KEY_MAINTENANCE = "maintenance";

    public int id;
    public String name;
    public PayField payField = new PayField();
    private boolean maintenance;

    public PayType(int id, JSONObject config) {
        this.id = id;
        name = config.optString("name");
        payField.sdkAllowMoney = config.optString("sdk_allow_money");
        // A null or absent shutdown falls back to the localized maintenance title filled with the
        // channel name. An empty string is kept as it is.
        if (config.isNull("shutdown")) {
            payField.shutdown = String.format(FtnnRes.RStringStr("m4399_rec_mt_title"), name);
        } else {
            payField.shutdown = config.optString("shutdown");
        }
        payField.unknownError = config.optString("unknown_error");
        payField.shortName = config.optString("short_name");
        // optInt reads a missing or non-numeric value as 0, so only a value of exactly 1 marks
        // maintenance. A value such as 2 counts as available.
        maintenance = config.optInt(KEY_MAINTENANCE) == 1;
    }

    public boolean inMaintenance() {
        return maintenance;
    }

    public static class PayField {
        public String sdkAllowMoney;
        public String shutdown;
        public String unknownError;
        public String shortName;
    }
}
