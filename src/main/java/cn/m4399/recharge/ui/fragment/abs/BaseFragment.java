package cn.m4399.recharge.ui.fragment.abs;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * A page shown in the recharge screen; its views are found by name.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Inflated without attaching to the container, so onCreateView can return it.
     */
    protected View inflate(LayoutInflater inflater, ViewGroup container, String layout) {
        return inflater.inflate(FtnnRes.RLayout(layout), container, false);
    }

    /**
     * The cast to T is unchecked; a wrong type fails only where the result is used.
     */
    protected <T extends View> T findView(View root, String id) {
        return root.findViewById(FtnnRes.RId(id));
    }
}
