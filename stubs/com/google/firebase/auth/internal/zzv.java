// Stand-in for a firebase-auth internal class (not served by any registry here; a sign-in service,
// so a plain stand-in): a user's multi-factor info, carried in a parcel with no fields.
package com.google.firebase.auth.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class zzv implements Parcelable {
    public static final Creator<zzv> CREATOR = new Creator<zzv>() {
        @Override
        public zzv createFromParcel(Parcel parcel) {
            int end = SafeParcelReader.validateObjectHeader(parcel);
            parcel.setDataPosition(end);
            return new zzv();
        }

        @Override
        public zzv[] newArray(int size) {
            return new zzv[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
