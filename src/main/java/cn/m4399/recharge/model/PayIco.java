/*
 * Groups configuration channels under one on-screen entry. The constructor reads the display
 * fields from JSON, and addSubtype records each sibling channel's allowed money and maintenance
 * text, keyed by channel id.
 */
package cn.m4399.recharge.model;

import android.util.SparseArray;

import org.json.JSONObject;

/**
 * 充值界面上的一个渠道，同一 sdk_rank 的通道作为它的子类型
 */
public class PayIco {
    public int id;
    public String name;
    public String icoUrl;
    public String allowMoney;
    public boolean visible = true;
    /**
     * 子类型：通道 id 到 {允许金额, 维护提示}
     */
    public SparseArray<String[]> subtypes = new SparseArray<String[]>();

    public PayIco(int id, JSONObject config) {
        this.id = id;
        name = config.optString("name");
        icoUrl = config.optString("ico_url");
        allowMoney = config.optString("sdk_allow_money");
    }

    public void setVisibility(boolean visible) {
        this.visible = visible;
    }

    /**
     * Putting an id that is already present replaces its pair. Index 0 holds allowMoney and index
     * 1 holds shutdown.
     */
    public void addSubtype(int id, String allowMoney, String shutdown) {
        subtypes.put(id, new String[] { allowMoney, shutdown });
    }

    @Override
    public String toString() {
        return "PayIco: [" + id + ", " + name + ", " + allowMoney + ", " + visible + ", " + subtypes.size() + "]";
    }
}
