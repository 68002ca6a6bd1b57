/*
 * Shows one channel's payment form: subtype buttons from the "ids" argument, the amount field,
 * card and Youbi areas, and a pay button. Tapping a subtype changes the channel id and drops the
 * cached PayImpl, so the views and the next payment follow the new channel. gotoPay checks the
 * amount and then either pays at once or moves to a confirmation screen, depending on the channel.
 */
package cn.m4399.recharge.ui.fragment.concrete;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.paytransactor.SingleCardRegulator;
import cn.m4399.recharge.control.paytransactor.SmsRegulator;
import cn.m4399.recharge.control.paytransactor.WyRegulator;
import cn.m4399.recharge.control.paytransactor.YoubiInquiryTransactor;
import cn.m4399.recharge.model.PayType;
import cn.m4399.recharge.model.order.PayOrder;
import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.provider.PayTypeVector;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.widget.FtnnToast;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 一个渠道的支付界面：子类型、金额、点卡卡密、游币余额与支付按钮
 */
public class PayFragment extends BaseFragment {

    private View mRoot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(FtnnRes.RLayout("m4399_rec_pay_fragment"), container, false);

        // 同一渠道的子类型
        LinearLayout subtypes = (LinearLayout) mRoot.findViewById(FtnnRes.RId("subtypes"));
        int[] ids = getArguments().getIntArray("ids");
        for (final int id : ids) {
            PayType type = PayTypeVector.getPayType(id);
            // With a single id no subtype buttons are drawn. Ids with no loaded PayType are
            // skipped as well.
            if (ids.length < 2 || type == null) {
                continue;
            }
            Button button = new Button(getActivity());
            button.setText(type.payField.shortName);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setChannelId(id);
                    // Clearing the cache makes getPayImpl build an implementation for the newly
                    // chosen channel.
                    mPayImpl = null;
                    updateViews();
                }
            });
            subtypes.addView(button);
        }

        EditText money = (EditText) mRoot.findViewById(FtnnRes.RId("money"));
        money.setText(PayOrder.getOrder().getMoney());
        // The amount can be edited only when the settings allow excess payment; otherwise the
        // game's amount is fixed.
        money.setEnabled(RechargeSettings.getSettings().isSupportExcess());

        mRoot.findViewById(FtnnRes.RId("goto_pay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoPay();
            }
        });

        updateViews();
        return mRoot;
    }

    /**
     * 依据当前通道显示点卡卡密、游币余额与按钮文字
     */
    private void updateViews() {
        // Example: id 72 shows the card serial and password, 68 shows the balance bar, and 79
        // hides both.
        int id = getChannelId();
        boolean isCard = PayCONST.CARD_SET.contains(id);
        mRoot.findViewById(FtnnRes.RId("serial")).setVisibility(isCard ? View.VISIBLE : View.GONE);
        mRoot.findViewById(FtnnRes.RId("passwd")).setVisibility(isCard ? View.VISIBLE : View.GONE);
        mRoot.findViewById(FtnnRes.RId("inquiry_bar")).setVisibility(id == 68 ? View.VISIBLE : View.GONE);
        ((Button) mRoot.findViewById(FtnnRes.RId("goto_pay"))).setText(FtnnRes.RString("m4399_rec_goto_pay"));

        // The button text was just reset, so the SMS and net-bank regulators can set their own
        // text on top of it.
        if (PayCONST.SMS_SET.contains(id)) {
            new SmsRegulator().resetPayButtonText(mRoot);
        } else if (id == 70) {
            new WyRegulator().resetPayButtonText(mRoot);
        } else if (id == 68) {
            // For Youbi, each view update sets up the balance area again and asks for the balance
            // with the order's uid and token.
            YoubiInquiryTransactor transactor = new YoubiInquiryTransactor();
            transactor.initYoubiArea(mRoot);
            PayOrder order = PayOrder.getOrder();
            transactor.updateYoubiArea(order.getUid(), order.getToken());
        }
    }

    private void gotoPay() {
        // Trimmed input that is empty is rejected here, before the channel's own check runs.
        String sum = ((EditText) mRoot.findViewById(FtnnRes.RId("money"))).getText().toString().trim();
        if (sum.length() == 0) {
            FtnnToast.showToast(getActivity(), FtnnRes.RStringStr("m4399_rec_amount_empty"), 1000);
            return;
        }
        // The amount rules come from the current channel's PayImpl.
        if (!getPayImpl().checkInputSum(sum)) {
            return;
        }

        int id = getChannelId();
        PayFragmentCallback callback = (PayFragmentCallback) getActivity();
        // Card channels pay at once, with the card details taken from the form. SMS ids and 70
        // move to a confirmation screen with the sum. Any other channel pays at once.
        if (PayCONST.CARD_SET.contains(id)) {
            pay(new SingleCardRegulator().regulateOrder(orderFor(sum), mRoot));
        } else if (PayCONST.SMS_SET.contains(id)) {
            new SmsRegulator().redirectToCfmFrag(id, sum, callback);
        } else if (id == 70) {
            new WyRegulator().redirectCfmFragment(id, sum, callback);
        } else {
            pay(orderFor(sum));
        }
    }
}
