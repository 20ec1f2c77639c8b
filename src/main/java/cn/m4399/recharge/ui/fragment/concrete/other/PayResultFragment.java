/*
 * Builds the result page from the PayResult found in the arguments under "pay_result": its message
 * and hint fill two text views. The close button finishes the hosting activity, so it ends the
 * whole recharge screen and not only this page.
 */
package cn.m4399.recharge.ui.fragment.concrete.other;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.ui.fragment.abs.BaseFragment;

/**
 * The result page: message, hint and a button that closes the recharge screen.
 */
public class PayResultFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflate(inflater, container, "m4399_rec_fragment_result");
        // Precondition: the arguments must hold this parcelable, or result is null and the setText
        // calls below fail.
        PayResult result = getArguments().getParcelable("pay_result");
        this.<TextView>findView(root, "m4399_rec_result_msg").setText(result.getMsg());
        this.<TextView>findView(root, "m4399_rec_result_hint").setText(result.getHint());
        findView(root, "m4399_rec_result_close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        return root;
    }
}
