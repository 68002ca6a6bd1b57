/*
 * Process-wide holder of the payment settings. Builder collects values into a PaySettingParams
 * object, and create() hands it to PaySettingController, which switches logging and stores it in
 * the lazily created singleton. Every getter, and setSupportExcess, delegates to that stored
 * params object, so they work only after create() has run and throw NullPointerException before
 * then. Calling create() again replaces the whole params object rather than merging values.
 */
package cn.m4399.recharge;

import android.content.pm.ActivityInfo;

import cn.m4399.recharge.control.initilize.PaySettingController;
import cn.m4399.recharge.model.PayCurrency;
import cn.m4399.recharge.utils.common.FtnnLog;

/**
 * 支付设置项，该类持有支付过程关键参数
 */
public class RechargeSettings {

    /**
     * Orientation values accepted by Builder.setOrientation along with the two sensor constants
     * from ActivityInfo; 0 is also the default in the params object.
     */
    public static final int PORTRAIT = 0;
    public static final int LANDSCAPE = 1;

    private static RechargeSettings sInstance;

    private PaySettingController.PaySettingParams mParams;

    private RechargeSettings() {
    }

    public static RechargeSettings getSettings() {
        if (null == sInstance) {
            sInstance = new RechargeSettings();
        }
        return sInstance;
    }

    public final String getGameUnion() {
        return mParams.getGameUnion();
    }

    public final String getGameName() {
        return mParams.getGameName();
    }

    public final PayCurrency getGameCurrency() {
        return mParams.getGameCurrency();
    }

    public final int getOrientation() {
        return mParams.getOrientation();
    }

    public final boolean isSupportExcess() {
        return mParams.isSupportExcess();
    }

    /**
     * Changes the shared params object in place, so every reader of the settings sees the new
     * value at once.
     */
    public void setSupportExcess(boolean enabled) {
        mParams.setSupportExcess(enabled);
    }

    public final boolean isConsoleGame() {
        return mParams.isConsoleGame();
    }

    public final String getGameChannel() {
        return mParams.getGameChannel();
    }

    public final String getAfterSalesUrl() {
        return mParams.getAfterSaleUrl();
    }

    public void setSettingsParams(PaySettingController.PaySettingParams params) {
        mParams = params;
    }

    @Override
    public String toString() {
        // Calls every getter, so logging the settings before create() throws NullPointerException;
        // the output keeps a separator before the closing brace.
        StringBuilder builder = new StringBuilder();
        builder.append("RechargeSettings: {")
                .append("gameUnion: " + getGameUnion() + ", ")
                .append("gameName: " + getGameName() + ", ")
                .append("gameCurrency: " + getGameCurrency() + ", ")
                .append("orientation: " + getOrientation() + ", ")
                .append("supportExcess: " + isSupportExcess() + ", ")
                .append("isConsoleGame: " + isConsoleGame() + ", ")
                .append("gameChannel: " + getGameChannel() + ", ")
                .append("afterSalesUrl: " + getAfterSalesUrl() + ", ")
                .append("}");
        return builder.toString();
    }

    /**
     * 构建 Settings ，该类被设计成链式调用。
     */
    public static class Builder {
        private static final String TAG = "RechargeSettings.Builder";

        /**
         * Each Builder gets its own controller and params, so two builders never share values
         * until one of them calls create.
         */
        private PaySettingController mSettingsController;
        private PaySettingController.PaySettingParams mSettingsParams;

        public Builder() {
            mSettingsController = new PaySettingController();
            mSettingsParams = new PaySettingController.PaySettingParams();
        }

        public Builder setDebugEnabled(boolean enabled) {
            mSettingsParams.setDebugEnabled(enabled);
            return this;
        }

        public Builder setGameUnion(String union) {
            mSettingsParams.setGameUnion(union);
            return this;
        }

        public Builder setGameName(String name) {
            mSettingsParams.setGameName(name);
            return this;
        }

        public Builder setGameCurrency(String name, int ratio) {
            mSettingsParams.setGameCurrency(new PayCurrency(name, ratio));
            return this;
        }

        /**
         * Any other value is dropped silently and the previous value, 0 by default, is kept; for
         * example, 2 leaves the orientation unchanged.
         */
        public Builder setOrientation(int orientation) {
            // 只接受 0、1、6、7 四种取值
            if (orientation == RechargeSettings.PORTRAIT ||
                    orientation == RechargeSettings.LANDSCAPE ||
                    orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ||
                    orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                mSettingsParams.setOrientation(orientation);
            }

            return this;
        }

        public Builder setSupportExcess(boolean enabled) {
            mSettingsParams.setSupportExcess(enabled);
            return this;
        }

        public Builder setIsConsoleGame(boolean enabled) {
            mSettingsParams.setIsConsoleGame(enabled);
            return this;
        }

        public Builder setGameChannel(String channel) {
            mSettingsParams.setGameChannel(channel);
            return this;
        }

        /**
         * 设置售后 URL
         *
         * @param url 目标 URL
         */
        public Builder setAfterSalesUrl(String url) {
            mSettingsParams.setAfterSalesUrl(url);
            return this;
        }

        /**
         * Returns nothing, and the result is read back through RechargeSettings.getSettings().
         * Setters called on this Builder after create still change the stored settings, because
         * the same params object was handed over rather than a copy.
         */
        public void create() {
            mSettingsController.createSettings(mSettingsParams);

            FtnnLog.v(TAG, "After RechargeSettings created: " + RechargeSettings.getSettings());
        }
    }
}
