/*
 * An AlertDialog with one preset positive button labelled by the sdk string m4399_rec_ok; the null
 * listener means pressing it only dismisses.
 */
package cn.m4399.recharge.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * A message with a button that closes it.
 */
public class MessageDialog extends AlertDialog {

    public MessageDialog(Context context) {
        super(context);
        setButton(BUTTON_POSITIVE, FtnnRes.RStringStr("m4399_rec_ok"), (DialogInterface.OnClickListener) null);
    }
}
