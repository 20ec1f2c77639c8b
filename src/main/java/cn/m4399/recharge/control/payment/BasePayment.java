/*
 * Holds the state that one payment attempt shares with its channel subclasses, and runs the common
 * start and finish steps. A subclass calls pay, which loads the order and stores the result
 * container. A true return means the base class has dealt with the request, either by showing the
 * mobile tip or because the strategy check failed. A false return means the subclass should send
 * its own order request. When a result arrives, the subclass calls finishPayment, which records a
 * success, shows the result page, adjusts console-game messages and notifies the game; orderId
 * must be set by then because the event and the listener read it.
 */
package cn.m4399.recharge.control.payment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.RechargeCenter;
import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.cache.EventPoster;
import cn.m4399.recharge.control.payment.params.RequestParamsBuilder;
import cn.m4399.recharge.control.strategy.check.PayStrategy;
import cn.m4399.recharge.model.PayInfo;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.order.PayEvent;
import cn.m4399.recharge.model.order.PayOrder;
import cn.m4399.recharge.model.callbacks.FragmentContainer;
import cn.m4399.recharge.provider.PayInfoProvider;
import cn.m4399.recharge.provider.PayRecord;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.fragment.concrete.other.PayResultFragment;
import cn.m4399.recharge.ui.widget.MessageDialog;
import cn.m4399.recharge.ui.widget.MessageToast;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

public abstract class BasePayment {

    /**
     * Creates a payment object for one activity and channel number.
     */
    public interface PaymentFactory {
        BasePayment create(FragmentActivity activity, int channel);
    }

    protected FragmentActivity activity;
    protected int payChannel;
    protected PayInfo payInfo;
    /**
     * Order data for this attempt, set by pay through loadRequest; it stays null until pay runs,
     * and buildRequestParams and finishPayment read it.
     */
    protected PayOrder payRequest;
    /**
     * Server order ID, left null here and filled in by subclasses from the order reply;
     * finishPayment and the result callbacks read it.
     */
    protected String orderId;
    /**
     * Assigned only by subclass constructors; runCodeStrategy and runStrategy dereference it, so
     * every subclass must set it.
     */
    protected PayStrategy strategy;
    /**
     * Target for result pages and follow-up fragments, replaced on each pay call.
     */
    protected FragmentContainer resultContainer;

    public BasePayment(FragmentActivity activity, int channel) {
        this.activity = activity;
        payChannel = channel;
        // The channel configuration is looked up once here, and later steps read payInfo.config
        // from it.
        payInfo = PayInfoProvider.getPayInfo(payChannel);
    }

    /**
     * Checks a user-entered code against the channel's code rule and returns whatever the strategy
     * decides.
     */
    public boolean runCodeStrategy(String password) {
        return strategy.checkCode(activity, payInfo.config.codeRule, password);
    }

    protected boolean runStrategy() {
        return strategy.checkOrder(activity, payRequest, payChannel);
    }

    /**
     * Shows the tip dialog of the mobile channel.
     *
     * @param msg The message to show to user.
     */
    private void showMobileTip(String msg) {
        // The title resource is a format string whose placeholder receives the channel-name
        // resource.
        String title = String.format(
                RStringStr("m4399_rec_mt_title"),
                RStringStr("m4399_rec_mt_channel"));

        MessageDialog dialog = new MessageDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.show();
    }

    // Template method: control the steps during pay for both mobile and web.
    public boolean pay(PayOrder request, FragmentContainer fragmentContainer) {
        // The order is loaded before either branch, so payRequest is set even when the mobile tip
        // ends the call.
        loadRequest(request);
        resultContainer = fragmentContainer;

        // Case 1: mobile pay channel.
        if (payInfo.isMobileChannel()) {
            // Returning true after the tip tells subclasses not to send an order request for
            // mobile channels.
            showMobileTip(payInfo.config.mobileTip);
            return true;
        }

        // Case 2: other channels, checked by the strategy.
        return !runStrategy();
    }

    protected void loadRequest(PayOrder payRequest) {
        // Keeps the value returned by copy() rather than the caller's reference.
        this.payRequest = payRequest.copy();
    }

    /**
     * Combines the pay way with the loaded order, so pay must have run first.
     */
    protected RequestParams buildRequestParams(String payWay) {
        return RequestParamsBuilder.build(payWay, payRequest);
    }

    public void showOrderError(String message) {
        String errMsg = RStringStr("m4399_rec_result_order_error");
        // When message is null or empty, the resource text is shown unformatted; otherwise it
        // fills the placeholder.
        if (!StringUtils.isEmpty(message)) {
            errMsg = String.format(errMsg, message);
        }
        MessageToast.show(activity, errMsg, 2000);
    }

    /**
     * SHOW goes through the container's showFragment and ADD goes through addFragment.
     */
    public enum DisplayMode {SHOW, ADD};
    // Template method of showing pay result.
    public void finishPayment(PayResult result, DisplayMode mode) {
        // The finished flag is set first, before any record, page or listener call.
        PayRecord.setFinished(true);

        recordResult(result);

        switch (mode) {
            case SHOW:
                showResultPage(result);
                break;
            case ADD:
                addResultPage(result);
                break;
            default:
                break;
        }

        FtnnLog.v("PaymentImp", "onTransactionFinished: " + payRequest + ", " + result);

        // Only successful console-game results get the code 5003 message and a posted event; this
        // rewrite comes after the result page is created and before the listener reads the
        // message.
        if (RechargeSettings.getSettings().isConsoleGame() && result.isSuccess()) {
            // change the result msg.
            result.setMsg(getResultMessage(5003));

            // Post event of the finished order.
            EventPoster.post(new PayEvent(payRequest.toOrderInfo(payChannel, orderId)));
        }

        // The game is told last, so it receives any rewritten message.
        notifyPayFinished(result);
    }

    /**
     * Reads the static listener field directly, so it must be set on RechargeCenter before any
     * payment finishes.
     */
    private void notifyPayFinished(PayResult result) {
        // Notify the result to the game.
        RechargeCenter.sOnPayFinishedListener.onPayFinished(
                result.isSuccess(), // payed
                result.getCode(), // error code
                result.getMsg(), // message
                // pay info
                payRequest.toOrderInfo(payChannel, orderId)
        );
    }

    /**
     * Both result helpers pass the result under the key pay_result and differ only in which
     * container call they make.
     */
    private void showResultPage(PayResult result) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("pay_result", result);
        PayResultFragment resultFragment = new PayResultFragment();
        resultFragment.setArguments(bundle);
        resultContainer.showFragment(resultFragment, payChannel);
    }

    private void addResultPage(PayResult result) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("pay_result", result);
        PayResultFragment resultFragment = new PayResultFragment();
        resultFragment.setArguments(bundle);
        resultContainer.addFragment(resultFragment, payChannel);
    }

    // Record the successful result.
    public void recordResult(PayResult result) {
        // Failed results leave the record untouched; only successes are recorded and saved.
        if (result.isSuccess()) {
            PayRecord.record(result.getId());
            PayRecord.save();
        }
    }

    public String getResultMessage(int code) {
        return PayResult.messageOf(activity, code);
    }

    /**
     * Static shortcut to the resource lookup, used for dialog, toast and progress strings.
     */
    public static String RStringStr(String resName) {
        return FtnnRes.RStringStr(resName);
    }
}
