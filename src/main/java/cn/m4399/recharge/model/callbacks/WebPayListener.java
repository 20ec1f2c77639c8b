package cn.m4399.recharge.model.callbacks;

public interface WebPayListener {

    /**
     * A navigation of the pay page to the result url.
     */
    void onCapture(String url);

    /**
     * The page ended without a capture; errorCode and msg say why.
     */
    void onResult(int errorCode, String msg);
}
