/*
 * Online-banking channel: it reuses TenPayImpl's result parsing and adds the bank code, copied
 * from a NetBankOrder, to the request as pay_bank.
 */
package cn.m4399.recharge.control.payimpl;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.payimpl.abs.PayImpl;
import cn.m4399.recharge.model.order.NetBankOrder;
import cn.m4399.recharge.model.order.PayOrder;
import com.loopj.android.http.RequestParams;

/**
 * 网银支付
 */
public class WyPayImpl extends TenPayImpl {
    protected static final String TAG = "WyPayImpl";

    public static class WyPayImplCreator implements PayImplCreator {
        @Override
        public PayImpl create(FragmentActivity fragActivity, int id) {
            return new WyPayImpl(fragActivity, id);
        }
    }

    /**
     * 银行代码
     */
    private String mBankCode;

    public WyPayImpl(FragmentActivity context, int dId) {
        super(context, dId);
    }

    @Override
    protected RequestParams orderToRequestParams(String payType) {
        RequestParams params = super.orderToRequestParams(payType);

        // mBankCode is null until cloneOrder has run, so parameters built before that carry no
        // bank.
        params.put("pay_bank", mBankCode);

        return params;
    }

    @Override
    protected void cloneOrder(PayOrder order) {
        super.cloneOrder(order);

        // The order must be a NetBankOrder, or the cast throws ClassCastException.
        NetBankOrder bankOrder = (NetBankOrder) order;

        mBankCode = bankOrder.getPayBank();
    }
}
