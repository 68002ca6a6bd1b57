/*
 * Reads the card serial and password typed into the current fragment's view and wraps them
 * together with an existing PayOrder into a new CardOrder.
 */
package cn.m4399.recharge.control.paytransactor;

import android.view.View;
import android.widget.EditText;

import cn.m4399.recharge.model.order.CardOrder;
import cn.m4399.recharge.model.order.PayOrder;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 充值卡支付调节器。主要用于把充值卡卡号和密码放入 {@link PayOrder} 里
 *
 */
public class SingleCardRegulator {

    /**
     * 使 {@link PayOrder} 和充值卡密码等信息联系起来
     *
     * @param order         支付订单
     * @param rootView      当前 fragment 的 rootView
     * @return              包含卡密信息的支付订单
     */
    public PayOrder regulateOrder(PayOrder order, View rootView) {

        String serial = null;
        String psword = null;

        EditText serialEditText = (EditText) rootView.findViewById(FtnnRes.RId("serial"));
        if (serialEditText != null) {
            serial = serialEditText.getText().toString();
        }

        EditText passwdEditText = (EditText) rootView.findViewById(FtnnRes.RId("passwd"));
        if (passwdEditText != null) {
            psword = passwdEditText.getText().toString();
        }

        // A field missing from the layout leaves its value null rather than failing, so CardOrder
        // may receive a null serial or password.
        return new CardOrder(order, serial, psword);
    }
}
