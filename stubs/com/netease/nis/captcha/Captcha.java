// Stand-in for the NetEase captcha SDK (com.netease.nis.captcha, not served by any registry here; a plain stand-in): the captcha service. No challenge page is loaded and no network is used:
// validate() reports, on the main thread, that the check is ready and passed, with a one-time token
// made here, then that the captcha closed after success.
package com.netease.nis.captcha;

import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class Captcha {
    public enum CloseType {
        VERIFY_SUCCESS_CLOSE
    }

    private static final Captcha INSTANCE = new Captcha();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CaptchaConfiguration configuration;

    public static Captcha getInstance() {
        return INSTANCE;
    }

    public Captcha init(CaptchaConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public void validate() {
        final CaptchaConfiguration config = configuration;
        if (config == null || config.listener == null) return;
        handler.post(() -> {
            if (configuration != config) return;
            CaptchaListener listener = config.listener;
            listener.onReady();
            listener.onValidate("true", UUID.randomUUID().toString(), "");
            listener.onClose(CloseType.VERIFY_SUCCESS_CLOSE);
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        configuration = null;
    }
}
