// Stand-in for the NetEase captcha SDK (com.netease.nis.captcha, not served by any registry here; a plain stand-in): the options a captcha is started with.
package com.netease.nis.captcha;

import android.content.Context;

public class CaptchaConfiguration {
    public enum LangType {
        LANG_ZH_CN, LANG_ZH_TW, LANG_EN, LANG_AR, LANG_DE, LANG_ES, LANG_FIL, LANG_FR, LANG_HI, LANG_ID,
        LANG_IT, LANG_JA, LANG_KK, LANG_KO, LANG_MN, LANG_MS, LANG_PT, LANG_RU, LANG_TH, LANG_TR, LANG_UZ,
        LANG_VI
    }

    public enum ModeType {
        MODE_CAPTCHA
    }

    final Context context;
    final String captchaId;
    final ModeType mode;
    final LangType langType;
    final CaptchaListener listener;
    /**
     * Kept but never read: the stub's Captcha shows no dialog, so touching outside has nothing to
     * close.
     */
    final boolean touchOutsideDisappear;

    private CaptchaConfiguration(Builder builder, Context context) {
        this.context = context;
        this.captchaId = builder.captchaId;
        this.mode = builder.mode;
        this.langType = builder.langType;
        this.listener = builder.listener;
        this.touchOutsideDisappear = builder.touchOutsideDisappear;
    }

    public static class Builder {
        private String captchaId;
        private ModeType mode = ModeType.MODE_CAPTCHA;
        private LangType langType = LangType.LANG_EN;
        private CaptchaListener listener;
        private boolean touchOutsideDisappear = true;

        public Builder captchaId(String captchaId) {
            this.captchaId = captchaId;
            return this;
        }

        public Builder mode(ModeType mode) {
            this.mode = mode;
            return this;
        }

        public Builder languageType(LangType langType) {
            this.langType = langType;
            return this;
        }

        public Builder listener(CaptchaListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder touchOutsideDisappear(boolean touchOutsideDisappear) {
            this.touchOutsideDisappear = touchOutsideDisappear;
            return this;
        }

        /**
         * No check that captchaId is set; the stub's Captcha never uses the id, language or mode
         * either.
         */
        public CaptchaConfiguration build(Context context) {
            return new CaptchaConfiguration(this, context);
        }
    }
}
