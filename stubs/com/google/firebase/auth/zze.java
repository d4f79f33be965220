// Stand-in for a firebase-auth internal class (not served by any registry here; a sign-in service,
// so a plain stand-in): a sign-in credential, carried in a parcel with no fields.
package com.google.firebase.auth;

import com.google.firebase.auth.internal.EmptyParcel;

public class zze extends EmptyParcel {
    public static final Creator<zze> CREATOR = EmptyParcel.creator(zze::new, zze[]::new);
}
