/*
 * One pay channel parsed from a config entry: its id, name and type, plus the code rule, mobile
 * tip and hint kept in its Config.
 */
package cn.m4399.recharge.model;

import org.json.JSONObject;

/**
 * One pay channel of the config.
 */
public class PayInfo {

    public static class Config {
        public String codeRule;
        public String mobileTip;
        public String hint;
    }

    public final int id;
    public final String name;
    public final String type;
    public final Config config = new Config();

    public PayInfo(JSONObject channel) {
        // Missing keys give 0 for the id and empty strings for the text fields, so no field ends
        // up null.
        id = channel.optInt("id");
        name = channel.optString("name");
        type = channel.optString("type");
        config.codeRule = channel.optString("code_rule");
        config.mobileTip = channel.optString("mobile_tip");
        config.hint = channel.optString("hint");
    }

    /**
     * Type checks are exact and case-sensitive; only "sms" and "mobile" are tested.
     */
    public boolean isSmsPay() {
        return "sms".equals(type);
    }

    public boolean isMobileChannel() {
        return "mobile".equals(type);
    }
}
