/*
 * Callback stub that passes each Status delivered to onResult straight to the held ResultHolder's
 * setResult.
 */
package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BaseImplementation;

public final class StatusResultAdapter extends StatusCallback.Stub {
    public final BaseImplementation.ResultHolder<Status> resultHolder;

    public StatusResultAdapter(BaseImplementation.ResultHolder<Status> target) {
        super();
        resultHolder = target;
    }

    @Override
    public final void onResult(Status status) {
        resultHolder.setResult(status);
    }
}
