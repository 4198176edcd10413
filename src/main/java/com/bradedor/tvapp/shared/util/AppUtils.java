/*
 * Static helpers for device, screen and network facts. Most of them read the application context
 * through MiTeleApp, so they need the app's onCreate to have run. httpGet blocks on one shared
 * OkHttpClient and is called from background tasks. isPostRequest reads the current option's
 * method from the session's Settings.
 */
package com.bradedor.tvapp.shared.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.TypedValue;

import com.bradedor.tvapp.MiTeleApp;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AppUtils {

    /**
     * One client is shared by every httpGet, so calls reuse its connection pool and dispatcher.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) MiTeleApp.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline; the no-network test sets
        // the active network to null to reach this case.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The API level of this device: the server lists only the channels that need no higher one.
     */
    public static int getMinApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static int getScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().screenWidthDp;
    }

    public static int getSmallestScreenWidthDp(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp;
    }

    public static int getScreenHeightDp(Context context) {
        return context.getResources().getConfiguration().screenHeightDp;
    }

    public static boolean isTabletDevice() {
        // Compares the smallest width, which is the same in both orientations, against 600 dp.
        return getSmallestScreenWidthDp(MiTeleApp.getAppContext()) >= 600;
    }

    /**
     * Pixels of the given percent of a length in dp.
     */
    public static int percentToPixels(Resources resources, int percent, int dp) {
        // Multiplies before dividing and uses float division, so fractions survive. For example,
        // 50 percent of 45 dp is 22.5 dp; at density 3 that scales to 67.5, and the cast truncates
        // it to 67 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp * percent / 100f,
                resources.getDisplayMetrics());
    }

    public static boolean isPostRequest() {
        // A null method, when no option is chosen or the option has none, gives false because
        // equalsIgnoreCase is called on the constant.
        return "POST".equalsIgnoreCase(AppSession.getInstance().getSettings().getMethod());
    }

    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static HttpDataSource.Factory createHttpDataSourceFactory() {
        return new DefaultHttpDataSource.Factory()
                .setUserAgent(Util.getUserAgent(MiTeleApp.getAppContext(), "tvapp"));
    }

    /**
     * The body of a GET of url, or null when the server answers with an error.
     */
    public static String httpGet(String url) throws IOException {
        // execute blocks the calling thread, so callers run this off the main thread.
        // try-with-resources closes the response on every path.
        try (Response response = httpClient.newCall(new Request.Builder().url(url).build()).execute()) {
            // Network failures throw IOException instead of returning null; only a non-success
            // status or a missing body gives null.
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        }
    }
}
