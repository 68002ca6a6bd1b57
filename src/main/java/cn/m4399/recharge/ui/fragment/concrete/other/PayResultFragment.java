/*
 * Shows one pay result passed in as a parcelable argument: the result message, a formatted
 * order-number line and the warm tips. It also wires a close button that ends the hosting
 * activity.
 */
package cn.m4399.recharge.ui.fragment.concrete.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * 支付结果：结果信息、订单号与温馨提示
 */
public class PayResultFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(FtnnRes.RLayout("m4399_rec_result_fragment"), container, false);
        // Requires the "pay_result" argument. With no arguments, or nothing stored under that key,
        // the calls below throw a NullPointerException.
        PayResult result = getArguments().getParcelable("pay_result");
        setText(root, "result_msg", result.getMsg());
        // An empty or null order number shows as "-" inside the formatted order line, so the line
        // never has a blank slot.
        setText(root, "result_order", String.format(FtnnRes.RStringStr("m4399_rec_result_order"),
                StringUtils.isEmpty(result.getEorder()) ? "-" : result.getEorder()));
        setText(root, "result_tips", StringUtils.isEmpty(result.getWarmTips()) ? "" : result.getWarmTips());
        root.findViewById(FtnnRes.RId("result_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
        return root;
    }
}
