/*
 * Copies one bundled PDF asset, named by the string resource Pdf50395_pdf, into the app's files
 * directory and opens it through a FileProvider content URI. runIntent drives the sequence: it
 * ensures a Pdf50395 folder exists, copies the asset, builds the URI, and then lets a
 * package-manager query choose between a general view intent and one pinned to a single reader
 * package. If the pinned launch finds no activity, a dialog offers an app store through
 * MarketLauncher.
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
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class Pdf50395 {

	/**
	 * Null is skipped because a stream may never have been assigned before an exception; a close
	 * failure is only printed.
	 */
	private void close(Closeable closeable){
		if(closeable != null){
			try {
				closeable.close();
			} catch (IOException e){
				e.printStackTrace();
			}
		}
	}
	
	/*
	* This method creates the folder to place the file being opened
	*/
	private boolean createActivityFolder(Context context){
	File file = new File(context.getFilesDir() + File.separator + "Pdf50395");
	if(file.exists())
		return true;
	return file.mkdirs();
	}	
	
	/*
	* This method copies the asset into the given file, then closes both streams.
	*/
	private boolean createProviderFile(Context context, String resource, File file){
		if (file.exists())
			file.delete();
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = context.getAssets().open(resource);
			out = new FileOutputStream(file);
			// Copies 1024 bytes at a time until read returns -1; a 2500-byte asset goes out as
			// 1024, 1024 and 452 bytes.
			byte[] buffer = new byte[1024];
			int read;
			while((read = in.read(buffer)) > 0)
				out.write(buffer, 0, read);
		} catch (IOException e){
			e.printStackTrace();
			// A failed open or write returns false, so runIntent stops before building a URI; the
			// finally block still closes both streams.
			return false;
		} finally {
			close(in);
			close(out);
		}
		return true;
	}
	
	private Intent getBasePDFIntent(Uri uri) 
	{
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setType("application/pdf");  // set mime type
        pdfIntent.addCategory(Intent.CATEGORY_DEFAULT);
        pdfIntent.setData(uri);
        return pdfIntent;
	}
	
	private Intent getDataAndTypePDFIntent(Uri uri) 
	{
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(uri, "application/pdf");  // set mime type
        // Lets the chosen viewer read the content URI, since the file sits in this app's private
        // storage.
        pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        pdfIntent.addCategory(Intent.CATEGORY_DEFAULT);
        return pdfIntent;
	}
	
	/**
	 * True when at least one activity resolves the base intent, so a single viewer is enough;
	 * false sends runIntent to openUsingAdobe.
	 */
	boolean isMoreThanOnePDFReaderInstalled(Context ctx, Uri uri){
		boolean result = false;
		if(ctx != null){
			Intent pdfIntent = getBasePDFIntent(uri);
			PackageManager packageManager = ctx.getPackageManager();
			List<ResolveInfo> list = packageManager.queryIntentActivities(pdfIntent,PackageManager.MATCH_DEFAULT_ONLY);
			if(list != null && !list.isEmpty())
				result = true;
		}
		return result;
	}
	
	/*
	* This method launches the PDF in Adobe Reader, else offers to install it from an app store.
	*/
	void openUsingAdobe(Context ctx, Uri uri){
		if(ctx != null || uri != null){	
			Intent pdfIntent = getDataAndTypePDFIntent(uri);
			pdfIntent.setPackage("com.adobe.reader");
			// A final copy is needed for the anonymous click listener, since ctx is not declared
			// final.
			final Context context = ctx;
			try{
				ctx.startActivity(pdfIntent);
			} catch (ActivityNotFoundException e1) {
				// Adobe Reader is not installed
				try {
					// Offer the user the chance to install Adobe Reader
					AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
					// The dialog is not cancelable, so only OK or Cancel closes it.
					builder.setTitle("Adobe Reader")
					.setMessage(R.string.install_pdf_reader)
					.setCancelable(false)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Asks MarketLauncher's two device checks in order, else falls back to
							// the market scheme; each branch gives MarketLauncher.launch a store
							// URI and a web URI.
							if (MarketLauncher.isAmazonDevice()) { // Amazon
								MarketLauncher.launch(context,"amzn://apps/android?p=com.adobe.reader", "http://www.amazon.com/gp/mas/dl/android?p=com.adobe.reader");
				            } else if (MarketLauncher.isSamsungDevice()) {
				                final String adobePackageName = "com.adobe.reader";
				                final String samsungApps = MarketLauncher.getSamsungAppsUri(adobePackageName);
				                MarketLauncher.launch(context,samsungApps, "http://www.samsungapps.com/topApps/search.as?q=PDF");       
				            } else {
				            	MarketLauncher.launch(context,"market://details?id=com.adobe.reader", "https://play.google.com/store/apps/details?id=com.adobe.reader");
				            }
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();	
				} catch (ActivityNotFoundException e2) {
					// The user can't open nor install the PDF reading app
					Toast.makeText(ctx, R.string.market_not_installed, Toast.LENGTH_SHORT).show();
				}
			}
			// Runs whether the reader opened or the install dialog was shown.
			Tracker.logEvent("PDF", uri.toString());
			Tracker.endEvent("PDF");
		}
	}
	
	/*
	 * This method lets the user choose what application they wish to open the PDF in.
	 */
	void openUsingGenericViewer(Context ctx, Uri uri){
		if(ctx != null || uri != null){	
			// With no package set, any matching viewer may start; if none does, the pinned-reader
			// path is tried.
			Intent pdfIntent = getDataAndTypePDFIntent(uri);
			try{
				ctx.startActivity(pdfIntent);
			} catch (ActivityNotFoundException e1) {
				openUsingAdobe(ctx, uri);
			}
		}
	}
	
	public void runIntent(Context ctx){
		Context context = ctx.getApplicationContext();
			Resources resource = context.getResources();
			// This one string names both the asset that is read and the file written to
			// getFilesDir().
			String filename = resource.getString(R.string.Pdf50395_pdf);
			if(!filename.isEmpty()){
				if(createActivityFolder(ctx)){
					File outputFile = new File(ctx.getFilesDir(), filename);
					if(createProviderFile(ctx, filename, outputFile)){
						// The authority must match a FileProvider the app declares, or
						// getUriForFile throws.
						final Uri uri = FileProvider.getUriForFile(ctx, "com.free.woodworking.plans2", outputFile);
						if(isMoreThanOnePDFReaderInstalled(ctx, uri)){
							openUsingGenericViewer(ctx, uri);
						}else{
							openUsingAdobe(ctx, uri);
						}
					}
				}		
			}
	}
}
