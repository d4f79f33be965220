/*
 * Parcelable creator for a SafeParcel-encoded object. It validates the header to learn where the
 * object ends, reads fields by ID up to that point, and builds a zzx from the three fields it
 * knows.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.firebase.auth.internal.zzad;
import com.google.firebase.auth.internal.zzv;
import com.google.firebase.auth.internal.zzx;
import com.google.firebase.auth.zze;

public final class ZzxParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        zzad first = null;
        zzv second = null;
        zze third = null;
        // Fields may arrive in any order. IDs 1, 2 and 3 fill their matching slots and any other
        // ID is skipped. An absent field leaves its slot null, and a repeated ID overwrites the
        // earlier value.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                first = (zzad) SafeParcelReader.createParcelable(parcel, header, zzad.CREATOR);
            } else if (fieldId == 2) {
                second = (zzv) SafeParcelReader.createParcelable(parcel, header, zzv.CREATOR);
            } else if (fieldId != 3) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                third = (zze) SafeParcelReader.createParcelable(parcel, header, zze.CREATOR);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzx(first, second, third);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zzx[size];
    }
}
