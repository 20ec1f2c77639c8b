/*
 * Shows a 60-second countdown for an SMS payment while polling the server about the order given as
 * "porder" in the arguments. onCreateView posts the tick runnable on the main looper. Each second
 * tick lowers the count, redraws it and polls every fifth second, and it reports 5004 when the
 * count reaches zero. A poll answer that PayResult.isPaid accepts reports 9000. finish hands the
 * single result to the listener from setResultListener, which must be set before either outcome
 * can happen.
 */
package cn.m4399.recharge.ui.fragment.concrete.other;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.FragmentResultListener;
import cn.m4399.recharge.provider.PayEnvironment;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.utils.common.FtnnRes;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Counts down while it asks every few seconds whether the SMS order is paid: paid gives 9000,
 * time up 5004.
 */
public class SmsTimerFragment extends BaseFragment {

    private static final int SECONDS = 60;
    private static final int ASK_EVERY = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FragmentResultListener resultListener;
    private TextView timerText;
    private int left = SECONDS;
    /**
     * Set by the first finish, so a poll answering after the timeout, or a timeout after payment,
     * is ignored.
     */
    private boolean done;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            left--;
            showLeft();
            if (left <= 0) {
                finish(5004);
                return;
            }
            // Polls when the elapsed seconds are a multiple of ASK_EVERY: left 55 gives 60 - 55 =
            // 5, so polls go out at seconds 5, 10, … 55. At zero, finish has already returned, so
            // no poll is sent at 60.
            if ((SECONDS - left) % ASK_EVERY == 0) {
                ask();
            }
            handler.postDelayed(this, 1000);
        }
    };

    public void setResultListener(FragmentResultListener listener) {
        resultListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflate(inflater, container, "m4399_rec_fragment_sms_timer");
        timerText = findView(root, "m4399_rec_timer_text");
        showLeft();
        handler.postDelayed(tick, 1000);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown with the view, so tick no longer writes to timerText; a poll already
        // sent can still answer afterwards.
        handler.removeCallbacks(tick);
    }

    private void showLeft() {
        timerText.setText(String.format(FtnnRes.RStringStr("m4399_rec_sms_timer"), left));
    }

    private void ask() {
        new AsyncHttpClient().get(PayEnvironment.getInstance().getHost() +
                "/pay/sdk_pay_notify.php?ac=display&porder=" + getArguments().getString("porder"),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        if (PayResult.isPaid(response)) {
                            finish(9000);
                        }
                    }
                });
    }

    private void finish(int code) {
        if (done) {
            return;
        }
        done = true;
        handler.removeCallbacks(tick);
        resultListener.onResult(new PayResult(getArguments().getInt("channel"), code,
                PayResult.messageOf(PayEnvironment.getInstance().getContext(), code),
                getArguments().getString("porder"), null, 1));
    }
}
