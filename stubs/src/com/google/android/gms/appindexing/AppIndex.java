// Stand-in for Google Play services' app indexing: the service is not served. Starting and ending
// an action only records which one is being viewed.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public class AppIndex {
    /**
     * A string, not an Api object.
     */
    public static final String API = "AppIndex.API";
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    public static class AppIndexApi {
        public Action viewing;

        public void start(GoogleApiClient client, Action action) {
            viewing = action;
        }

        public void end(GoogleApiClient client, Action action) {
            viewing = null;
        }
    }
}
