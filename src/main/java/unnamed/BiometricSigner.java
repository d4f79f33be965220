/*
 * Signs data with a keystore EC private key that is unlocked by a strong biometric prompt. A
 * SHA256withECDSA Signature is initialised with the key and handed to BiometricPrompt as its
 * CryptoObject. SignAuthCallback or SignAuthWithDataCallback then receives the authenticated
 * Signature and reports through the caller's Kotlin function callbacks. When a signature cannot be
 * built or used in the data-signing path, a bottom dialog offers to reset the fingerprint setting.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import cn.com.torrovo.R;
import cn.com.torrovo.page.security.CardPaySettingActivity;
import cn.com.torrovo.widget.dialog.BottomActionWithIconDialog;

import java.security.PrivateKey;
import java.security.Signature;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class BiometricSigner {
    /**
     * Shared instance; the data-signing callback reaches showUnavailableDialog through it.
     */
    public static final BiometricSigner INSTANCE = new BiometricSigner();

    /**
     * Alias under which authenticateWithKey creates and then reads its key.
     */
    public static final String KEY_ALIAS = "biometric_signature_key_alias";

    /**
     * Queries with BIOMETRIC_WEAK, whereas the prompts below allow only BIOMETRIC_STRONG. Missing
     * hardware, unavailable hardware and every other result code all map to NO_FINGER_HARDWARE.
     */
    public FingerprintStatus getFingerprintStatus(Context context) {

        int canAuthenticate = BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK);
        switch (canAuthenticate) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                return FingerprintStatus.HAS_FINGER;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                return FingerprintStatus.NONE_FINGER;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
            default:
                return FingerprintStatus.NO_FINGER_HARDWARE;
        }
    }

    /**
     * Returns null instead of throwing when the algorithm is unavailable or initSign rejects the
     * key, so callers check for null. The Signature must already be initialised for signing before
     * it is wrapped in a CryptoObject.
     */
    public Signature createSignature(PrivateKey privateKey) {
        Signature signature = null;
        try {
            signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(privateKey);
        } catch (Exception e) {
            e.printStackTrace();
            signature = null;
        }
        return signature;
    }

    /**
     * Asks KeyStoreHelper to create the key under KEY_ALIAS, then reads back its private key. If
     * the key or the signature is null, the method reports a fixed message through onError and
     * returns without showing a prompt.
     */
    public void authenticateWithKey(FragmentActivity activity, @Nullable Function1<String, Unit> onSuccess, @Nullable Function1<String, Unit> onError) {

        KeyStoreHelper.INSTANCE.createKey(KEY_ALIAS);
        PrivateKey privateKey = KeyStoreHelper.INSTANCE.getPrivateKey(KEY_ALIAS);

        if (privateKey == null) {
            if (onError != null) {
                onError.invoke("生物识别获取签名Key失败");
            }
            return;
        }

        Signature signature = createSignature(privateKey);
        if (signature == null) {
            if (onError != null) {
                onError.invoke("生物识别获取签名失败");
            }
            return;
        }

        // The main-thread executor makes the prompt deliver its callbacks on the UI thread, where
        // toasts and dialogs can be shown.
        java.util.concurrent.Executor executor = ContextCompat.getMainExecutor(activity);

        // A negative button text is required because device credentials are not among the allowed
        // authenticators. A tap on that button arrives in the callback as ERROR_NEGATIVE_BUTTON.
        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(activity.getString(R.string.biometric_verification))
                .setSubtitle(activity.getString(R.string.please_finish_biometric_current_payment))
                .setNegativeButtonText(activity.getString(R.string.cancel))
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                .build();

        // The CryptoObject returns the same Signature in the success result, now authorised for
        // use by the key.
        new BiometricPrompt(activity, executor, new SignAuthCallback(onError, onSuccess)).authenticate(promptInfo, new BiometricPrompt.CryptoObject(signature));
    }

    /**
     * Signs the caller's `data` after biometric authentication. If no signature can be built, the
     * method shows the reset dialog and invokes none of the three callbacks.
     */
    public void authenticateWithSignature(FragmentActivity activity,
                                          PrivateKey privateKey,
                                          String data,
                                          @Nullable Function1<String, Unit> onSuccess,
                                          @Nullable Function2<Integer, String, Unit> onError,
                                          @Nullable Function1<String, Unit> onFailure) {
        Signature signature = createSignature(privateKey);

        if (signature == null) {
            showUnavailableDialog();
            return;
        }

        java.util.concurrent.Executor executor = ContextCompat.getMainExecutor(activity);

        BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(activity.getString(R.string.biometric_verification))
                .setSubtitle(activity.getString(R.string.please_finish_biometric_current_payment))
                .setNegativeButtonText(activity.getString(R.string.cancel))
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                .build();

        // The constructor takes its arguments in the order data, onSuccess, onFailure, onError,
        // which differs from this method's parameter order.
        new BiometricPrompt(activity, executor, new SignAuthWithDataCallback(data, onSuccess, onFailure, onError)).authenticate(promptInfo, new BiometricPrompt.CryptoObject(signature));
    }

    // Default-argument entry point: each set bit in mask replaces the matching callback with null.
    public static void authenticateWithSignature$default(BiometricSigner biometricSigner,
                                                         FragmentActivity activity,
                                                         PrivateKey privateKey,
                                                         String data,
                                                         Function1 onSuccess,
                                                         Function2 onError,
                                                         Function1 onFailure,
                                                         int mask,
                                                         Object marker) {
        // Bits 8, 0x10 and 0x20 control onSuccess, onError and onFailure. For example, mask 0x18
        // passes null for onSuccess and onError and keeps onFailure.
        biometricSigner.authenticateWithSignature(activity, privateKey, data, (mask & 8) != 0 ? null : onSuccess,
                (mask & 0x10) != 0 ? null : onError, (mask & 0x20) != 0 ? null : onFailure);
    }

    /**
     * Static bridge through which SignAuthWithDataCallback shows the reset dialog.
     */
    public static void notifyUnavailable(BiometricSigner biometricSigner) {
        biometricSigner.showUnavailableDialog();
    }

    /**
     * Anchors the dialog to the first activity in ActivityStack's list and reads all its texts
     * from the application context. The single button opens the card payment settings.
     */
    public void showUnavailableDialog() {
        new BottomActionWithIconDialog.Builder(ListUtils.firstOrNull(ActivityStack.getInstance().getActivityList()))
                .setLottieRes(R.raw.lottie_dialog_warning)
                .setTitle(AppContextProvider.getContext().getString(R.string.unable_to_process_touch_id))
                .setContent(AppContextProvider.getContext().getString(com.brand.config.R.string.your_biometric_information_for_please_id_recognition))
                .setSingleButton(true)
                .setSingleButtonText(AppContextProvider.getContext().getString(R.string.reset_touch_id))
                .setEndText(AppContextProvider.getContext().getString(R.string.maybe_later))
                .setOnSingleButtonListener(tv -> {
                    CardPaySettingActivity.Companion.start(ListUtils.firstOrNull(ActivityStack.getInstance().getActivityList()));
                    // The listener is a Kotlin function type, so the lambda must return Unit.
                    return Unit.INSTANCE;
                })
                .build()
                .show();
    }
}
