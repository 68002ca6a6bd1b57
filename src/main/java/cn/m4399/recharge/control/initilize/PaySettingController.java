/*
 * Applies a finished set of payment parameters: createSettings sets logging on or off from the
 * debug flag, then stores the same params object in the RechargeSettings singleton. The nested
 * PaySettingParams is a mutable set of fields filled by RechargeSettings.Builder and read back
 * through the RechargeSettings getters.
 */
package cn.m4399.recharge.control.initilize;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.PayCurrency;
import cn.m4399.recharge.utils.common.FtnnLog;

/**
 * 支付设置项控制
 */
public final class PaySettingController {

    public void createSettings(PaySettingParams options) {
        // The debug flag takes effect only here; RechargeSettings keeps the params but has no
        // getter for it.
        FtnnLog.setLogEnabled(options.isDebugEnabled());
        RechargeSettings.getSettings().setSettingsParams(options);
    }

    /**
     * 用于构造配置的内部类
     */
    public static class PaySettingParams {
        private String mGameUnion;
        private String mGameName;
        private String mGameChannel;
        private PayCurrency mGameCurrency;
        private boolean mSupportExcess = false;
        /**
         * Has no initializer, unlike the two flags around it, but as a boolean field it still
         * starts false.
         */
        private boolean mIsConsoleGame;
        /**
         * Named mAfterSaleUrl but set through setAfterSalesUrl and read through getAfterSaleUrl;
         * all three refer to this one field.
         */
        private String mAfterSaleUrl;
        private boolean mDebugEnabled = false;
        /**
         * 0 matches RechargeSettings.PORTRAIT; the Builder filters values before they reach
         * setOrientation, but this setter itself accepts any int.
         */
        private int mOrientation = 0;

        public boolean isDebugEnabled() {
            return mDebugEnabled;
        }

        public void setDebugEnabled(boolean enabled) {
            mDebugEnabled = enabled;
        }

        public String getGameUnion() {
            return mGameUnion;
        }

        public void setGameUnion(String gameUnion) {
            mGameUnion = gameUnion;
        }

        public String getGameName() {
            return mGameName;
        }

        public void setGameName(String gameName) {
            mGameName = gameName;
        }

        public PayCurrency getGameCurrency() {
            return mGameCurrency;
        }

        public void setGameCurrency(PayCurrency gameCurrency) {
            mGameCurrency = gameCurrency;
        }

        public int getOrientation() {
            return mOrientation;
        }

        public void setOrientation(int orientation) {
            mOrientation = orientation;
        }

        public boolean isSupportExcess() {
            return mSupportExcess;
        }

        public void setSupportExcess(boolean supportExcess) {
            mSupportExcess = supportExcess;
        }

        public boolean isConsoleGame() {
            return mIsConsoleGame;
        }

        public void setIsConsoleGame(boolean isConsoleGame) {
            mIsConsoleGame = isConsoleGame;
        }

        public String getGameChannel() {
            return mGameChannel;
        }

        public void setGameChannel(String gameChannel) {
            mGameChannel = gameChannel;
        }

        public String getAfterSaleUrl() {
            return mAfterSaleUrl;
        }

        public void setAfterSalesUrl(String afterSalesUrl) {
            mAfterSaleUrl = afterSalesUrl;
        }
    }
}
