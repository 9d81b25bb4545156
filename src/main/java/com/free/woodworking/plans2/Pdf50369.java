/*
 * Copies one bundled PDF asset into internal storage and opens it in an external viewer. runIntent
 * reads the asset name from a string resource, copies the asset, turns the copy into a
 * FileProvider content URI, and then asks the package manager whether any activity resolves a view
 * request for it. If one does, an unpinned view intent is started. Otherwise an intent pinned to
 * one reader package is tried, and if that fails a dialog offers a store link.
 */
package com.free.woodworking.plans2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Pdf50369 {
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
     * Returns true when getFilesDir()/Pdf50369 already exists or mkdirs() creates it; a false
     * result makes runIntent stop before anything is copied.
     */
    private boolean createActivityFolder(Context context) {
        File rootDir = new File(context.getFilesDir() + File.separator + "Pdf50369");
        return rootDir.exists() || rootDir.mkdirs();
    }
    // Copies the bundled asset into internal storage so it can be shared through the FileProvider.
    private boolean createProviderFile(Context context, String fileName, File pdfFile) {
        if (pdfFile.exists())
            pdfFile.delete();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // The asset path is the same string used as the output file name; a missing asset
            // throws IOException and the method returns false.
            inputStream = context.getAssets().open(fileName);
            outputStream = new FileOutputStream(pdfFile);
            byte[] buffer = new byte[1024];
            int len;
            // read() returns -1 at end of stream, which ends the loop; a 2500-byte asset is copied
            // as writes of 1024, 1024 and 452 bytes.
            while((len = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(inputStream);
            close(outputStream);
        }
        return true;
    }
    private Intent getBasePDFIntent(Uri pdfSource) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(pdfSource);
        return intent;
    }
    /**
     * Builds the intent that is actually started: setDataAndType sets URI and MIME type together,
     * and the read-grant flag lets the receiving app open a content URI for a file in this app's
     * private storage.
     */
    private Intent getDataAndTypePDFIntent(Uri pdfSource) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(pdfSource, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }
    /**
     * Returns true when at least one activity resolves the query intent, and false for a null
     * context, a null list or an empty list; MATCH_DEFAULT_ONLY keeps only activities that accept
     * CATEGORY_DEFAULT, which startActivity requires for an implicit intent.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri pdfSource) {
        boolean moreThanOnePDFReaderInstalled = false;
        if (context != null) {
            Intent pdfIntent = getBasePDFIntent(pdfSource);
            List<ResolveInfo> resolvers = context.getPackageManager().queryIntentActivities(pdfIntent, PackageManager.MATCH_DEFAULT_ONLY);
            moreThanOnePDFReaderInstalled = !(resolvers == null || resolvers.isEmpty());
        }
        return moreThanOnePDFReaderInstalled;
    }
    void openUsingAdobe(final Context context, Uri pdfSource) {
        if (context != null || pdfSource != null) {
            Intent adobe = getDataAndTypePDFIntent(pdfSource);
            // Pinning the package makes startActivity throw ActivityNotFoundException when that
            // reader is not installed, which sends control to the install dialog.
            adobe.setPackage("com.adobe.reader");
            try {
                context.startActivity(adobe);
            } catch (ActivityNotFoundException ex) {
                // Adobe Reader is missing: offer to get it from the device's app store.
                try {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setTitle("Adobe Reader").setMessage(R.string.install_pdf_reader).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            // The device checks run in this order, so a device that passes both
                            // gets the first branch; each launch call receives a store URI and an
                            // http(s) URI.
                            if (MarketLauncher.isAmazonDevice()) {
                                MarketLauncher.launch(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                            } else if (MarketLauncher.isSamsungDevice()) {
                                String marketURI = MarketLauncher.getSamsungAppsUri("com.adobe.reader");
                                MarketLauncher.launch(context, marketURI, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                            } else {
                                MarketLauncher.launch(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                            }
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.create().show();
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }
            // Runs after either branch, so the URI string is logged whether the viewer started or
            // the install dialog was shown.
            Tracker.logEvent("PDF", pdfSource.toString());
            Tracker.endEvent("PDF");
        }
    }
    /**
     * Starts the view intent without a package so the system picks any matching viewer; if none
     * can handle it, openUsingAdobe takes over.
     */
    void openUsingGenericViewer(Context context, Uri pdfSource) {
        if (context != null || pdfSource != null) {
            Intent genericPdfViewer = getDataAndTypePDFIntent(pdfSource);
            try {
                context.startActivity(genericPdfViewer);
            } catch (ActivityNotFoundException e) {
                openUsingAdobe(context, pdfSource);
            }
        }
    }
    public void runIntent(Context context) {
        String filename = context.getApplicationContext().getResources().getString(R.string.Pdf50369_pdf);
        if (!filename.isEmpty() && createActivityFolder(context)) {
            File pdfFile = new File(context.getFilesDir(), filename);
            if (createProviderFile(context, filename, pdfFile)) {
                // The authority string must match a FileProvider declared in the app manifest, and
                // the file must lie under one of its configured paths, or getUriForFile throws
                // IllegalArgumentException.
                Uri pdfSource = FileProvider.getUriForFile(context, "com.free.woodworking.plans2", pdfFile);
                // The check is true as soon as one viewer resolves; with none, the pinned reader
                // is tried directly.
                if (isMoreThanOnePDFReaderInstalled(context, pdfSource)) {
                    openUsingGenericViewer(context, pdfSource);
                } else {
                    openUsingAdobe(context, pdfSource);
                }
            }
        }
    }
}
