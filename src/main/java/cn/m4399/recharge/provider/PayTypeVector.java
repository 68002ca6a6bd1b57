/*
 * Keeps two static tables keyed by channel id: the channel configurations from loadConfig, and a
 * fixed table of PayImpl creators filled once in the static block. The two tables are independent,
 * so a configured id may have no creator.
 */
package cn.m4399.recharge.provider;

import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import cn.m4399.recharge.control.payimpl.AliPayImpl;
import cn.m4399.recharge.control.payimpl.CardPayImpl;
import cn.m4399.recharge.control.payimpl.TenPayImpl;
import cn.m4399.recharge.control.payimpl.WyPayImpl;
import cn.m4399.recharge.control.payimpl.YoubiImpl;
import cn.m4399.recharge.control.payimpl.abs.PayImpl;
import cn.m4399.recharge.control.payimpl.smspayimpl.CMPayImpl;
import cn.m4399.recharge.control.payimpl.smspayimpl.SmsPayImpl;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.utils.common.FtnnLog;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 支付方式容器：配置中的各通道，以及各通道对应的支付实现
 */
public class PayTypeVector {
    protected static final String TAG = "PayTypeVector";

    /**
     * Not final, because loadConfig assigns a whole new array only after every entry has parsed.
     */
    private static SparseArray<PayType> sPayTypes = new SparseArray<PayType>();
    private static final SparseArray<PayImpl.PayImplCreator> sCreators = new SparseArray<PayImpl.PayImplCreator>();

    static {
        sCreators.put(67, new AliPayImpl.AliPayImplCreator());
        sCreators.put(68, new YoubiImpl.YoubiImplCreator());
        sCreators.put(69, new TenPayImpl.TenPayImplCreator());
        sCreators.put(70, new WyPayImpl.WyPayImplCreator());
        // Card ids come from PayCONST.CARD_SET, and each gets its own CardImplCreator.
        for (int id : PayCONST.CARD_SET) {
            sCreators.put(id, new CardPayImpl.CardImplCreator());
        }
        // SMS ids 79 and 80 share SmsPayImpl, while 84 uses CMPayImpl.
        sCreators.put(79, new SmsPayImpl.SmsPayImplCreator());
        sCreators.put(80, new SmsPayImpl.SmsPayImplCreator());
        sCreators.put(84, new CMPayImpl.CMPayImplCreator());
    }

    /**
     * Returns false and keeps the previous configuration if any key is not an integer or any value
     * is not a JSON object.
     */
    @SuppressWarnings("unchecked")
    public boolean loadConfig(JSONObject config) {
        SparseArray<PayType> payTypes = new SparseArray<PayType>();
        try {
            Iterator<String> iter = (Iterator<String>) config.keys();
            while (iter.hasNext()) {
                String tId = iter.next();
                int dId = Integer.parseInt(tId);
                payTypes.put(dId, new PayType(dId, config.getJSONObject(tId)));
            }
        } catch (Exception ex) {
            FtnnLog.e(TAG, "Load pay config error: " + ex.getMessage());
            return false;
        }
        sPayTypes = payTypes;
        return true;
    }

    public static PayType getPayType(int id) {
        return sPayTypes.get(id);
    }

    /**
     * 创建通道对应的支付实现，未知通道返回 null
     */
    public static PayImpl newPayImpl(FragmentActivity activity, int id) {
        // Each call makes a new PayImpl. The id is passed to the creator, so one creator type can
        // serve several channels.
        PayImpl.PayImplCreator creator = sCreators.get(id);
        return creator == null ? null : creator.create(activity, id);
    }
}
