package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.auth.internal.zzad;
import com.google.firebase.auth.internal.zzv;
import com.google.firebase.auth.internal.zzx;
import com.google.firebase.auth.zze;

public final class ZzxParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // end marks where this object's fields stop, and the loop reads only up to it.
        int end = ParcelReader.readHeader(parcel);
        // Fields absent from the parcel stay null and are passed to zzx as null.
        zzad first = null;
        zzv second = null;
        zze third = null;
        while (parcel.dataPosition() < end) {
            int header = ParcelReader.readFieldHeader(parcel);
            int v = ParcelReader.fieldId(header);
            // IDs 1, 2 and 3 fill the three constructor arguments. Any other ID is skipped rather
            // than failing the read.
            if (v == 1) {
                first = (zzad) ParcelReader.readParcelable(parcel, header, zzad.CREATOR);
            } else if (v == 2) {
                second = (zzv) ParcelReader.readParcelable(parcel, header, zzv.CREATOR);
            } else if (v != 3) {
                ParcelReader.skipField(parcel, header);
            } else {
                third = (zze) ParcelReader.readParcelable(parcel, header, zze.CREATOR);
            }
        }
        // Runs after the loop, so the final position is checked against end.
        ParcelReader.checkEnd(parcel, end);
        return new zzx(first, second, third);
    }

    @Override
    public final Object[] newArray(int i) {
        // Every element of the new array starts as null.
        return new zzx[i];
    }
}
