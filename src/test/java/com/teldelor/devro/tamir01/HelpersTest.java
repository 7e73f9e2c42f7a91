/*
 * Checks the app's small helpers under Robolectric: time and colour formatting, the home-as-up
 * decision, a screen's options menu, and the activity chooser model's change notifications. Each
 * test builds what it needs itself. Only the menu test goes through ScreenHost, which starts the
 * screen from Main's list as a launcher tap would.
 */
package com.teldelor.devro.tamir01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void timeIsMinutesAndTwoDigitSeconds() {
        assertEquals("0:00", TimeFormatter.format(0));
        // The input is milliseconds, and the fraction of a second is dropped, not rounded: 65999
        // ms is 65 whole seconds, which shows as 1:05.
        assertEquals("1:05", TimeFormatter.format(65999));
        // Minutes are never folded into hours: 3660000 ms is 3660 s, which shows as 61:00.
        assertEquals("61:00", TimeFormatter.format(3660000));
    }

    @Test
    public void colourParsesAndRejectsBadInput() {
        // A six-digit colour gets a full alpha byte, giving 0xff in front of the parsed value.
        assertEquals(0xffbebebe, ColorParser.parseColor("#bebebe"));
        // If parseColor returns, the AssertionError fails the test. Only IllegalArgumentException
        // is caught, so any other exception type also fails it.
        try {
            ColorParser.parseColor("bebebe");
            throw new AssertionError("accepted a colour without #");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void homeAsUpIsOffOnlyForNoneWithoutUpTargetAndIsCached() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(new HomeAsUpPolicy().resolveHomeAsUp(main, "classic"));
        assertTrue(new HomeAsUpPolicy().resolveHomeAsUp(screen, "none"));
        // One instance is asked twice, so the second answer shows the cache. Its first result,
        // false for Main with "none", comes back for a plain Activity with "classic" as well.
        HomeAsUpPolicy policy = new HomeAsUpPolicy();
        assertFalse(policy.resolveHomeAsUp(main, "none"));
        assertFalse(policy.resolveHomeAsUp(screen, "classic"));
    }

    @Test
    public void optionsMenuOpensAboutAndUpReturnsToMain() {
        Audio82704 screen = new ScreenHost().open(Audio82704.class).get();
        // clickMenuItem returns true only when the screen handled the item.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.about));
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        assertEquals("Copyright © 2016", ((TextView) about.findViewById(R.id.copyright)).getText().toString());

        // The home item starts Main with CLEAR_TOP, so the app goes back to the existing Main
        // rather than stacking a new one.
        assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
        Intent up = shadowOf(screen).getNextStartedActivity();
        assertEquals(Main.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void chooserTellsObserversWhenANewIntentResolvesToNothing() {
        ActivityChooserModel model = ActivityChooserModel.getDataModel(RuntimeEnvironment.getApplication(), null);
        // A one-element array lets the anonymous observer change a value captured from this
        // method.
        final int[] changes = {0};
        model.registerObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // In Robolectric's environment the launcher intent resolves to exactly one activity. The
        // made-up action at 79 resolves to none.
        model.setIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(1, model.getActivityCount());
        model.setIntent(new Intent("com.teldelor.devro.tamir01.action.NONE"));
        assertEquals(0, model.getActivityCount());
        // Both setIntent calls notify observers, including the one that empties the list.
        assertEquals(2, changes[0]);
    }
}
