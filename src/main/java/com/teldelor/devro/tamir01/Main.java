/*
 * Launcher list screen. onCreate turns each label resource into a string and shows them in a
 * simple list; a tap passes the screen name at the same position to ActivityLauncher. SCREENS and
 * LABELS are parallel arrays, so entry i of one must match entry i of the other.
 */
package com.teldelor.devro.tamir01;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/** The launcher: lists the playlist screens and opens the one tapped. */
public class Main extends SherlockListActivity {
    static final String[] SCREENS = {"Audio82297", "Audio82619", "Audio82704", "Audio82705",
            "Audio82708", "Audio82711", "Audio82712", "Audio82713"};
    private static final int[] LABELS = {R.string.audio82297_label, R.string.audio82619_label,
            R.string.audio82704_label, R.string.audio82705_label, R.string.audio82708_label,
            R.string.audio82711_label, R.string.audio82712_label, R.string.audio82713_label};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Labels are resolved once at creation, in LABELS order, which fixes the row positions
        // used by onListItemClick.
        String[] labels = new String[LABELS.length];
        for (int i = 0; i < LABELS.length; i++) {
            labels[i] = getString(LABELS[i]);
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The row position indexes SCREENS directly, which is only right while both arrays keep
        // the same length and order. "audio" is passed through unchanged.
        ActivityLauncher.launchActivityByName(this, SCREENS[position], "audio");
    }
}
