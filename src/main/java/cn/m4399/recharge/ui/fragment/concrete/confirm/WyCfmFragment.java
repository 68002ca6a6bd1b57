/*
 * Confirmation screen for net-bank payment. It shows the amount from the "money" argument, lists
 * banks from two resource arrays as radio buttons, and on confirm pays a NetBankOrder that carries
 * the chosen bank's code.
 */
package cn.m4399.recharge.ui.fragment.concrete.confirm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.m4399.recharge.model.order.NetBankOrder;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 网银支付确认：显示金额，选择银行后下单
 */
public class WyCfmFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(FtnnRes.RLayout("m4399_rec_cfm_fragment"), container, false);
        final String money = getArguments().getString("money");
        setText(root, "cfm_money", String.format(FtnnRes.RStringStr("m4399_rec_cfm_money"), money));

        // 银行代码与名称两个数组一一对应
        final String[] codes = getResources().getStringArray(FtnnRes.R("m4399_rec_bank_codes", "array"));
        String[] names = getResources().getStringArray(FtnnRes.R("m4399_rec_bank_names", "array"));
        final RadioGroup banks = (RadioGroup) root.findViewById(FtnnRes.RId("banks"));
        // The loop runs over codes, so names must have at least as many entries.
        for (int i = 0; i < codes.length; i++) {
            RadioButton bank = new RadioButton(getActivity());
            // Radio ids are index plus 1, so id 1 is the first bank; the confirm handler subtracts
            // 1 to map an id back to its index.
            bank.setId(i + 1);
            bank.setText(names[i]);
            banks.addView(bank);
        }
        // The first bank is preselected, so a checked id exists whenever at least one bank is
        // listed.
        banks.check(1);
        banks.setVisibility(View.VISIBLE);

        root.findViewById(FtnnRes.RId("cfm_pay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetBankOrder order = new NetBankOrder(orderFor(money));
                // Example: the third radio button has id 3 and selects codes[2].
                order.setPayBank(codes[banks.getCheckedRadioButtonId() - 1]);
                pay(order);
            }
        });
        return root;
    }
}
