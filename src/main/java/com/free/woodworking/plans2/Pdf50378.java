/*
 * Copies a PDF bundled in the app's assets into internal storage and asks the system to display
 * it. runIntent drives the whole flow: it reads the asset name from a string resource, checks for
 * a class-named folder, copies the asset into getFilesDir, wraps the copy in a FileProvider
 * content URI and asks PackageManager which viewers match. If a viewer matches, a generic view
 * intent is launched. Otherwise, or when that launch fails, the intent is pinned to one reader
 * package, with a store dialog as the last fallback. No fields are kept, so the copied file on
 * disk is the only state between calls.
 */
package com.free.woodworking.plans2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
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

public class Pdf50378 {
    /**
     * Null-safe close that only prints an IOException, so the finally block in createProviderFile
     * can close both streams even when one was never opened.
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
     * Returns true when the class-named folder under getFilesDir already exists or mkdirs creates
     * it, and false otherwise; runIntent stops on false before any copying.
     */
    private boolean createActivityFolder(Context context) {
        String activityName = "Pdf50378";
        File dir = new File(context.getFilesDir() + File.separator + activityName);
        if (dir.exists()) {
            return true;
        }
        return dir.mkdirs();
    }

    /**
     * Copies the asset named assetName into file and returns true only if the whole stream was
     * read and written without an IOException; any failure, including a missing asset, is printed
     * and yields false.
     */
    private boolean createProviderFile(Context context, String assetName, File file) {
        InputStream is = null;
        OutputStream os = null;
        try {
            // Any older copy is removed first, so each run rewrites the file from the current
            // asset.
            if (file.exists()) {
                file.delete();
            }
            int size;
            // Copying goes in 1024-byte chunks: a 2500-byte asset is written as 1024, 1024 and
            // then 452 bytes.
            byte[] buffer = new byte[1024];
            is = context.getAssets().open(assetName);
            os = new FileOutputStream(file);
            while ((size = is.read(buffer)) > 0) {
                os.write(buffer, 0, size);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(is);
            close(os);
        }
        return false;
    }

    private Intent getBasePDFIntent(Uri uriFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(uriFile);
        return intent;
    }

    /**
     * This is the intent actually started: setDataAndType sets the URI and MIME type together, and
     * FLAG_GRANT_READ_URI_PERMISSION lets the chosen viewer read the content URI even though the
     * file sits in private storage.
     */
    private Intent getDataAndTypePDFIntent(Uri uriFile) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(uriFile, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * True when PackageManager lists at least one default-category activity for the query intent;
     * an empty or null list, or a null context, gives false, so a single installed viewer is
     * already enough.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uriFile) {
        boolean moreThanOnePDFReaderInstalled = false;
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            Intent intentPDFFile = getBasePDFIntent(uriFile);
            List<ResolveInfo> list = packageManager.queryIntentActivities(intentPDFFile, PackageManager.MATCH_DEFAULT_ONLY);
            moreThanOnePDFReaderInstalled = list != null && !list.isEmpty();
        }
        return moreThanOnePDFReaderInstalled;
    }

    /**
     * Starts the view intent pinned to a single reader package; if that package is absent,
     * startActivity throws ActivityNotFoundException and a non-cancelable dialog offers a store
     * listing instead.
     */
    void openUsingAdobe(final Context context, Uri uriFile) {
        if (context != null || uriFile != null ) {
            final Intent toAdobeIntent = getDataAndTypePDFIntent(uriFile);
            toAdobeIntent.setPackage("com.adobe.reader");
            try {// if we open it is the easy way using Default Adobe PDF reader.
                context.startActivity(toAdobeIntent);
            } catch (ActivityNotFoundException ex) {
                try {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                    builder.setTitle("Adobe Reader").setMessage(R.string.install_pdf_reader).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            // Chooses the store from the device checks on MarketLauncher and hands
                            // each launch call a store URI plus a web URL.
                            if (MarketLauncher.isAmazonDevice()) {
                                MarketLauncher.launch(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                            } else if (MarketLauncher.isSamsungDevice()) {
                                String url = MarketLauncher.getSamsungAppsUri("com.adobe.reader");

                                MarketLauncher.launch(context, url, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                            } else {
                                MarketLauncher.launch(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                            }
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
            Tracker.logEvent("PDF", uriFile.toString());
            Tracker.endEvent("PDF");
        }
    }

    /**
     * Lets the system pick any PDF viewer; if none accepts the intent, control falls through to
     * openUsingAdobe, which ends in the install dialog unless the pinned package resolves.
     */
    void openUsingGenericViewer(Context context, Uri uriFile) {
        if (context != null || uriFile != null) {
            Intent intent = getDataAndTypePDFIntent(uriFile);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                openUsingAdobe(context, uriFile);
            }
        }
    }

    /**
     * Public entry point; each step gates the next, and an empty resource name, a folder that
     * cannot be made or a failed copy ends the call without telling the user.
     */
    public void runIntent(Context context) {
        Resources resources = context.getApplicationContext().getResources();
        String fileName = resources.getString(R.string.Pdf50378_pdf);
        if (!fileName.isEmpty()) {
            if (createActivityFolder(context)) {
                File intentFile = new File(context.getFilesDir(), fileName);

                if (createProviderFile(context, fileName, intentFile)) {
                    // getUriForFile needs a FileProvider registered under this authority whose
                    // paths cover getFilesDir; otherwise it throws IllegalArgumentException.
                    String authority = "com.free.woodworking.plans2";
                    Uri uriFile = FileProvider.getUriForFile(context, authority, intentFile);
                    boolean multipleDocReaderInstalled = isMoreThanOnePDFReaderInstalled(context, uriFile);
                    if (multipleDocReaderInstalled) {
                        openUsingGenericViewer(context, uriFile); // it could be other document viewer or adobe but we don't know which one the user choose
                    } else {
                        openUsingAdobe(context, uriFile); // it is adobe or nothing
                    }
                }
            }
        }
    }
}
