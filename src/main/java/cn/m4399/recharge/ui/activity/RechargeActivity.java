/*
 * Builds the recharge screen. It sets the orientation from settings and shows the user identity.
 * It then adds a button for each PayIco that PayIcoVector.filter keeps for the order amount, and
 * opens a starting channel in a PayFragment. Fragments route back through FragmentSwitcher and
 * PayFragmentCallback, and all of them share one container. Leaving without a recorded outcome
 * reports a user cancellation to the game's listener.
 */
package cn.m4399.recharge.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.recharge.RechargeCenter;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.strategy.identity.UserIndicator;
import cn.m4399.recharge.model.PayIco;
import cn.m4399.recharge.model.PayIdentity;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.PayResultFrag;
import cn.m4399.recharge.model.callbacks.FragmentSwitcher;
import cn.m4399.recharge.model.order.PayOrder;
import cn.m4399.recharge.provider.PayIcoVector;
import cn.m4399.recharge.provider.PayRecord;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.ui.fragment.concrete.PayFragment;
import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * 充值主界面：用户标识、按金额过滤的渠道，以及渠道的支付界面
 */
public class RechargeActivity extends FragmentActivity implements FragmentSwitcher, BaseFragment.PayFragmentCallback {
    protected static final String TAG = "RechargeActivity";

    /**
     * 加入界面的支付结果，再次选中该渠道时重新显示
     */
    private PayResultFrag mResultFrag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(toScreenOrientation(RechargeSettings.getSettings().getOrientation()));
        setContentView(FtnnRes.RLayout("m4399_rec_activity"));

        PayIdentity identity = UserIndicator.newIndicator();
        ((TextView) findViewById(FtnnRes.RId("identity"))).setText(identity.getName()
                + (identity.hasIdentity() ? identity.assemble() : FtnnRes.RStringStr("m4399_rec_no_identity")));

        SparseArray<PayIco> icos = PayIcoVector.filter(PayOrder.getOrder().getMoney());
        LinearLayout channels = (LinearLayout) findViewById(FtnnRes.RId("channels"));
        // The requested channel comes from the intent extra "dId", and is 67 when the extra is
        // absent.
        int dId = getIntent().getIntExtra("dId", 67);
        // By default the first filtered channel opens. With no channels, opened stays null and no
        // fragment is shown.
        PayIco opened = icos.size() > 0 ? icos.valueAt(0) : null;
        int openedId = opened != null ? opened.id : dId;
        for (int i = 0; i < icos.size(); i++) {
            final PayIco ico = icos.valueAt(i);
            Button button = new Button(this);
            button.setText(ico.name);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChannel(ico, ico.id);
                }
            });
            channels.addView(button);
            // A channel that matches dId directly or through a subtype replaces the default, and
            // the last match wins. Example: if dId is 80 and a channel with id 79 lists 80 as a
            // subtype, that channel opens on id 80.
            if (ico.id == dId || ico.subtypes.get(dId) != null) {
                opened = ico;
                openedId = dId;
            }
        }
        FtnnLog.v(TAG, "dId: " + dId + ", channels: " + icos.size());

        if (opened != null) {
            showChannel(opened, openedId);
        }
    }

    /**
     * RechargeSettings 的 PORTRAIT(0) 与 LANDSCAPE(1) 与 ActivityInfo 的取值相反，6、7 原样使用
     */
    private static int toScreenOrientation(int orientation) {
        if (orientation == RechargeSettings.PORTRAIT || orientation == RechargeSettings.LANDSCAPE) {
            return 1 - orientation;
        }
        return orientation;
    }

    private void showChannel(PayIco ico, int id) {
        // A result fragment recorded for this channel is shown again instead of a new PayFragment.
        // The match uses ico.id, not the subtype id.
        if (mResultFrag != null && mResultFrag.getId() == ico.id) {
            switchFragment(mResultFrag.getFragment(), ico.id);
            return;
        }
        // The channel id comes first, then the subtype ids in key order. Example: channel 79 with
        // subtype 80 gives [79, 80]. PayFragment draws subtype buttons only when there are two or
        // more ids.
        int[] ids = new int[ico.subtypes.size() + 1];
        ids[0] = ico.id;
        for (int i = 0; i < ico.subtypes.size(); i++) {
            ids[i + 1] = ico.subtypes.keyAt(i);
        }
        Bundle b = new Bundle();
        b.putIntArray("ids", ids);
        PayFragment fragment = new PayFragment();
        fragment.setArguments(b);
        // The fragment starts on id, which may be a subtype rather than ico.id.
        switchFragment(fragment, id);
    }

    @Override
    public void switchFragment(BaseFragment fragment, int id) {
        // The id goes into the arguments before the commit, so the fragment's views read the right
        // channel.
        fragment.setChannelId(id);
        // replace removes any added result fragment. commitAllowingStateLoss lets this run after
        // the state is saved.
        getSupportFragmentManager().beginTransaction().replace(FtnnRes.RId("fragment_container"), fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void addResultFragment(PayResultFragment fragment, int id) {
        fragment.setChannelId(id);
        // Only the latest result is remembered. It is added on top of the container rather than
        // replacing what is there.
        mResultFrag = new PayResultFrag(fragment, id);
        getSupportFragmentManager().beginTransaction().add(FtnnRes.RId("fragment_container"), fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void gotoCfmFragment(BaseFragment fragment, int id) {
        switchFragment(fragment, id);
    }

    /**
     * 未得到支付结果就离开时，报告用户取消
     */
    @Override
    public void finish() {
        // The flag is set before the callback, so a second finish does not report a cancellation
        // again.
        if (!PayRecord.isPayFinished()) {
            PayRecord.setPayFinished(true);
            RechargeCenter.sOnPayFinishedListener.onPayFinished(false, PayResult.result_user_canclled,
                    PayResult.getCodeMsgs(this, PayResult.result_user_canclled), PayOrder.getOrder().toRechargeOrder());
        }
        super.finish();
    }
}
