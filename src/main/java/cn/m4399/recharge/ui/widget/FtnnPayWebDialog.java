/*
 * Dialog that renders an order's payment HTML, passed in through newInstance, in a WebView and
 * hands the outcome to a WebPayListener. The first navigation whose url contains "ac=display"
 * closes the dialog and goes to onCapture instead of loading. Other urls load normally. Cancelling
 * the dialog reports 6001 through onResult. The listener must be set before the page can navigate
 * or the dialog be cancelled.
 */
package cn.m4399.recharge.ui.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.WebPayListener;
import cn.m4399.recharge.provider.PayEnvironment;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * Shows the pay page of a web order and captures its navigation to the result url.
 */
public class FtnnPayWebDialog extends DialogFragment {

    private WebPayListener listener;

    public static FtnnPayWebDialog newInstance(boolean isCard, String html) {
        Bundle args = new Bundle();
        args.putBoolean("is_card", isCard);
        args.putString("html", html);
        FtnnPayWebDialog dialog = new FtnnPayWebDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setWebPayListener(WebPayListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(FtnnRes.RStringStr(getArguments().getBoolean("is_card") ?
                "m4399_rec_web_title_card" : "m4399_rec_web_title"));
        WebView webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!StringUtils.hasKeyword(url, "ac=display")) {
                    // Returning false lets the WebView load the url itself.
                    return false;
                }
                dismiss();
                listener.onCapture(url);
                return true;
            }
        });
        // With the host as base URL, the page's relative links and form targets resolve against
        // the pay server.
        webView.loadDataWithBaseURL(PayEnvironment.getInstance().getHost(), getArguments().getString("html"),
                "text/html", "utf-8", null);
        return webView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        listener.onResult(6001, PayResult.messageOf(getActivity(), 6001));
    }
}
