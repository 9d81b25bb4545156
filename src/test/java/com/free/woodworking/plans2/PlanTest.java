/*
 * Taps each plan on the launcher list and checks the result. With a content viewer installed, the
 * plan copies its asset into the files folder and starts a view intent with no package. With none,
 * the intent is aimed at com.adobe.reader, and when that start fails a dialog offers a store link
 * chosen by manufacturer. Each test clears FileProvider's cache before building a fresh
 * MainActivity.
 */
package com.free.woodworking.plans2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** The plans' jobs, each through a tap on the launcher list, as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class PlanTest {
    /**
     * Base of every shared plan address; a plan's link is this plus its file name, so 50369 gives
     * ...files/50369.pdf.
     */
    static final String PROVIDER = "content://com.free.woodworking.plans2/files/";
    /** One plan of each of the ways the 32 plan classes are written. */
    private static final String[] TEMPLATES = {
            "50369", "50373", "50378", "50383", "50388", "50392", "50396", "50403"};

    private MainActivity activity;

    /**
     * FileProvider keeps each authority's roots for the life of the process, while Robolectric
     * gives every test a new files folder: the roots of an earlier test are dropped.
     */
    static void forgetFileProviderRoots() {
        // The static cache is read by reflection under the field name sCache. Clearing the map
        // empties it for every authority at once.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Before
    public void setUp() {
        forgetFileProviderRoots();
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    /** Installs an app whose activity views links of the given schemes. */
    static void install(String packageName, String... schemes) {
        // Adds a fake activity named package plus .View. Its filter takes ACTION_VIEW in the
        // default category, which implicit starts require, for each scheme given.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".View");
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        pm.addIntentFilterForActivity(component, filter);
    }

    /**
     * Finds the row by its shown text, not its position. A missing plan fails the test instead of
     * clicking nothing.
     */
    private void tap(String plan) {
        ListView list = activity.getListView();
        for (int row = 0; row < list.getCount(); row++) {
            if (list.getItemAtPosition(row).equals(plan + ".pdf")) {
                list.performItemClick(null, row, row);
                return;
            }
        }
        throw new AssertionError("no row for " + plan);
    }

    /**
     * Returns and removes the oldest recorded start, or null when none was recorded.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private AlertDialog openDialog(String plan) {
        // With checking on, a start that no installed activity resolves throws
        // ActivityNotFoundException instead of being recorded. That failed Adobe Reader start is
        // what brings up the dialog.
        shadowOf(activity.getApplication()).checkActivities(true);
        tap(plan);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void click(AlertDialog dialog, int button) {
        // Drops starts recorded before the press, so nextStarted sees only what the button caused.
        shadowOf(activity).clearNextStartedActivities();
        dialog.getButton(button).performClick();
        // The button's listener runs from a posted message, so the main looper is idled before any
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aViewerOpensAFreshCopyOfThePlan() throws Exception {
        install("com.example.viewer", "content");
        // A 5000-byte stale file at the copy's path shows that the copy overwrites it.
        File copy = new File(activity.getFilesDir(), "50369.pdf");
        try (FileOutputStream stale = new FileOutputStream(copy)) {
            stale.write(new byte[5000]);
        }
        tap("50369");

        byte[] plan;
        try (InputStream asset = activity.getAssets().open("50369.pdf")) {
            plan = asset.readAllBytes();
        }
        assertArrayEquals(plan, Files.readAllBytes(copy.toPath()));
        assertTrue(new File(activity.getFilesDir(), "Pdf50369").isDirectory());
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(PROVIDER + "50369.pdf"), view.getData());
        assertEquals("application/pdf", view.getType());
        // Flags must equal the read grant alone, so any added flag fails this check.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags());
        assertNull(view.getPackage());
        assertEquals("application/pdf", activity.getContentResolver().getType(view.getData()));
    }

    @Test
    public void withNoViewerAdobeReaderOpensThePlan() {
        // No viewer is installed and checking is off, so the Adobe start is recorded although
        // Adobe Reader is absent.
        for (String plan : TEMPLATES) {
            tap(plan);
            Intent adobe = nextStarted();
            assertEquals(plan, "com.adobe.reader", adobe.getPackage());
            assertEquals(plan, Intent.ACTION_VIEW, adobe.getAction());
            assertEquals(plan, Uri.parse(PROVIDER + plan + ".pdf"), adobe.getData());
            assertEquals(plan, "application/pdf", adobe.getType());
            assertEquals(plan, Intent.FLAG_GRANT_READ_URI_PERMISSION, adobe.getFlags());
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withNeitherTheDialogOffersAdobeReaderFromTheStore() {
        // A store handling market links lets the OK button's start resolve.
        install("com.android.vending", "market");
        for (String plan : TEMPLATES) {
            AlertDialog dialog = openDialog(plan);
            assertTrue(plan, dialog.isShowing());
            assertEquals(plan, "Adobe Reader",
                    ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
            assertEquals(plan, activity.getString(R.string.install_pdf_reader),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // Back does not close it; only a button press does.
            dialog.onBackPressed();
            assertTrue(plan, dialog.isShowing());

            click(dialog, DialogInterface.BUTTON_POSITIVE);
            assertEquals(plan, Uri.parse("market://details?id=com.adobe.reader"), nextStarted().getData());
        }
    }

    @Test
    public void theStoreLinkFitsTheDeviceAndFallsBackToTheWeb() {
        // Each case gives a manufacturer, a scheme a fake store handles, and the expected link. No
        // market handler is installed, so for Google the market link fails and the web link is
        // opened.
        String[][] cases = {
                {"Amazon", "amzn", "amzn://apps/android?p=com.adobe.reader"},
                {"samsung", "samsungapps", "samsungapps://ProductDetail/com.adobe.reader"},
                {"Google", "https", "https://play.google.com/store/apps/details?id=com.adobe.reader"},
        };
        for (String[] c : cases) {
            ShadowBuild.setManufacturer(c[0]);
            install("store." + c[1], c[1]);
            click(openDialog("50383"), DialogInterface.BUTTON_POSITIVE);
            assertEquals(c[0], Uri.parse(c[2]), nextStarted().getData());
        }
    }

    @Test
    public void cancelClosesTheDialogAndStartsNothing() {
        install("com.android.vending", "market");
        AlertDialog dialog = openDialog("50392");
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertNull(nextStarted());
    }

    @Test
    public void theTrackerRecordsThePlanAndItsEnd() {
        for (String plan : TEMPLATES) {
            ShadowLog.clear();
            tap(plan);
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Tracker");
            // The first line is the event PDF with the shared link, as in PDF: ...files/50369.pdf,
            // and the second marks its end.
            assertEquals(plan, "PDF: " + PROVIDER + plan + ".pdf", logs.get(0).msg);
            assertEquals(plan, "PDF ended", logs.get(1).msg);
        }
    }

    @Test
    public void aFailedCopyEndsQuietly() {
        for (String plan : TEMPLATES) {
            // A folder at the copy's path, kept non-empty by its child, makes the copy fail. The
            // plan then starts nothing.
            assertTrue(new File(activity.getFilesDir(), plan + ".pdf/kept").mkdirs());
            tap(plan);
            assertNull(plan, nextStarted());
        }
        assertNull(ShadowDialog.getLatestDialog());
    }
}
