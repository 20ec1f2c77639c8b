/*
 * Builds the recharge screen from RechargeSettings, the current PayOrder and the channels held by
 * PayViewPagersManager, and starts a payment when the pay button is pressed. Each channel becomes
 * a radio button whose view id is the channel id, and checking a channel shows the code field only
 * if that channel has a code rule. pay() creates the payment for the checked channel, runs its
 * code check, copies the order, adds the code when the field is visible, and hands the copy to the
 * payment. As a FragmentContainer it places fragments in its container view.
 */
package cn.m4399.recharge.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.payment.BasePayment;
import cn.m4399.recharge.control.payment.manager.PayViewPagersManager;
import cn.m4399.recharge.model.GameCurrency;
import cn.m4399.recharge.model.PayInfo;
import cn.m4399.recharge.model.callbacks.FragmentContainer;
import cn.m4399.recharge.model.order.PayOrder;
import cn.m4399.recharge.provider.PayInfoProvider;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * The recharge screen: the order, one choice per channel, a code field for a channel with a
 * code rule, and the pay button. Result and timer pages show in its container.
 */
public class RechargeActivity extends FragmentActivity implements FragmentContainer {

    private RadioGroup channels;
    private EditText codeField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RechargeSettings settings = RechargeSettings.getSettings();
        setRequestedOrientation(toActivityOrientation(settings.getOrientation()));
        setContentView(FtnnRes.RLayout("m4399_rec_activity_recharge"));

        PayOrder order = PayOrder.current();
        // The order text shows the goods and then the je; a null value prints as "null".
        String text = String.format(FtnnRes.RStringStr("m4399_rec_order_info"), order.getGoods(), order.getJe());
        GameCurrency currency = settings.getGameCurrency();
        // The currency part is added only when je is 1 to 9 digits, so parseInt cannot throw; with
        // je "10" and an amount of 100, it shows 1000 followed by the currency name.
        if (currency != null && order.getJe() != null && order.getJe().matches("[0-9]{1,9}")) {
            text += String.format(FtnnRes.RStringStr("m4399_rec_order_currency"),
                    Integer.parseInt(order.getJe()) * currency.getAmount(), currency.getName());
        }
        ((TextView) findViewById(FtnnRes.RId("m4399_rec_order"))).setText(text);

        codeField = findViewById(FtnnRes.RId("m4399_rec_code"));
        channels = findViewById(FtnnRes.RId("m4399_rec_channels"));
        // Uses the list copied by PayViewPagersManager.create; if that has not run, the list is
        // empty and no buttons appear.
        for (PayInfo info : PayViewPagersManager.getInstance().getChannels()) {
            RadioButton button = new RadioButton(this);
            // The view id is the channel id, so getCheckedRadioButtonId() in pay() returns the
            // channel and findPayInfo can look it up.
            button.setId(info.id);
            button.setText(info.name);
            channels.addView(button);
        }
        // The listener is set before check(), so the first selection also sets the visibility of
        // the code field.
        channels.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A channel that is not in PayInfoProvider's current list hides the field.
                PayInfo info = PayInfoProvider.findPayInfo(checkedId);
                boolean hasCode = info != null && !StringUtils.isEmpty(info.config.codeRule);
                codeField.setVisibility(hasCode ? View.VISIBLE : View.GONE);
            }
        });
        // Channel 67 is checked unless the intent carries a dId extra.
        channels.check(getIntent().getIntExtra("dId", 67));

        findViewById(FtnnRes.RId("m4399_rec_pay")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
    }

    /**
     * PORTRAIT and LANDSCAPE of the settings become the ActivityInfo values; sensor values stay.
     */
    static int toActivityOrientation(int orientation) {
        if (orientation == RechargeSettings.PORTRAIT) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (orientation == RechargeSettings.LANDSCAPE) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        // Any other value goes to setRequestedOrientation unchanged.
        return orientation;
    }

    private void pay() {
        int channel = channels.getCheckedRadioButtonId();
        // The payment type is chosen by the channel id alone.
        BasePayment payment = PayViewPagersManager.getInstance().create(this, channel);
        String code = codeField.getText().toString();
        // A failed code check stops here, before the order is copied.
        if (!payment.runCodeStrategy(code)) {
            return;
        }
        // Working on a copy keeps the code out of the shared PayOrder, so a later payment on
        // another channel starts without it.
        PayOrder order = PayOrder.current().copy();
        // The field is visible only for a channel with a code rule, so other channels send no code
        // param.
        if (codeField.getVisibility() == View.VISIBLE) {
            order.getParams().put("code", code);
        }
        payment.pay(order, this);
    }

    @Override
    public void showFragment(BaseFragment fragment, int channel) {
        // The fragment must already have an arguments Bundle; otherwise getArguments() returns
        // null and this line throws.
        fragment.getArguments().putInt("channel", channel);
        // replace removes the fragments already in the container; commitAllowingStateLoss also
        // works after the activity state is saved, but the change may be lost when the activity is
        // restored.
        getSupportFragmentManager().beginTransaction()
                .replace(FtnnRes.RId("m4399_rec_container"), fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void addFragment(BaseFragment fragment, int channel) {
        fragment.getArguments().putInt("channel", channel);
        // add keeps the fragments already there and places this one over them.
        getSupportFragmentManager().beginTransaction()
                .add(FtnnRes.RId("m4399_rec_container"), fragment)
                .commitAllowingStateLoss();
    }
}
