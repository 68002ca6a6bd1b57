/*
 * Builds the RequestParams sent to a payment channel from a PayOrder. It mixes global values from
 * RechargeSettings with fields of the order, a signature made by the order and the phone number
 * from PayContext. The single static method keeps no state, and its one branch is the console-game
 * setting, which leaves out the token, uname and server fields.
 */
package cn.m4399.recharge.control.payimpl.factory;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.order.PayOrder;
import cn.m4399.recharge.provider.PayContext;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * 支付参数工厂，根据 PayOrder 组装出支付通道所需要的参数
 *
 */
public class PayParamsFactory {
    
    protected static final String TAG = "PayParamsFactory";

    /**
     * 生成支付通道所需的参数。
     *
     * @param payType  支付方式
     * @param order    支付订单对象
     * @return  支付通道需要的 RequestParams 参数。
     */
    public static RequestParams assembleParams(String payType, PayOrder order) {

        boolean isConsoleGame = RechargeSettings.getSettings().isConsoleGame();
        RequestParams params = new RequestParams();

        params.put("pay_type", payType);

        params.put("game_union", RechargeSettings.getSettings().getGameUnion());
        params.put("game_name", RechargeSettings.getSettings().getGameName());
        params.put("pay_money", order.getMoney());
        params.put("mark", order.getMark());
        params.put("jelock", "1");
        params.put("subject", order.getSubject());

        String uid = order.getUid();
        // The uid key is added only for a non-empty uid, so the channel sees either no uid key or
        // a non-empty uid.
        if (!StringUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }

        if (!isConsoleGame) {
            params.put("token", order.getToken());
            params.put("uname", order.getUname());
            params.put("server", order.getServer());
        }

        params.put("sdk_sign", order.sign(payType));

        params.put("phone", PayContext.getTelNum());

        return params;
    }
}
