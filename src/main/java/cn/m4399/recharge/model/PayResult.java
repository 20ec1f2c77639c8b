/*
 * Holds the result of one payment and can be passed in a Parcel. Only msg can change after
 * construction. isPaid reads a server inquiry answer, and messageOf turns a result code into the
 * text of a string resource.
 */
package cn.m4399.recharge.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The result of one payment: its channel, code, message, order id and a hint for the player.
 */
public class PayResult implements Parcelable {

    private final int id;
    private final int code;
    private String msg;
    private final String orderId;
    private final String hint;
    private final int mode;

    public PayResult(int channel, int code, String msg, String orderId, String hint, int mode) {
        this.id = channel;
        this.code = code;
        this.msg = msg;
        this.orderId = orderId;
        this.hint = hint;
        this.mode = mode;
    }

    /**
     * Both 9000 (paid) and 5003 count as success; 5004 and every other code do not.
     */
    public boolean isSuccess() {
        return code == 9000 || code == 5003;
    }

    public int getId() {
        return id;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getHint() {
        return hint;
    }

    /**
     * The paid answer of an ac=display inquiry.
     */
    public static boolean isPaid(JSONObject answer) {
        // All three must match: upstat as the number 1, order_stat as "1" and stat as "success". A
        // null answer or any missing field gives false, since optInt defaults to 0 and optString
        // to an empty string.
        return answer != null && 1 == answer.optInt("upstat") &&
                answer.optString("order_stat").equals("1") &&
                answer.optString("stat").equals("success");
    }

    /**
     * The message of a result code, read from its string resource.
     */
    public static String messageOf(Context context, int code) {
        // Codes not listed fall to the network error message; for example 3003, which PayProvider
        // and RequestTask pass, gives m4399_rec_result_network_error.
        String name;
        switch (code) {
            case 9000: name = "m4399_rec_result_success"; break;
            case 5003: name = "m4399_rec_result_console_success"; break;
            case 5004: name = "m4399_rec_result_not_paid"; break;
            case 5005: name = "m4399_rec_result_bad_sign"; break;
            case 7001: name = "m4399_rec_result_empty_notify"; break;
            case 7003: name = "m4399_rec_result_sms_query_error"; break;
            case 3008: name = "m4399_rec_result_access_rec_config_error"; break;
            case 6001: name = "m4399_rec_result_user_closed"; break;
            default: name = "m4399_rec_result_network_error"; break;
        }
        // getIdentifier returns 0 when the app package has no string of that name, and getString
        // then throws Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    @Override
    public String toString() {
        return "PayResult: [" + id + ", " + code + ", " + msg + ", " + orderId + ", " + hint + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the argument order read back in createFromParcel.
        dest.writeInt(id);
        dest.writeInt(code);
        dest.writeString(msg);
        dest.writeString(orderId);
        dest.writeString(hint);
        dest.writeInt(mode);
    }

    public static final Creator<PayResult> CREATOR = new Creator<PayResult>() {
        @Override
        public PayResult createFromParcel(Parcel in) {
            // Java evaluates the arguments left to right, so the reads follow the write order: id,
            // code, msg, orderId, hint, mode.
            return new PayResult(in.readInt(), in.readInt(), in.readString(), in.readString(), in.readString(),
                    in.readInt());
        }

        @Override
        public PayResult[] newArray(int size) {
            return new PayResult[size];
        }
    };
}
