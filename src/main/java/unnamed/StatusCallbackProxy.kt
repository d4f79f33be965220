package unnamed

import android.os.IBinder
import android.os.Parcel
import com.google.android.gms.common.api.Status

/**
 * The caller's side of a [StatusCallback] in another process: onResult sends the Status over the
 * binder as transaction 1, the call that [StatusCallback.Stub] answers.
 */
class StatusCallbackProxy(private val remote: IBinder) : StatusCallback {

    override fun asBinder(): IBinder = remote

    override fun onResult(status: Status) {
        val data = Parcel.obtain()
        try {
            data.writeInterfaceToken(DESCRIPTOR)
            // A present parcelable is written as 1 and its fields, as the stub reads it.
            data.writeInt(1)
            status.writeToParcel(data, 0)
            remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY)
        } finally {
            data.recycle()
        }
    }

    private companion object {
        const val DESCRIPTOR = "com.google.android.gms.common.api.internal.IStatusCallback"
    }
}
