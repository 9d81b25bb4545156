/*
 * Copies one PDF asset, named by a string resource, into internal storage, exposes it as a
 * FileProvider content URI and opens it in a viewer. runIntent runs each step in order and stops
 * when a step fails. A system-chosen viewer is tried when the package query finds a match;
 * otherwise Adobe Reader is used, and a store-install dialog appears when Adobe is absent.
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

public class Pdf50404 {
  /**
   * Logs any IOException instead of throwing it, so the finally block in createProviderFile cannot
   * replace its result.
   */
  private void close(Closeable c) {
    if (c != null) {
      try {
        c.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Returns true when the Pdf50404 subfolder under getFilesDir() exists or mkdirs creates it.
   * runIntent continues only on true, but the PDF itself is written to the files directory root.
   */
  private boolean createActivityFolder(Context context) {
    File dataFolder = new File(context.getFilesDir() + File.separator + "Pdf50404");
    return dataFolder.exists() || dataFolder.mkdirs();
  }

  /**
   * Copies the asset to file, replacing any earlier copy, and returns true only when the whole
   * copy finishes without an IOException.
   */
  private boolean createProviderFile(Context context, String assetName, File file) {
    boolean created = false;
    if (file.exists()) {
      file.delete();
    }
    InputStream inputStream = null;
    OutputStream output = null;
    try {
      inputStream = context.getAssets().open(assetName);
      output = new FileOutputStream(file);
      byte[] buffer = new byte[1024];
      int read;
      // read returns -1 at end of stream, which ends the loop. For example, a 2500-byte asset is
      // written as 1024, 1024 and 452 bytes.
      while ((read = inputStream.read(buffer)) > 0) {
        output.write(buffer, 0, read);
      }
      created = true;
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      close(inputStream);
      close(output);
    }
    return created;
  }

  private Intent getBasePDFIntent(Uri uri) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setType("application/pdf");
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.setData(uri);
    return intent;
  }

  /**
   * Builds the launch intent. FLAG_GRANT_READ_URI_PERMISSION lets the receiving viewer read the
   * FileProvider content URI.
   */
  private Intent getDataAndTypePDFIntent(Uri uri) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(uri, "application/pdf");
    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    return intent;
  }

  /**
   * Returns true when at least one activity resolves the PDF view intent, and false for a null
   * context.
   */
  boolean isMoreThanOnePDFReaderInstalled(Context context, Uri uri) {
    if (context != null) {
      Intent intent = getBasePDFIntent(uri);
      List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
      return activities != null && !activities.isEmpty();
    }
    return false;
  }

  void openUsingAdobe(final Context context, final Uri uri) {
    if (context == null || uri == null) {
      return;
    }
    Intent intent = getDataAndTypePDFIntent(uri);
    // Restricting the intent to the Adobe package makes startActivity throw
    // ActivityNotFoundException when that app is absent, and that exception leads to the install
    // dialog.
    intent.setPackage("com.adobe.reader");
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      try {
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Adobe Reader").setMessage(R.string.install_pdf_reader).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    // Picks the store by device, checking Amazon, then Samsung, and otherwise
                    // Google Play. Each branch passes MarketLauncher a store URI and a web URL.
                    if (MarketLauncher.isAmazonDevice()) {
                      MarketLauncher.launch(context, "amzn://apps/android?p=com.adobe.reader",
                              "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
                    }else if (MarketLauncher.isSamsungDevice()) {
                      String storeUri = MarketLauncher.getSamsungAppsUri("com.adobe.reader");
                      String webUrl = "http://www.samsungapps.com/topApps/search.as?q=PDF";
                      MarketLauncher.launch(context, storeUri, webUrl);
                    }else {
                      MarketLauncher.launch(context, "market://details?id=com.adobe.reader",
                              "https://play.google.com/store/apps/details?id=com.adobe.reader");
                    }
                  }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
          }
        });
        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
      } catch (ActivityNotFoundException e1) {
        Toast.makeText(context, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
      }
    }
    // Runs after either branch, so the event records the attempt whether a viewer opened or the
    // dialog was shown.
    Tracker.logEvent("PDF", uri.toString());
    Tracker.endEvent("PDF");
  }

  void openUsingGenericViewer(Context context, Uri uri) {
    if (context == null || uri == null) {
      return;
    }
    Intent intent = getDataAndTypePDFIntent(uri);
    try {
      context.startActivity(intent);
    } catch (ActivityNotFoundException e) {
      openUsingAdobe(context, uri);
    }
  }

  public void runIntent(Context context) {
    String assetName = context.getApplicationContext().getResources().getString(R.string.Pdf50404_pdf);
    if (!assetName.isEmpty()) {
      if (createActivityFolder(context)) {
        File file = new File(context.getFilesDir(), assetName);
        if (createProviderFile(context, assetName, file)) {
          // The authority must match a FileProvider declared in the manifest, and the file must
          // lie in one of its configured paths, or getUriForFile throws IllegalArgumentException.
          Uri uri = FileProvider.getUriForFile(context, "com.free.woodworking.plans2", file);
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
