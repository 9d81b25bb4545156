/*
 * Copies one bundled PDF asset into app-private storage and opens it in an external viewer through
 * a FileProvider content URI. runIntent runs the steps in order and returns early if the resource
 * name is empty, the folder cannot be made or the copy fails. A package-manager query then chooses
 * between a generic view intent and one fixed reader package, which shows an install prompt when
 * it is missing.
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
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Pdf50388 {
    private static final String PDF_DIRECTORY_NAME = "Pdf50388";

    public void runIntent(Context c) {
        // The application context only reads the file name. The caller's context c is still passed
        // on, because openUsingAdobe builds its dialog on c, and that needs a context that can
        // show a window, such as an Activity.
        final Context context = c.getApplicationContext();

        String strPdfFileName = context.getResources().getString(R.string.Pdf50388_pdf);

        // An empty resource value means no asset is configured, so nothing is copied or opened.
        if (strPdfFileName.isEmpty())
            return;

        if (!createActivityFolder(c))
            return;

        // The asset name is reused as the target name, so "plan.pdf" is read from the assets root
        // and written to files/plan.pdf.
        File pdfFile = new File(c.getFilesDir(), strPdfFileName);
        if (!createProviderFile(c, strPdfFileName, pdfFile))
            return;

        // The authority must match a manifest-declared FileProvider whose paths cover the files
        // directory; otherwise getUriForFile throws IllegalArgumentException.
        Uri pdfURI = FileProvider.getUriForFile(c, "com.free.woodworking.plans2", pdfFile);

        // A single matching viewer is enough for the generic route; only an empty query result
        // targets the fixed package directly.
        if (isMoreThanOnePDFReaderInstalled(c, pdfURI))
            openUsingGenericViewer(c, pdfURI);
        else
            openUsingAdobe(c, pdfURI);
    }

    private boolean createActivityFolder(Context c) {
        File dir = new File(c.getFilesDir() + File.separator + PDF_DIRECTORY_NAME);
        // mkdirs runs only when the folder is absent, and false means it could not be created.
        return dir.exists() || dir.mkdirs();
    }

    /**
     * Returns false on any IOException while opening, reading or writing, and the finally block
     * closes both streams either way.
     */
    private boolean createProviderFile(Context c, String filename, File file) {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        boolean bResult = true;

        try {
            if (file.exists()) {
                file.delete();
            }
            inputStream = c.getAssets().open(filename);
            outputStream = new FileOutputStream(file);
            // Read from the asset folder and write to local storage
            byte[] buff = new byte[1024];
            int read = 0;
            // Copies in 1024-byte chunks until read returns -1. For example, a 2500-byte asset
            // gives reads of 1024, 1024 and 452 bytes, and each write uses only the count just
            // read.
            for (; ((read = inputStream.read(buff)) > 0); ) {
                outputStream.write(buff, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            bResult = false;
        } finally {
            close(inputStream);
            close(outputStream);
        }

        return bResult;
    }

    /**
     * Either stream may still be null if opening failed. A close error is logged rather than
     * rethrown, so the second close still runs.
     */
    private void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Intent getBasePDFIntent(Uri pdfFileUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(pdfFileUri);
        return intent;
    }

    /**
     * FLAG_GRANT_READ_URI_PERMISSION lets the receiving viewer read this private content URI;
     * without it the viewer could not open the file.
     */
    private Intent getDataAndTypePDFIntent(Uri pdfFileUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(pdfFileUri, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * Returns true as soon as one activity matches, and false for a null context.
     * MATCH_DEFAULT_ONLY keeps only the activities that declare CATEGORY_DEFAULT.
     */
    boolean isMoreThanOnePDFReaderInstalled(Context c, Uri pdfFileUri) {
        boolean bResult = false;
        if (c != null) {
            Intent intent = getBasePDFIntent(pdfFileUri);
            PackageManager packageManager = c.getPackageManager();
            List<ResolveInfo> info = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null && !info.isEmpty()) {
                bResult = true;
            }
        }
        return bResult;
    }

    /**
     * Targets one fixed package. When it is absent, startActivity throws
     * ActivityNotFoundException, and a non-cancelable dialog offers a store page chosen by device
     * type.
     */
    void openUsingAdobe(Context c, Uri pdfFileUri) {
        if (c != null && pdfFileUri != null) {
            Intent intent = getDataAndTypePDFIntent(pdfFileUri);

            intent.setPackage("com.adobe.reader");
            try {
                c.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                try {
                    final Context context = c;
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(c);
                    builder
                            .setTitle("Adobe Reader")
                            .setMessage(R.string.install_pdf_reader)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (MarketLauncher.isAmazonDevice()) {
                                        MarketLauncher.launch(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                    } else if (MarketLauncher.isSamsungDevice()) {
                                        String storeUri = MarketLauncher.getSamsungAppsUri("com.adobe.reader");
                                        MarketLauncher.launch(context, storeUri, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                    } else {
                                        MarketLauncher.launch(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                    }
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                    android.support.v7.app.AlertDialog alert = builder.create();
                    alert.show();
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(c, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
                }
            }

            // Runs after both the launch and the install prompt, so the event is logged even when
            // no viewer opened.
            Tracker.logEvent("PDF", pdfFileUri.toString());
            Tracker.endEvent("PDF");
        }
    }

    /**
     * If no activity accepts the intent at launch time, this falls back to openUsingAdobe, which
     * may then show the install prompt.
     */
    void openUsingGenericViewer(Context c, Uri pdfFileUri) {
        if (c != null && pdfFileUri != null) {
            Intent intent = getDataAndTypePDFIntent(pdfFileUri);
            try {
                c.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                openUsingAdobe(c, pdfFileUri);
            }
        }
    }
}
