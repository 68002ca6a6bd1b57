/*
 * Drives an InquiryBar that shows the user's youbi balance. initYoubiArea must run first to find
 * the bar in the layout. updateYoubiArea then shows the balance cached in YoubiImpl, or, while
 * that cache holds the not-yet-inquired marker, starts a remote inquiry and caches the result on
 * success. Each step is skipped when the layout has no inquiry bar.
 */
package cn.m4399.recharge.control.paytransactor;

import android.view.View;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.payimpl.YoubiImpl;
import cn.m4399.recharge.ui.widget.InquiryBar;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * controller for InquiryBar, make sure that youbi infomation right
 *
 */
public class YoubiInquiryTransactor {
    
    private InquiryBar mInquiryBar;
    
    public void initYoubiArea(View rootView) {

        // 游币查询
        mInquiryBar = (InquiryBar) rootView.findViewById(FtnnRes.RId("inquiry_bar"));
        if (mInquiryBar != null) {
            mInquiryBar.setInquiryPrefix(FtnnRes.RStringStr("m4399_rec_youbi_inquiring"));
        }
    }
    
    public void updateYoubiArea(String uid, String accessToken) {
        // 查询游币信息
        String youbi = YoubiImpl.getYbBalance();
        
        if (YoubiImpl.UninquiryYoubi.equals(youbi) && mInquiryBar != null) {
            // 未被查询过，开始查询
            mInquiryBar.startInquiry(uid, accessToken, RechargeSettings.getSettings().getGameUnion(), new InquiryBar.OnInquiryFinihsedListener() {
                @Override
                public void onInquiryFinished(boolean success, String eMsg, String youbi) {
                    // A failed inquiry leaves the marker in the cache, so the next update starts a
                    // new inquiry.
                    if (success) {
                        // 成功的话，设置提示语
                        setYoubiFixText();
                        YoubiImpl.setYbBalance(youbi);
                    }
                }
            });
        } else if (mInquiryBar != null) {
            // 存在游币信息，直接设置
            setYoubiFixText();
            mInquiryBar.setYoubiBalance(youbi);
        }
    }

    /*
     * 设置游币区域的提示为非查询时提示语
     */
    private void setYoubiFixText() {
        // Relies on mInquiryBar being non-null; both callers check it before getting here.
        mInquiryBar.setInquiryPrefix(FtnnRes.RStringStr("m4399_rec_youbi_prefix"));
        mInquiryBar.setInquirySuffix(FtnnRes.RStringStr("m4399_rec_unit_youbi"));
    }
}
