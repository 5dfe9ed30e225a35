// Stands in for Google Play services (app indexing: an action the app reports).
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    public static Action newAction(String actionType, String objectName, Uri objectUrl, Uri objectAppUri) {
        return new Action();
    }
}
