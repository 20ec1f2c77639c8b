/*
 * Implemented by a screen that places payment fragments in its container, tagging each fragment
 * with its pay channel.
 */
package cn.m4399.recharge.model.callbacks;

import cn.m4399.recharge.ui.fragment.abs.BaseFragment;

public interface FragmentContainer {

    void showFragment(BaseFragment fragment, int channel);

    void addFragment(BaseFragment fragment, int channel);
}
