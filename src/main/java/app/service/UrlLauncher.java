/*
 * Opens a web address through an ACTION_VIEW intent started from the given activity, and reports
 * connectivity using the context kept at construction; the two methods share nothing else.
 */
package app.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * Opens web addresses for the user and tells whether the device is connected.
 */
public final class UrlLauncher {
    private final Context context;

    public UrlLauncher(Context context) {
        this.context = context;
    }

    public final void openUrl(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public final boolean isNetworkAvailable() {
        // The result is true only when an active network exists and says it is connected; with no
        // active network, getActiveNetworkInfo gives null and the result is false.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
