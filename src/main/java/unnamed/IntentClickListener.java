/*
 * Click handler that launches an intent through the subclass's startIntent and then dismisses the
 * dialog. The two factories pick a subclass depending on whether a LifecycleFragment host or an
 * Activity is given, and each subclass is given the intent and a request code.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.google.android.gms.common.api.internal.LifecycleFragment;

public abstract class IntentClickListener implements DialogInterface.OnClickListener {

    public static IntentClickListener forHost(LifecycleFragment host, Intent intent, int requestCode) {
        return new HostIntentClickListener(intent, host, requestCode);
    }

    public static IntentClickListener forActivity(Activity activity, Intent intent, int requestCode) {
        return new ActivityIntentClickListener(intent, activity, requestCode);
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // ActivityNotFoundException from startIntent is caught and not rethrown, and finally
        // dismisses the dialog whether or not the start succeeded.
        try {
            startIntent();
        } catch (ActivityNotFoundException e) {
            if (Build.FINGERPRINT.contains("generic")) {
            }
        } finally {
            dialogInterface.dismiss();
        }
    }

    public abstract void startIntent();
}
