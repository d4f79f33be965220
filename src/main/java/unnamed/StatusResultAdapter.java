package unnamed;

import com.google.android.gms.common.api.Status;

public final class StatusResultAdapter extends StatusCallbackBase {
    public final StatusResultTarget resultHolder;

    public StatusResultAdapter(StatusResultTarget target) {
        super();
        resultHolder = target;
    }

    @Override
    public final void onStatusReceived(Status status) {
        // Passes every received Status to the target unchanged, failures included.
        resultHolder.setResult(status);
    }
}
