// Stand-in for a firebase-auth internal class (not served by any registry here; a sign-in service,
// so a plain stand-in): a user's sign-in metadata, carried in a parcel with no fields.
package com.google.firebase.auth.internal;

public class zzad extends EmptyParcel {
    public static final Creator<zzad> CREATOR = EmptyParcel.creator(zzad::new, zzad[]::new);
}
