/*
 * Adjusts the online-banking payment screen. It opens the confirm fragment with the amount passed
 * as a fragment argument, and relabels the pay button as a next-step button.
 */
package cn.m4399.recharge.control.paytransactor;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.concrete.confirm.WyCfmFragment;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 网银支付调节体。在 WyFragment，需要进行一些与其他支付方式不同的调节
 *
 */
public class WyRegulator {

    /**
     * 进入网银支付的确认界面
     *
     * @param id            支付通道 id
     * @param money         支付金额
     * @param callback      fragment 回调
     */
    public void redirectCfmFragment(int id, String money, BaseFragment.PayFragmentCallback callback) {

        Bundle bundle = new Bundle();
        // The amount travels as a String under the key money in the new fragment's arguments; the
        // callback then switches to it with the channel id.
        bundle.putString("money", money);

        BaseFragment newFrag = new WyCfmFragment();
        newFrag.setArguments(bundle);

        callback.gotoCfmFragment(newFrag, id);
    }

    /**
     * 更改支付按钮文字
     *
     * @param rootView  当前 fragment 的 rootView
     */
    public void resetPayButtonText(View rootView) {
        Button payButton = (Button) rootView.findViewById(FtnnRes.RId("goto_pay"));
        // Layouts without a goto_pay button are left unchanged.
        if (payButton != null) {
            payButton.setText(FtnnRes.RString("m4399_rec_next_step"));
        }
    }
}
