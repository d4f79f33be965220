/*
 * A Binder interface that delivers a Google Play services Status to onResult. asInterface returns
 * the object itself when the binder lives in this process. Otherwise it wraps the binder in
 * StatusCallbackProxy. On the receiving side, the Stub's zaa reads the Status out of the incoming
 * parcel and calls onResult with it.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.base.zab;
import com.google.android.gms.internal.base.zac;

public interface StatusCallback extends IInterface {
   void onResult(Status status);

   public abstract static class Stub extends zab implements StatusCallback {
      public Stub() {
         super("com.google.android.gms.common.api.internal.IStatusCallback");
      }

      @NonNull
      public static StatusCallback asInterface(@NonNull IBinder binder) {
         // A null binder returns null.
         if (binder == null) {
            return null;
         } else {
            // The descriptor must equal the one given to the Stub constructor for a same-process
            // binder to be found here and used without a proxy.
            IInterface local = binder.queryLocalInterface("com.google.android.gms.common.api.internal.IStatusCallback");
            StatusCallback callback;
            if (local instanceof StatusCallback) {
               callback = (StatusCallback)local;
            } else {
               callback = new StatusCallbackProxy(binder);
            }

            return callback;
         }
      }

      @Override
      public final boolean zaa(int code, @NonNull Parcel data, @NonNull Parcel reply, int flags) throws RemoteException {
         // Only transaction code 1 (FIRST_CALL_TRANSACTION) is handled. Any other code returns false.
         if (code != IBinder.FIRST_CALL_TRANSACTION) {
            return false;
         } else {
            Status status = (Status)zac.zaa(data, Status.CREATOR);
            zac.zab(data);
            // onResult runs on the thread that delivered the transaction, and true tells Binder
            // the code was handled.
            this.onResult(status);
            return true;
         }
      }
   }
}
