/*
 * Base class for the recharge fragments. It keeps the channel id in the fragment arguments and
 * builds the PayImpl for that id on first use. It also makes per-amount copies of the global order
 * and hands them, with the host activity, to that PayImpl.
 */
package cn.m4399.recharge.ui.fragment.abs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.m4399.recharge.control.payimpl.abs.PayImpl;
import cn.m4399.recharge.control.strategy.subject.SubjectAssembler;
import cn.m4399.recharge.model.callbacks.FragmentSwitcher;
import cn.m4399.recharge.model.order.PayOrder;
import cn.m4399.recharge.provider.PayTypeVector;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 充值界面各 fragment 的基类：通道 id、订单、支付实现
 */
public abstract class BaseFragment extends Fragment {
    protected static final String TAG = "BaseFragment";

    protected PayImpl mPayImpl;

    /**
     * 切换到确认界面的回调，由充值界面实现
     */
    public interface PayFragmentCallback {
        void gotoCfmFragment(BaseFragment fragment, int id);
    }

    public void setChannelId(int id) {
        // Creates arguments when none exist, so the id can be set before any other argument.
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        getArguments().putInt("id", id);
    }

    public int getChannelId() {
        // Gives 0 when no id has been set.
        return getArguments().getInt("id");
    }

    /**
     * 指定金额的订单：复制游戏的订单，主题由 SubjectAssembler 生成
     */
    protected PayOrder orderFor(String sum) {
        // Works on a clone so money and subject changes stay off the global order.
        PayOrder order = PayOrder.getOrder().clone();
        order.setMoney(sum);
        order.setSubject(SubjectAssembler.newStrategy().assembleSubject(sum));
        return order;
    }

    protected PayImpl getPayImpl() {
        // Cached per fragment, so code that changes the channel must set mPayImpl to null. The
        // result is null for an id with no creator.
        if (mPayImpl == null) {
            mPayImpl = PayTypeVector.newPayImpl(getActivity(), getChannelId());
        }
        return mPayImpl;
    }

    protected void pay(PayOrder order) {
        // The host activity must implement FragmentSwitcher.
        getPayImpl().transactor(order, (FragmentSwitcher) getActivity());
    }

    protected void setText(View root, String id, String text) {
        ((TextView) root.findViewById(FtnnRes.RId(id))).setText(text);
    }
}
