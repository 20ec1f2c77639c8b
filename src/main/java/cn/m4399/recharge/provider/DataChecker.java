/*
 * A config passes only when its code is 200; a missing code reads as 0 and fails.
 */
package cn.m4399.recharge.provider;

import org.json.JSONObject;

public class DataChecker {

    public boolean checkConfig(JSONObject config) {
        return config.optInt("code") == 200;
    }
}
