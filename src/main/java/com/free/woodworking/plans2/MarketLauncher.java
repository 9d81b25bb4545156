/*
 * Picks a store from Build.MANUFACTURER, compared without regard to case, and builds a Samsung
 * store link from a package name. launch tries the store link first and opens the web address only
 * on ActivityNotFoundException.
 */
package com.free.woodworking.plans2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

/**
 * Opens an app's page in the app store that fits the device, or on the web when no store app
 * takes the link.
 */
public class MarketLauncher {
    public static boolean isAmazonDevice() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String getSamsungAppsUri(String packageName) {
        return "samsungapps://ProductDetail/" + packageName;
    }

    public static void launch(Context context, String storeUri, String webUrl) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri)));
        } catch (ActivityNotFoundException e) {
            // An exception from this second start is not caught and reaches the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }
}
