/*
 * Confirmation screen for SMS payment. It shows the amount from the "money" argument and, on
 * confirm, pays an order for that amount on the channel id stored in its arguments.
 */
package cn.m4399.recharge.ui.fragment.concrete.confirm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 短信支付确认：显示金额，确认后下单并发送短信
 */
public class SmsCfmFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(FtnnRes.RLayout("m4399_rec_cfm_fragment"), container, false);
        final String money = getArguments().getString("money");
        setText(root, "cfm_money", String.format(FtnnRes.RStringStr("m4399_rec_cfm_money"), money));
        root.findViewById(FtnnRes.RId("cfm_pay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new order copy and calls pay again.
                pay(orderFor(money));
            }
        });
        return root;
    }
}
