/*
 * Builds the list of payment channel icons from the config JSON and keeps it in static state
 * shared by all instances. stuff groups channels by their sdk_rank into PayIco entries and drops
 * channels that cannot be used here; rankIcos then packs the visible entries into consecutive
 * positions. filter marks entries visible or hidden for a given amount and ranks them again, while
 * getPayIcos returns the last ranking without recomputing it.
 */
package cn.m4399.recharge.provider;

import android.util.SparseArray;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayIco;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;
import cn.m4399.recharge.utils.common.SystemUtils;

import java.util.Iterator;

import org.json.JSONObject;

public class PayIcoVector {   
    protected static final String TAG = "PayIcoVector";
    
    // Model data of PayIco.
    private static SparseArray<PayIco> sPayIcos;
    // Shows the visible PayIco objects model data.
    private static SparseArray<PayIco> sRankedPayIcos;
    
    /**
     * Because the array is static, each new instance discards every icon gathered so far.
     */
    public PayIcoVector() {
        sPayIcos = new SparseArray<PayIco>();
    }
    
    /**
     * Returns false when a key is not an integer or another error stops the loop; entries added
     * before the error stay and are still ranked.
     */
    public boolean stuff(JSONObject json) {
        boolean retVal = false;
        if (sPayIcos == null) {
            sPayIcos = new SparseArray<PayIco>();
        }
        
        try {
            // 根据配置json数据填充充值渠道
            Iterator<String> iter = json.keys();
            while (iter.hasNext()) {
                String tId = iter.next();
                int dId = Integer.parseInt(tId);
                JSONObject config = json.optJSONObject(tId);
                // Channels with the same sdk_rank share one PayIco: the first channel seen creates
                // it, and later ones become its subtypes.
                int rId = config.optInt("sdk_rank");

                if ((PayCONST.SMS_SET.contains(dId) && dId != SystemUtils.getSMSType(PayContext.getAppContext())) // 非允许短信通道充值方式直接剔除
                        || (dId == 71) || (dId == 82) // 部分渠道不允许
                        || ((RechargeSettings.getSettings().isConsoleGame()) && (dId == 0)) // 单机游戏剔除渠道0
                ) {
                    continue;
                }

                // The shutdown text is the config's own value or, when that is null, a default
                // title formatted with the channel name.
                if (sPayIcos.get(rId, null) != null) {
                    String shutdown = "";
                    
                    if (config.isNull("shutdown")) {
                        shutdown = String.format(FtnnRes.RStringStr("m4399_rec_mt_title"), config.optString("name"));
                    } else {
                        shutdown = config.optString("shutdown");
                    }
                    
                    sPayIcos.get(rId).addSubtype(dId, config.optString("sdk_allow_money"), shutdown);
                } else {
                    sPayIcos.put(rId, new PayIco(dId, config));
                }
            }
            
            retVal = true;
        } catch (Exception ex) {
            retVal = false;
            FtnnLog.e(TAG, new StringBuilder("Stuff PayIcoVector error: ").append(ex.getMessage()).toString());
        }
       
        rankIcos();
        
        return retVal;
    }
    
    /**
     * 对渠道进行排序，供游戏充值渠道选择界面显示。<br>
     * 
     * <p>
     * 默认情况下，从用户体验角度体启示，须排除不可见的渠道。
     * </p>
     */
    private static void rankIcos() {
        SparseArray<PayIco> payIcos = new SparseArray<PayIco>();
        int s = 0;
        // SparseArray iterates in ascending key order, so visible icons keep their rank order but
        // get gap-free positions; for example, ranks 3, 5 and 9 with rank 5 hidden become
        // positions 0 and 1.
        for (int i = 0; i < sPayIcos.size(); i++) {
            PayIco ico = sPayIcos.valueAt(i);
            if(ico != null && ico.visible) {
                payIcos.put(s, ico); // Rank position Start with 0.
                s++;
            }
        }

        sRankedPayIcos = payIcos;
    }

    /**
     * 根据充值金额过滤渠道
     * 
     * @param referJe
     * @return SparseArray of PayIco
     */
    public static SparseArray<PayIco> filter(String referJe) {
    	// Returns null until stuff has run.
    	if (sPayIcos == null) return null;
    	
    	boolean supportExcess = RechargeSettings.getSettings().isSupportExcess();
        for (int i = 0; i < sPayIcos.size(); i++) {
            PayIco ico = sPayIcos.valueAt(i);
            if (ico != null) {
                // An icon that is not an exact match stays visible only when excess amounts are
                // allowed and the amount is at most its largest allowed value.
                boolean hit = StringUtils.match(referJe, ico.allowMoney);
                if (hit) { // Exactly hit.
                    ico.setVisibility(true);
                } else { // Not hit.
                    if (supportExcess) { // Should show visible if are within.
                        ico.setVisibility(isWithin(referJe, ico.allowMoney));
                    } else { // Always invisible.
                        ico.setVisibility(false);
                    }
                }
            }
        }

        rankIcos(); // Rank again, after filter all items.
        
        // The returned array is the same static object that getPayIcos hands out, and it is
        // replaced on the next ranking.
        return sRankedPayIcos;
    }
    
    /**
     * Just get cached data, do nothing.
     */
    public static SparseArray<PayIco> getPayIcos() {
        return sRankedPayIcos;
    }
    
    /**
     * 对充值金额{referJe}是否在{allowJes}的范围之内
     * 
     * @param referJe
     * @param allowJes
     * @return  {@code true} if it contains, else {@code false}
     */
    private static boolean isWithin(String referJe, String allowJes) {
        // Splits on commas and hyphens and keeps the largest number. For "10,50-100" the maximum
        // is 100, so "80" is within and "150" is not. referJe must be an integer string or
        // parseInt throws NumberFormatException; a null allowJes yields false.
        if (allowJes != null) {
            int max = -1;
            String[] jes = allowJes.split(",|-");
            for (int size = jes.length; size > 0; size--) {
                // Passes 0 as the default value to str2Int for each piece.
                int je = StringUtils.str2Int(jes[size - 1], 0);
                max = max > je ? max : je;
            }
            
            if (Integer.parseInt(referJe) <= max) {
                
                return true;
            }
        }

        return false;
    }

    /**
     * FOR DEBUG
     */
    public void showIcos() {
        // Logs every stored icon, hidden ones included, by its index in the full array rather than
        // by its ranked position.
        for (int i = 0; i < sPayIcos.size(); i++) {
            FtnnLog.d(TAG, new StringBuilder().append(i).append(": ").append(sPayIcos.valueAt(i)).toString());
        }
    }
}
