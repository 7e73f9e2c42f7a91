/*
 * Checks Main's launcher list: it shows eight entries, and tapping the first one starts its screen
 * with CLEAR_TOP set.
 */
package com.teldelor.devro.tamir01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Test
    public void tapOpensTheScreenWithClearTop() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ListView list = main.getListView();
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("Playlist 82705", list.getAdapter().getItem(3));
        // Position 0 maps to Audio82297, and entry 3's title reads "Playlist 82705".
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("com.teldelor.devro.tamir01.Audio82297", started.getComponent().getClassName());
        // CLEAR_TOP means a tap from the list replaces any screens stacked above an existing
        // instance.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
