package cn.m4399.recharge.control.paytransactor;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.concrete.confirm.SmsCfmFragment;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 短信支付调节器。用于控制短信的 {@link SmsCfmFragment} 以及各 Button
 *
 */
public class SmsRegulator {

    /**
     * 跳转到短信确认界面。
     *
     * @param id            支付通道 id
     * @param money         支付金额
     * @param callback      fragment 回调项
     */
    public void redirectToCfmFrag(int id, String money, BaseFragment.PayFragmentCallback callback) {

        // 把支付金额放入确认界面的 fragment 参数里
        Bundle bundle = new Bundle();
        // The confirmation fragment reads the amount from the "money" argument key.
        bundle.putString("money", money);

        BaseFragment newFrag= new SmsCfmFragment();
        newFrag.setArguments(bundle);

        // Navigation is left to the callback, which also receives the channel id.
        callback.gotoCfmFragment(newFrag, id);
    }

    /**
     * 更改支付按钮文字
     *
     * @param rootView  当前 fragment 的 rootView
     */
    public void resetPayButtonText(View rootView) {
        // Layouts without a goto_pay button are skipped silently.
        Button payButton = (Button) rootView.findViewById(FtnnRes.RId("goto_pay"));
        if (payButton != null) {
            payButton.setText(FtnnRes.RString("m4399_rec_next_step"));
        }
    }
}
