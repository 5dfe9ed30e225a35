// Stands in for Google Play services (Google+: its sign-in scope).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Scope;

public final class Plus {
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
}
