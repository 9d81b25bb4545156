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

/**
 * Copies one bundled PDF asset into app storage and hands it to a PDF viewer. The asset name comes
 * from a string resource specific to this class.
 */
public class Pdf50397 {

    /**
     * Close the stream, check if nullish
     * @param closeable the stream
     */
    private void close(Closeable closeable) {
        // Null is accepted because a stream may never have been opened when an earlier step
        // failed.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // A close failure is only logged, so the caller still goes on to close the next
                // stream.
                e.printStackTrace();
            }
        }
    }

    /**
     * Create the folder for this document in the app's files directory
     * @param context the activity context
     * @return true if the folder exists or was created, false if not
     */
    private boolean createActivityFolder(Context context) {
        final File dir = new File(context.getFilesDir() + File.separator + "Pdf50397");
        // mkdirs() returns false when the folder already exists, so exists() is checked first to
        // count that case as success.
        return dir.exists() || dir.mkdirs();
    }

    /**
     * Copy the asset into the given file, replacing any existing one
     * @param context the activity context
     * @param assetName the asset name
     * @param file the file
     * @return true if it was a success, otherwise false
     */
    private boolean createProviderFile(Context context, String assetName, File file) {
        // Any earlier copy is removed so each run writes the asset out afresh.
        if (file.exists()) {
            file.delete();
        }
        boolean success = true;
        InputStream is = null;
        OutputStream os = null;
        try {
            is = context.getAssets().open(assetName);
            os = new FileOutputStream(file);
            byte[] data = new byte[1024];
            int r;
            // read() returns -1 at the end of the asset. For example, a 2500-byte asset is written
            // in chunks of 1024, 1024 and 452 bytes.
            while (((r = is.read(data)) > 0)) {
                os.write(data, 0, r);
            }
        }
        catch (IOException e) {
            // Any failure, including a missing asset, reports false. A partly written file may
            // remain on disk.
            success = false;
            e.printStackTrace();
        }
        finally {
            // Both streams are closed whether the copy succeeded or not, and either may still be
            // null.
            close(is);
            close(os);
        }
        return success;
    }

    /**
     * Generate base intent
     * @param uri the uri
     * @return the intent
     */
    private Intent getBasePDFIntent(Uri uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("application/pdf");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(uri);
        return intent;
    }

    /**
     * Get intent of opening pdf file no matter what pdf app one opens
     * @param uri the uri
     * @return the intent
     */
    private Intent getDataAndTypePDFIntent(Uri uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // The read grant lets the chosen viewer open the content URI. setFlags replaces any flags
        // already set.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    /**
     * We will check whether the phone has any pdf reader
     * @param context the activity context
     * @param uri the uri
     * @return true if at least one reader is found, false if none
     */
    boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {
        // Without a context no query can be made, so this reports that no viewer was found.
        if (context == null) {
            return false;
        }

        // MATCH_DEFAULT_ONLY keeps only activities with the default category, which are the ones
        // an implicit startActivity can reach.
        final Intent intent = getBasePDFIntent(uri);
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> resInfoList =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resInfoList != null && !resInfoList.isEmpty();
    }

    /**
     * Open the file using Adobe
     * @param context the activity context
     * @param uri the uri
     */
    void openUsingAdobe(final Context context, Uri uri) {
        if (context == null || uri == null) return;

        final Intent adobeIntent = getDataAndTypePDFIntent(uri);
        // Limits the intent to that one package, so startActivity throws when the package is not
        // installed.
        adobeIntent.setPackage("com.adobe.reader");
        try {
            context.startActivity(adobeIntent);
        }
        catch (ActivityNotFoundException e) {
            try {
                // When the package is missing, a dialog is shown instead of opening the file.
                final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                builder.setTitle("Adobe Reader").setMessage(R.string.install_pdf_reader).setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (MarketLauncher.isAmazonDevice()) {
                                    MarketLauncher.launch(context,
                                            "amzn://apps/android?p=com.adobe.reader",
                                            "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                                }
                                else if (MarketLauncher.isSamsungDevice()) {
                                    String storeUri = MarketLauncher.getSamsungAppsUri("com.adobe.reader");
                                    MarketLauncher.launch(context,
                                            storeUri,
                                            "http://www.samsungapps.com/topApps/search.as?q=PDF");
                                } else {
                                    MarketLauncher.launch(context,
                                            "market://details?id=com.adobe.reader",
                                            "https://play.google.com/store/apps/details?id=com.adobe.reader");
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            }
            catch (ActivityNotFoundException e1) {
                Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
            }
        }
        // Runs whether the viewer started or the dialog was shown. The guard above ensures uri is
        // non-null here.
        Tracker.logEvent("PDF", uri.toString());
        Tracker.endEvent("PDF");
    }

    /**
     * We will open the intent without any pdf reader specified and let the user decide, which for us to use
     * @param context the activity context
     * @param uri the file uri
     */
    void openUsingGenericViewer(final Context context, Uri uri) {
        if (context == null || uri == null) return;

        // No package is set, so the system picks a viewer or asks the user.
        final Intent pdfIntent = getDataAndTypePDFIntent(uri);
        try {
            context.startActivity(pdfIntent);
        }
        catch (ActivityNotFoundException e) {
            // Falls back to the package-specific path, which ends in the dialog if that package is
            // also missing.
            openUsingAdobe(context, uri);
        }
    }

    /**
     * Run PDF viewer
     * @param context the activity context
     */
    public void runIntent(Context context) {
        String pdfDoc = context.getApplicationContext().getResources().getString(R.string.Pdf50397_pdf);
        if (!pdfDoc.isEmpty()) {
            // Each step gates the next. If any step fails, nothing is shown to the user.
            if (createActivityFolder(context)) {
                // The resource value serves as both the asset name and the file name under the
                // files directory.
                final File file = new File(context.getFilesDir(), pdfDoc);
                if (createProviderFile(context, pdfDoc, file)) {
                    final Uri uri = FileProvider.getUriForFile(context, "com.free.woodworking.plans2", file);
                    // With at least one resolvable viewer, the user's choice is used. With none,
                    // only the specific package is tried.
                    if (isMoreThanOnePDFReaderInstalled(context, uri)) {
                        openUsingGenericViewer(context, uri);
                    } else {
                        openUsingAdobe(context, uri);
                    }
                }
            }
        }
    }
}
