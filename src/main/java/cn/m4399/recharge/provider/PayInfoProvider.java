/*
 * Parses the channels array of a config into PayInfo objects and keeps them in a static list
 * shared by all callers. validate replaces that list every time, even with an empty one, and
 * returns whether any channel was found.
 */
package cn.m4399.recharge.provider;

import cn.m4399.recharge.model.PayInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the channels of a config; the last loaded ones are kept for every caller.
 */
public class PayInfoProvider {

    private static List<PayInfo> payInfos = new ArrayList<>();

    public boolean validate(JSONObject config) {
        List<PayInfo> infos = new ArrayList<>();
        JSONArray channels = config.optJSONArray("channels");
        // A missing channels array ends the loop at once, and entries that are not JSON objects
        // are skipped.
        for (int i = 0; channels != null && i < channels.length(); i++) {
            JSONObject channel = channels.optJSONObject(i);
            if (channel != null) {
                infos.add(new PayInfo(channel));
            }
        }
        payInfos = infos;
        return !infos.isEmpty();
    }

    public static List<PayInfo> getPayInfos() {
        return payInfos;
    }

    /**
     * Scans the list in order and returns the first channel with that id, or null if none matches.
     */
    public static PayInfo findPayInfo(int id) {
        for (PayInfo info : payInfos) {
            if (info.id == id) {
                return info;
            }
        }
        return null;
    }

    public static PayInfo getPayInfo(int id) {
        return findPayInfo(id);
    }
}
