/*
 * Turns a finished pay event into a notification. The ticker, title and body come from string
 * resources chosen by success or failure, and they are formatted with the game name or the goods
 * text. Tapping the notification opens the app's launch intent on success, or a view of the
 * after-sales page on failure.
 */
package cn.m4399.recharge.control.cache;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.order.PayFinish;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * Builds the notification that reports a pay result.
 */
public class NotificationBuilder {

    /**
     * Static, so the badge number counts up across all instances for the life of the process and
     * is never reset.
     */
    private static int notifyCount = 0;

    /**
     * Returns null unless the context is an Activity, so callers must handle a missing
     * notification.
     */
    public Notification build(Context inqContext, PayFinish event) {
        // 交易结果提醒功能，
        if (inqContext == null || !(inqContext instanceof Activity)) {
            return null;
        }
        boolean isInqSuccess = event.isSuccess();

        // The pre-increment in setNumber makes the first notification show 1, the second 2, and so
        // on.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(inqContext)
                .setTicker(getTickerText(isInqSuccess))
                .setSmallIcon(FtnnRes.RDrawable("m4399_rec_small_ftnn_logo"))
                .setLargeIcon(
                        BitmapFactory.decodeResource(inqContext.getResources(), getIconResId(inqContext)))
                .setContentTitle(getTitle(isInqSuccess))
                .setContentText(getContentText(event.getOrder().getGoods(), isInqSuccess))
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setNumber(++notifyCount);

        // With request code 0 and FLAG_CANCEL_CURRENT, an existing pending intent for an equal
        // intent is cancelled and replaced by this one.
        builder.setContentIntent(PendingIntent.getActivity(
                inqContext, 0, createIntent(inqContext, isInqSuccess), PendingIntent.FLAG_CANCEL_CURRENT));

        return builder.build();
    }

    /**
     * Uses the host app's own icon as the large icon and returns 0 when the package lookup fails.
     */
    private int getIconResId(Context inqContext) {
        try {
            PackageManager pm = inqContext.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(inqContext.getPackageName(),
                    0);
            return appInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    private String getTickerText(boolean isInqSuccess) {
        return String.format(getString(isInqSuccess ?
                "m4399_rec_ntf_ticker_text_success" : "m4399_rec_ntf_ticker_text_failed"),
                RechargeSettings.getSettings().getGameName());
    }

    private String getTitle(boolean isInqSuccess) {
        return isInqSuccess ? getString("m4399_rec_ntf_content_title_success") :
                getString("m4399_rec_ntf_content_title_failed");
    }

    private String getContentText(String content, boolean isInqSuccess) {
        // Goods text joined with '+' reads as a list: "A+B" becomes A, the localized 'and' word,
        // then B, before it is formatted into the body.
        content = content.replace("+", getString("m4399_rec_ntf_content_and"));
        return String.format(getString(isInqSuccess ?
                        "m4399_rec_ntf_content_success_text" : "m4399_rec_ntf_content_failed_text"),
                content);
    }

    private Intent createIntent(Context inqContext, boolean isInqSuccess) {
        Intent intent;

        // Used only for failures, when no after-sales URL has been set.
        String supportUrl = "http://support.example/after-sales.html";
        if (isInqSuccess) {
            // On success, tapping reopens the host app through its launcher intent.
            intent = inqContext.getPackageManager().getLaunchIntentForPackage(inqContext.getPackageName());
            FtnnLog.v("InqNtfBuilder", "Success intent: [" + intent.getAction() + ", " + intent.getPackage() + "]");
        } else {
            String afterSalesUrl = RechargeSettings.getSettings().getAfterSalesUrl();
            if (StringUtils.isEmpty(afterSalesUrl)) {
                afterSalesUrl = supportUrl;
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(afterSalesUrl));
        }
        return intent;
    }

    private String getString(String key) {
        return FtnnRes.RStringStr(key);
    }
}
