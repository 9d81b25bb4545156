/*
 * Copies one bundled PDF asset into the app's private files directory, wraps it in a FileProvider
 * content URI and asks the system to show it in a PDF viewer. runIntent is the only public entry
 * point and runs the steps in order: read the asset name from a string resource, make sure the
 * Pdf50375 folder exists, copy the asset, build the URI, then choose a launch path. If
 * PackageManager finds any activity for a PDF view intent, openUsingGenericViewer launches an
 * unrestricted intent; otherwise openUsingAdobe targets one fixed reader package. The class keeps
 * no fields, so each call recopies the file from scratch.
 */
package com.free.woodworking.plans2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Pdf50375 {

    /**
     * Closes a stream that may still be null because opening it failed; a close error is only
     * printed, so it cannot replace the result the caller's try block already chose.
     */
    private void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * exists() is checked before mkdirs() because mkdirs() returns false for a directory that is
     * already there, which would make runIntent stop on every call after the first; runIntent only
     * uses the result as a go or no-go check.
     */
    private boolean createActivityFolder(Context context) {
        File activityFolder = new File(context.getFilesDir() + File.separator + "Pdf50375");
        return activityFolder.exists() || activityFolder.mkdirs();
    }

    /**
     * Copies the asset whose path equals fileName into newFile, returning true on success and
     * false on any IOException, for example a missing asset or an unwritable target; both streams
     * are closed on either outcome.
     */
    private boolean createProviderFile(Context context, String fileName, File newFile) {
        // Removes the copy left by an earlier run so the bundled asset is always copied fresh; the
        // result of delete() is not checked.
        if (newFile.exists()) {
            newFile.delete();
        }

        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(fileName);
            out = new FileOutputStream(newFile);

            // Copies in 1024-byte chunks; a 2,500-byte asset is read as 1024, 1024 and 452 bytes,
            // after which read returns -1 and the loop ends.
            byte[] buffer = new byte[1024];
            int read;

            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(in);
            close(out);
        }

    }

    /**
     * Builds the ACTION_VIEW intent that is used only for the PackageManager query. Unlike
     * getDataAndTypePDFIntent it sets no read-permission flag, because nothing is ever launched
     * with it.
     */
    private Intent getBasePDFIntent(Uri provider) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(provider);

        return intent;

    }

    /**
     * Builds the intent that is actually launched: it sets the URI and the PDF MIME type together,
     * and it grants the receiving viewer read access to the content URI.
     */
    private Intent getDataAndTypePDFIntent(Uri provider) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(provider, "application/pdf");
        // setFlags replaces every existing flag, so any extra flag must be added after this call;
        // openUsingAdobe only adds a package restriction afterwards.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        return intent;
    }

    /**
     * Returns true as soon as at least one activity matches the query intent. It returns false for
     * a null context, a null result list or an empty one, and runIntent uses this answer to choose
     * the launch path.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri provider) {
        if (context != null) {
            Intent intent = getBasePDFIntent(provider);

            PackageManager pm = context.getPackageManager();
            // MATCH_DEFAULT_ONLY limits the results to activities that declare CATEGORY_DEFAULT,
            // which are the ones startActivity can resolve for an implicit intent.
            List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            if (activities != null && !activities.isEmpty()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Launches the view intent limited to one reader package. If that package is absent, the
     * ActivityNotFoundException is caught and a dialog asks the user to install it. In both cases
     * execution reaches the Tracker calls at the end.
     */
    void openUsingAdobe(final Context context, Uri provider) {

        if (context == null && provider == null) {
            return;
        }

        Intent intent = getDataAndTypePDFIntent(provider);
        intent.setPackage("com.adobe.reader");

        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {

            try {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                // setCancelable(false) means the dialog can only be closed through its OK or
                // Cancel button.
                builder.setTitle("Adobe Reader").setMessage(R.string.install_pdf_reader).setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // OK checks MarketLauncher's device tests in order and passes a store
                            // URI together with a web URL to MarketLauncher.launch; the last
                            // branch covers every device that matches neither test.
                            public final void onClick(DialogInterface d, int which) {
                                // Open the Adobe Reader page in the store that fits the device
                                if (MarketLauncher.isAmazonDevice()) {
                                    MarketLauncher.launch(context, "amzn://apps/android?p=com.adobe.reader",
                                            "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                } else if (MarketLauncher.isSamsungDevice()) {
                                    MarketLauncher.launch(context, MarketLauncher.getSamsungAppsUri("com.adobe.reader"),
                                            "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                } else {
                                    MarketLauncher.launch(context, "market://details?id=com.adobe.reader",
                                            "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                }
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                android.support.v7.app.AlertDialog alert = builder.create();
                alert.show();

            } catch (android.content.ActivityNotFoundException ex) {

                // Reached only if building or showing the dialog throws ActivityNotFoundException;
                // the user then sees a short toast instead.
                Toast.makeText(context, R.string.market_not_installed,
                        Toast.LENGTH_SHORT).show();
            }


        }

        // Logs the content URI string under the "PDF" event and ends it, so provider must be
        // non-null by this point.
        Tracker.logEvent("PDF", provider.toString());
        Tracker.endEvent("PDF");
    }

    /**
     * Lets the system pick any installed PDF viewer. If none accepts the intent, it falls back to
     * openUsingAdobe, which then offers to install that reader.
     */
    void openUsingGenericViewer(final Context context,
                                Uri provider) {

        if (context == null && provider == null) {
            return;
        }

        Intent intent = getDataAndTypePDFIntent(provider);

        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            openUsingAdobe(context, provider);
        }
    }

    public void runIntent(Context context) {

        String fileName;

        // The same resource string is both the asset path and the output file name under filesDir,
        // so it must name a file that exists in assets.
        fileName = context.getApplicationContext().getResources()
                .getString(R.string.Pdf50375_pdf);

        // An empty resource value means this class has no PDF, so nothing is copied or launched.
        if ("".equals(fileName)) {
            return;
        }

        // Each setup step below returns silently on failure, so the user gets no message when the
        // folder or the copy fails.
        if (!createActivityFolder(context)) {
            return;
        }

        // The copy goes directly under filesDir under the resource's file name.
        File newFile = new File(context.getFilesDir(), fileName);

        if (!createProviderFile(context, fileName, newFile)) {
            return;
        }

        // The authority string must match the FileProvider declared for the app, and FileProvider
        // throws IllegalArgumentException if its configured paths do not cover newFile.
        Uri provider = FileProvider.getUriForFile(context, "com.free.woodworking.plans2", newFile);

        // Any matching activity selects the unrestricted launch; an empty query result goes
        // straight to the fixed-package path.
        if (isMoreThanOnePDFReaderInstalled(context, provider)) {
            openUsingGenericViewer(context, provider);
        } else {
            openUsingAdobe(context, provider);
        }

    }
}
