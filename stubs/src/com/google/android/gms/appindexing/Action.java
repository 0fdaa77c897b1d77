// Stand-in for Google Play services' app-indexing action: the service is not served. It holds the
// action's values.
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Action {
    public final String type, title;
    public final Uri webUrl, appUri;

    private Action(String type, String title, Uri webUrl, Uri appUri) {
        this.type = type;
        this.title = title;
        this.webUrl = webUrl;
        this.appUri = appUri;
    }

    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        return new Action(type, title, webUrl, appUri);
    }
}
