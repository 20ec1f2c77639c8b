/*
 * Installs one settings object for the recharge code. applySettings first sets logging from its
 * debug flag, then hands the same SettingsParams instance to the RechargeSettings singleton.
 * SettingsParams is a plain mutable holder that RechargeSettings.Builder fills and
 * RechargeSettings reads.
 */
package cn.m4399.recharge.control.settings;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.GameCurrency;
import cn.m4399.recharge.utils.common.FtnnLog;

/**
 * Applies the recharge settings and the log switch.
 */
public final class SettingsApplier {

    /**
     * Stores the reference, not a copy, so later setter calls on this params object, such as
     * setSupportExcess, are seen by RechargeSettings at once.
     */
    public void applySettings(SettingsParams params) {
        FtnnLog.setLogEnabled(params.isDebugEnabled());
        RechargeSettings.getSettings().setSettingsParams(params);
    }

    public static class SettingsParams {

        /**
         * These defaults apply to any field a builder leaves unset: logging off, orientation 0
         * (RechargeSettings.PORTRAIT), no excess support, not a console game, and null strings and
         * currency.
         */
        private boolean debugEnabled = false;

        private String gameUnion;
        private String gameName;
        private String gameChannel;
        private GameCurrency gameCurrency;
        private int orientation = 0;
        private boolean supportExcess = false;
        private boolean consoleGame;

        /**
         * After sales url.
         */
        private String afterSalesUrl;

        public boolean isDebugEnabled() {
            return debugEnabled;
        }

        public void setDebugEnabled(boolean debugEnabled) {
            this.debugEnabled = debugEnabled;
        }

        public String getGameUnion() {
            return gameUnion;
        }

        public void setGameUnion(String gameUnion) {
            this.gameUnion = gameUnion;
        }

        public String getGameName() {
            return gameName;
        }

        public void setGameName(String gameName) {
            this.gameName = gameName;
        }

        public GameCurrency getGameCurrency() {
            return gameCurrency;
        }

        public void setGameCurrency(GameCurrency gameCurrency) {
            this.gameCurrency = gameCurrency;
        }

        public int getOrientation() {
            return orientation;
        }

        /**
         * Through the builder only 0, 1 or the two ActivityInfo sensor orientations arrive here;
         * this setter itself checks nothing.
         */
        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }

        public boolean isSupportExcess() {
            return supportExcess;
        }

        public void setSupportExcess(boolean supportExcess) {
            this.supportExcess = supportExcess;
        }

        public boolean isConsoleGame() {
            return consoleGame;
        }

        public void setConsoleGame(boolean consoleGame) {
            this.consoleGame = consoleGame;
        }

        public String getGameChannel() {
            return gameChannel;
        }

        public void setGameChannel(String gameChannel) {
            this.gameChannel = gameChannel;
        }

        /**
         * After sales url.
         */
        public String getAfterSalesUrl() {
            return afterSalesUrl;
        }

        /**
         * After sales url.
         */
        public void setAfterSalesUrl(String afterSalesUrl) {
            this.afterSalesUrl = afterSalesUrl;
        }
    }
}
