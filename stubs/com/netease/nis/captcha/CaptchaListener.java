// Stand-in for the NetEase captcha SDK (com.netease.nis.captcha, not served by any registry here; a plain stand-in): the captcha's results.
package com.netease.nis.captcha;

public interface CaptchaListener {
    void onReady();

    void onValidate(String result, String validate, String msg);

    void onError(int code, String msg);

    void onClose(Captcha.CloseType closeType);
}
