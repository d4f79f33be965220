// Stand-in helper for the firebase-auth parcels below (zzad, zzv, zze; not served by any registry
// here; a sign-in service, so plain stand-ins): a parcel with no fields, written and read as an
// empty safe-parcel object.
package com.google.firebase.auth.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.function.IntFunction;
import java.util.function.Supplier;

public abstract class EmptyParcel implements Parcelable {

    /** The creator of an empty parcel type: skips the object in the parcel and makes a new one. */
    public static <T> Creator<T> creator(Supplier<T> make, IntFunction<T[]> arrays) {
        return new Creator<T>() {
            @Override
            public T createFromParcel(Parcel parcel) {
                int end = SafeParcelReader.validateObjectHeader(parcel);
                parcel.setDataPosition(end);
                return make.get();
            }

            @Override
            public T[] newArray(int size) {
                return arrays.apply(size);
            }
        };
    }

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
