/*
 * Starts the app's launcher activity for real, then checks that the list has one row per plan in
 * order. It also checks that tapping each row sends a view intent for that plan's file through the
 * app's FileProvider address.
 */
package com.free.woodworking.plans2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as the launcher does, then taps each plan. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String[] PLANS = {
            "50369", "50370", "50371", "50372", "50373", "50375", "50376", "50377",
            "50378", "50380", "50381", "50382", "50383", "50384", "50385", "50387",
            "50388", "50389", "50390", "50391", "50392", "50393", "50394", "50395",
            "50396", "50397", "50398", "50400", "50403", "50404", "50406", "50407"};

    @Test
    public void eachRowOpensItsOwnPlan() {
        // FileProvider roots must be dropped before the activity first shares a file, or roots
        // from an earlier test point at a stale folder.
        PlanTest.forgetFileProviderRoots();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // With a content-scheme viewer installed, every tap sends the plain view intent checked
        // below.
        PlanTest.install("com.example.viewer", "content");

        ListView list = activity.getListView();
        assertEquals(PLANS.length, list.getCount());
        for (int row = 0; row < PLANS.length; row++) {
            assertEquals(PLANS[row] + ".pdf", list.getItemAtPosition(row));
            list.performItemClick(null, row, row);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(PlanTest.PROVIDER + PLANS[row] + ".pdf"), view.getData());
        }
    }
}
