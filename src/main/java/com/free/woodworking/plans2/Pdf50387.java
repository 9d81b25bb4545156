/*
 * Copies one bundled PDF asset, named by R.string.Pdf50387_pdf, into the app's files directory and
 * opens it outside the app. runIntent works in a fixed order: ensure a Pdf50387 folder exists,
 * write a fresh copy, expose it through a FileProvider content URI, then choose how to view it. If
 * any PDF activity resolves, openUsingGenericViewer sends an implicit view intent. Otherwise, or
 * on failure, openUsingAdobe targets one fixed reader package and prompts to install it when it is
 * absent.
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

public class Pdf50387 {
    public void runIntent(Context context) {
        String fileName = context.getApplicationContext().getResources().getString(R.string.Pdf50387_pdf);
        // No PDF is configured when the resource value is empty, so nothing else happens.
        if (fileName.isEmpty())
            return;

        if (!this.createActivityFolder(context))
            return;

        // The file goes directly into getFilesDir(), alongside the folder made above rather than
        // inside it.
        File file = new File(context.getFilesDir(), fileName);

        if (!this.createProviderFile(context, fileName, file))
            return;

        // getUriForFile needs an authority matching a declared FileProvider and throws
        // IllegalArgumentException for files outside that provider's paths.
        Uri uri = FileProvider.getUriForFile(context, "com.free.woodworking.plans2", file);

        // One or more matching activities choose the generic viewer; none chooses the fixed
        // reader.
        if (this.isMoreThanOnePDFReaderInstalled(context, uri))
            this.openUsingGenericViewer(context, uri);
        else
            this.openUsingAdobe(context, uri);
    }

    private boolean createActivityFolder(Context context) {
        File file = new File(context.getFilesDir() + File.separator + "Pdf50387");

        return file.exists() || file.mkdirs();
    }

    private boolean createProviderFile(Context context, String fileName, File file) {
        // Deleting first ensures this run's copy replaces any earlier one instead of being
        // appended to or reused.
        if (file.exists())
            file.delete();

        InputStream is = null;
        OutputStream os = null;

        try {
            is = context.getAssets().open(fileName);
            os = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            int read;


            // Copies in 1024-byte blocks until read returns -1; a 1024-byte asset takes one full
            // pass and then stops.
            while((read = is.read(buffer)) > 0)
                os.write(buffer, 0, read);

        } catch (IOException e) {
            e.printStackTrace();

            return false;
        } finally {
            this.close(is);
            this.close(os);
        }

        return true;
    }

    /**
     * Lets finally close a stream that was never opened, and prints a close failure so the
     * remaining stream is still closed.
     */
    private void close(Closeable resource) {
        if(resource != null) {
            try {
                resource.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private Intent getBasePDFIntent(Uri uri) {
        final Intent pdfIntent = new Intent(Intent.ACTION_VIEW);

        pdfIntent.setType("application/pdf");
        pdfIntent.addCategory(Intent.CATEGORY_DEFAULT);
        pdfIntent.setData(uri);

        return pdfIntent;
    }

    private Intent getDataAndTypePDFIntent(Uri uri) {
        final Intent pdfIntent = new Intent(Intent.ACTION_VIEW);

        pdfIntent.setDataAndType(uri, "application/pdf");
        // With the read grant as its only flag, the receiving app can open the content URI.
        pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        pdfIntent.addCategory(Intent.CATEGORY_DEFAULT);

        return pdfIntent;
    }

    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {
        boolean ok = false;

        if (context != null) {

            final Intent pdfIntent = this.getBasePDFIntent(uri);
            // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which an
            // implicit launch requires.
            List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(pdfIntent, PackageManager.MATCH_DEFAULT_ONLY);

            ok = resInfo != null && !resInfo.isEmpty();
        }
        return ok;
    }

    void openUsingAdobe(Context context, Uri uri)
    {
        // Both arguments must be null to return here; a single null argument lets the method
        // continue.
        if (context == null && uri == null) {
            return;
        }

        final Intent pdfIntent = this.getDataAndTypePDFIntent(uri);
        // An explicit package makes startActivity throw ActivityNotFoundException when the reader
        // is missing, which triggers the dialog.
        pdfIntent.setPackage("com.adobe.reader");
        try
        {
            context.startActivity(pdfIntent);
        }
        catch (ActivityNotFoundException e)
        {
            try
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The dialog is not cancelable, so only OK or Cancel closes it.
                builder.setTitle("Adobe Reader")
                        .setMessage(R.string.install_pdf_reader)
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (MarketLauncher.isAmazonDevice()) {
                                    MarketLauncher.launch(context, "amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                } else if (MarketLauncher.isSamsungDevice()) {
                                    String url = MarketLauncher.getSamsungAppsUri("com.adobe.reader");
                                    MarketLauncher.launch(context, url, "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                } else {
                                    MarketLauncher.launch(context, "market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
            catch (ActivityNotFoundException e1)
            {
                // Shown when building or showing the dialog raises ActivityNotFoundException.
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }

        // Records the URI after either the launch or the install prompt.
        Tracker.logEvent("PDF", uri.toString());
        Tracker.endEvent("PDF");
    }

    void openUsingGenericViewer(Context context, Uri uri)
    {

        if (context == null && uri == null) {
            return;
        }

        final Intent pdfIntent = this.getDataAndTypePDFIntent(uri);

        try
        {
            context.startActivity(pdfIntent);
        }
        catch (ActivityNotFoundException e)
        {
            // A launch failure here falls back to the explicit fixed-reader attempt.
            this.openUsingAdobe(context, uri);
        }
    }
}
