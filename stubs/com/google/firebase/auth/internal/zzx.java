// Stand-in for a firebase-auth internal class (not served by any registry here; a sign-in service,
// so a plain stand-in): a user's sign-in result, holding the three parts that unnamed.ZzxParcelCreator reads
// back (fields 1, 2 and 3).
package com.google.firebase.auth.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.firebase.auth.zze;

public class zzx implements Parcelable {
    private final zzad zza;
    private final zzv zzb;
    private final zze zzc;

    public zzx(zzad zza, zzv zzb, zze zzc) {
        this.zza = zza;
        this.zzb = zzb;
        this.zzc = zzc;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeParcelable(dest, 1, zza, flags, false);
        SafeParcelWriter.writeParcelable(dest, 2, zzb, flags, false);
        SafeParcelWriter.writeParcelable(dest, 3, zzc, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
