/*
 * Shows the plans as a one-column list of names read from string resources and, when a row is
 * tapped, creates the plan object for that row and calls its runIntent with this activity. The
 * list and the tap handler share only the row position. PLAN_NAMES fixes which name sits at each
 * position, and the switch fixes which class that position starts, so the two must stay in the
 * same order.
 */
package com.free.woodworking.plans2;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher screen: lists the plans by their file names and opens the one tapped.
 */
public class MainActivity extends ListActivity {
    /**
     * Resource ids in display order, where an id's index is its row. Adding, removing or moving
     * one here needs the same change among the cases of onListItemClick, or rows start the wrong
     * plan.
     */
    private static final int[] PLAN_NAMES = {
            R.string.Pdf50369_pdf, R.string.Pdf50370_pdf, R.string.Pdf50371_pdf, R.string.Pdf50372_pdf,
            R.string.Pdf50373_pdf, R.string.Pdf50375_pdf, R.string.Pdf50376_pdf, R.string.Pdf50377_pdf,
            R.string.Pdf50378_pdf, R.string.Pdf50380_pdf, R.string.Pdf50381_pdf, R.string.Pdf50382_pdf,
            R.string.Pdf50383_pdf, R.string.Pdf50384_pdf, R.string.Pdf50385_pdf, R.string.Pdf50387_pdf,
            R.string.Pdf50388_pdf, R.string.Pdf50389_pdf, R.string.Pdf50390_pdf, R.string.Pdf50391_pdf,
            R.string.Pdf50392_pdf, R.string.Pdf50393_pdf, R.string.Pdf50394_pdf, R.string.Pdf50395_pdf,
            R.string.Pdf50396_pdf, R.string.Pdf50397_pdf, R.string.Pdf50398_pdf, R.string.Pdf50400_pdf,
            R.string.Pdf50403_pdf, R.string.Pdf50404_pdf, R.string.Pdf50406_pdf, R.string.Pdf50407_pdf,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Names are resolved once, in array order, so the adapter holds exactly PLAN_NAMES.length
        // rows (32 now) and row i shows the string of PLAN_NAMES[i].
        String[] names = new String[PLAN_NAMES.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = getString(PLAN_NAMES[i]);
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView list, View row, int position, long id) {
        // Positions are mapped to classes by hand. Position 5 starts Pdf50375 because 50374 is
        // absent from both lists. A position with no case does nothing, and each tap builds a new
        // plan object.
        switch (position) {
            case 0: new Pdf50369().runIntent(this); break;
            case 1: new Pdf50370().runIntent(this); break;
            case 2: new Pdf50371().runIntent(this); break;
            case 3: new Pdf50372().runIntent(this); break;
            case 4: new Pdf50373().runIntent(this); break;
            case 5: new Pdf50375().runIntent(this); break;
            case 6: new Pdf50376().runIntent(this); break;
            case 7: new Pdf50377().runIntent(this); break;
            case 8: new Pdf50378().runIntent(this); break;
            case 9: new Pdf50380().runIntent(this); break;
            case 10: new Pdf50381().runIntent(this); break;
            case 11: new Pdf50382().runIntent(this); break;
            case 12: new Pdf50383().runIntent(this); break;
            case 13: new Pdf50384().runIntent(this); break;
            case 14: new Pdf50385().runIntent(this); break;
            case 15: new Pdf50387().runIntent(this); break;
            case 16: new Pdf50388().runIntent(this); break;
            case 17: new Pdf50389().runIntent(this); break;
            case 18: new Pdf50390().runIntent(this); break;
            case 19: new Pdf50391().runIntent(this); break;
            case 20: new Pdf50392().runIntent(this); break;
            case 21: new Pdf50393().runIntent(this); break;
            case 22: new Pdf50394().runIntent(this); break;
            case 23: new Pdf50395().runIntent(this); break;
            case 24: new Pdf50396().runIntent(this); break;
            case 25: new Pdf50397().runIntent(this); break;
            case 26: new Pdf50398().runIntent(this); break;
            case 27: new Pdf50400().runIntent(this); break;
            case 28: new Pdf50403().runIntent(this); break;
            case 29: new Pdf50404().runIntent(this); break;
            case 30: new Pdf50406().runIntent(this); break;
            case 31: new Pdf50407().runIntent(this); break;
        }
    }
}
