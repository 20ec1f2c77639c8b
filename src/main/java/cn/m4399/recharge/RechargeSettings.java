/*
 * Holds the recharge-wide settings as a lazily created singleton that passes every getter through
 * to one SettingsApplier.SettingsParams object. A Builder fills a fresh params object, and
 * create() hands it to SettingsApplier, which sets the log switch and installs it here. The
 * getters dereference that object, so a Builder's create() has to run before any of them is
 * called. setSupportExcess writes into the installed params, so every later reader sees the
 * change.
 */
package cn.m4399.recharge;

import android.content.pm.ActivityInfo;

import cn.m4399.recharge.control.settings.SettingsApplier;
import cn.m4399.recharge.model.GameCurrency;
import cn.m4399.recharge.utils.common.FtnnLog;

/**
 * The settings of recharge, these settings applied to all payment.
 */
public class RechargeSettings {

    /**
     * Together with the two sensor constants from ActivityInfo, these are the only values
     * Builder.setOrientation accepts; 0 is also the SettingsParams default.
     */
    public static final int PORTRAIT = 0;
    public static final int LANDSCAPE = 1;

    /**
     * Created by the first getSettings() call and then reused.
     */
    private static RechargeSettings instance;
    /**
     * Set only through setSettingsParams; a later Builder.create() swaps in a whole new object
     * rather than merging into this one.
     */
    private SettingsApplier.SettingsParams params;

    private RechargeSettings() {
    }

    public static RechargeSettings getSettings() {
        if (instance == null) {
            instance = new RechargeSettings();
        }
        return instance;
    }

    final public String getGameUnion() {
        return params.getGameUnion();
    }

    final public String getGameName() {
        return params.getGameName();
    }

    final public GameCurrency getGameCurrency() {
        return params.getGameCurrency();
    }

    final public int getOrientation() {
        return params.getOrientation();
    }

    final public boolean isSupportExcess() {
        return params.isSupportExcess();
    }

    /**
     * Changes the installed params in place; RechargeCenter.setSupportExcess goes through here,
     * and the value lasts until the next Builder.create() replaces the params.
     */
    public void setSupportExcess(boolean isSupport) {
        params.setSupportExcess(isSupport);
    }

    final public boolean isConsoleGame() {
        return params.isConsoleGame();
    }

    final public String getGameChannel() {
        return params.getGameChannel();
    }

    /**
     * After sales url.
     */
    final public String getAfterSalesUrl() {
        return params.getAfterSalesUrl();
    }

    public void setSettingsParams(SettingsApplier.SettingsParams params) {
        this.params = params;
    }

    @Override
    public String toString() {
        // Built from the getters, so it also needs the settings to have been created.
        StringBuilder builder = new StringBuilder();
        builder.append("RechargeSettings: {")
                .append("gameUnion: ").append(getGameUnion()).append(", ")
                .append("gameName: ").append(getGameName()).append(", ")
                .append("gameCurrency: ").append(getGameCurrency()).append(", ")
                .append("orientation: ").append(getOrientation()).append(", ")
                .append("supportExcess: ").append(isSupportExcess()).append(", ")
                .append("isConsoleGame: ").append(isConsoleGame()).append(", ")
                .append("gameChannel: ").append(getGameChannel()).append(", ")
                .append("afterSalesUrl: ").append(getAfterSalesUrl()).append(", ")
                .append("}");
        return builder.toString();
    }

    /**
     * Collects values into its own params object, and nothing reaches the singleton until
     * create(). Fields left unset keep the SettingsParams defaults, e.g. orientation 0 and
     * supportExcess false.
     */
    public static class Builder {

        private SettingsApplier applier;
        private SettingsApplier.SettingsParams params;

        public Builder() {
            applier = new SettingsApplier();
            params = new SettingsApplier.SettingsParams();
        }

        public Builder setDebugEnabled(boolean enabled) {
            params.setDebugEnabled(enabled);
            return this;
        }

        public Builder setGameUnion(String gameUnion) {
            params.setGameUnion(gameUnion);
            return this;
        }

        public Builder setGameName(String gameName) {
            params.setGameName(gameName);
            return this;
        }

        public Builder setGameCurrency(String currencyName, int currencyAmount) {
            params.setGameCurrency(new GameCurrency(currencyName, currencyAmount));
            return this;
        }

        public Builder setOrientation(int orientation) {
            // Only PORTRAIT, LANDSCAPE and the two sensor orientations are stored; any other
            // value, e.g. 5, is dropped without notice and the earlier or default value stays.
            if (orientation == PORTRAIT || orientation == LANDSCAPE ||
                    orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ||
                    orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                params.setOrientation(orientation);
            }
            return this;
        }

        public Builder setSupportExcess(boolean isSupport) {
            params.setSupportExcess(isSupport);
            return this;
        }

        public Builder setIsConsoleGame(boolean isConsoleGame) {
            params.setConsoleGame(isConsoleGame);
            return this;
        }

        public Builder setGameChannel(String gameChannel) {
            params.setGameChannel(gameChannel);
            return this;
        }

        public Builder setAfterSalesUrl(String afterSalesUrl) {
            params.setAfterSalesUrl(afterSalesUrl);
            return this;
        }

        /**
         * SettingsApplier installs this builder's params as the whole settings, replacing any
         * earlier ones; calling create() twice installs the same object again.
         */
        public void create() {
            applier.applySettings(params);
            FtnnLog.v("RehcargeSettings.Builder", "After RechargeSettings created: " + RechargeSettings.getSettings());
        }
    }

}
