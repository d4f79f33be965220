// Stand-in for a firebase-auth internal class (not served by any registry here; a sign-in service,
// so a plain stand-in): a user's multi-factor info, carried in a parcel with no fields.
package com.google.firebase.auth.internal;

public class zzv extends EmptyParcel {
    public static final Creator<zzv> CREATOR = EmptyParcel.creator(zzv::new, zzv[]::new);
}
