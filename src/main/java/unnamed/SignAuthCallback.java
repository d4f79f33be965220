/*
 * Handles the prompt that authenticateWithKey starts. After authentication it signs a timestamped
 * challenge to prove the key is usable. Success reports a fixed message, not the signature.
 * Errors, unrecognised attempts and signing failures all go to the single onError callback, and a
 * toast is shown for errors other than a tap on the negative button.
 */
package unnamed;

import androidx.annotation.Nullable;
import androidx.biometric.BiometricPrompt;

import java.security.Signature;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;

public final class SignAuthCallback extends BiometricPrompt.AuthenticationCallback {

    @Nullable
    public final Function1<String, Unit> onError;
    @Nullable
    public final Function1<String, Unit> onSuccess;

    public SignAuthCallback(@Nullable Function1<String, Unit> onError, @Nullable Function1<String, Unit> onSuccess) {
        this.onError = onError;
        this.onSuccess = onSuccess;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errorString) {
        // onError receives the platform's error text for every error code, cancellation included.
        if (onError != null) {
            onError.invoke(errorString.toString());
        }

        // A tap on the negative button is a user cancel, so it gets no toast.
        if (errorCode != BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
            ToastUtils.showToast(errorString.toString());
        }
    }

    @Override
    public void onAuthenticationFailed() {
        if (onError != null) {
            onError.invoke("生物识别验证失败");
        }

    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        Signature signature = result.getCryptoObject() != null ? result.getCryptoObject().getSignature() : null;

        if (signature == null) {
            if (onError != null) {
                onError.invoke("生物识别验证失败：签名为空");
            }
            return;
        }

        boolean failed = false;

        try {
            // The challenge is the fixed prefix plus the current millisecond time, so each success
            // signs different bytes. The signature bytes are only logged; onSuccess receives a
            // fixed message.
            String message = "AuthenticationChallenge" + System.currentTimeMillis();
            signature.update(message.getBytes(Charsets.UTF_8));
            byte[] signatureBytes = signature.sign();

            LogUtil.log("Signature --- 生成签名: " + signatureBytes);

            if(onSuccess != null){
                onSuccess.invoke("生物识别验证成功");
            }


        } catch (Throwable throwable) {
            // Any throwable is caught, including one thrown by onSuccess, so onError can follow an
            // already invoked onSuccess.
            failed = true;
        }
        if (failed) {
            if (this.onError != null) {
                this.onError.invoke("生物识别验证失败: 签名失败");
            }
        }
    }

}
