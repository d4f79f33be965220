/*
 * Handles the prompt that authenticateWithSignature starts. On success it signs the caller's data
 * as UTF-8 and hands the Base64 signature to onSuccess. Platform errors go to onError with their
 * code, and unrecognised attempts go to onFailure. A missing signature or any signing failure
 * shows BiometricSigner's reset dialog instead of calling a callback.
 */
package unnamed;

import android.util.Base64;

import androidx.biometric.BiometricPrompt;

import java.security.Signature;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.text.Charsets;

public final class SignAuthWithDataCallback extends BiometricPrompt.AuthenticationCallback {

    /**
     * The text to sign once authentication succeeds.
     */
    public final String data;
    public final Function1<String, Unit> onSuccess;
    public final Function1<String,Unit> onFailure;
    public final Function2<Integer, String, Unit> onError;

    public SignAuthWithDataCallback(String data,
                                    Function1<String, Unit> onSuccess,
                                    Function1<String,Unit> onFailure,
                                    Function2<Integer, String, Unit> onError) {
        this.data = data;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        this.onError = onError;
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errorString) {
        LogUtil.log("Signature --- 生物识别验证错误: " + errorCode + ", " + errorString);

        if (onError != null) {
            onError.invoke(errorCode, errorString.toString());
        }

        // Neither a negative button tap nor a lockout produces a toast. The caller still receives
        // both through onError with the code.
        if (errorCode != BiometricPrompt.ERROR_NEGATIVE_BUTTON && errorCode != BiometricPrompt.ERROR_LOCKOUT) {
            ToastUtils.showToast(errorString.toString());
        }
    }

    @Override
    public void onAuthenticationFailed() {
        LogUtil.log("Signature --- 生物识别验证失败");

        if (onFailure != null) {
            onFailure.invoke("生物识别验证失败");
        }

    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        Signature signature = result.getCryptoObject() != null ? result.getCryptoObject().getSignature() : null;

        // Without an authorised Signature no callback is invoked; the user sees the reset dialog
        // instead.
        if (signature == null) {
            BiometricSigner.notifyUnavailable(BiometricSigner.INSTANCE);
            return;
        }

        boolean failed = false;

        try {
            // A null data value throws here, and the catch below turns that into the reset dialog.
            signature.update(data.getBytes(Charsets.UTF_8));
            byte[] signatureBytes = signature.sign();
            // NO_WRAP keeps the signature on one line with no trailing newline; a 72-byte
            // signature becomes 96 characters.
            String sign = Base64.encodeToString(signatureBytes, Base64.NO_WRAP);

            LogUtil.log("Signature --- 生成签名: " + sign);

            if(onSuccess != null){
                onSuccess.invoke(sign);
            }

        } catch (Throwable throwable) {
            // Any throwable is caught, including one thrown by onSuccess, so the reset dialog can
            // appear after a signature has already been delivered.
            failed = true;
        }
        if (failed) {
            BiometricSigner.notifyUnavailable(BiometricSigner.INSTANCE);
        }
    }

}
