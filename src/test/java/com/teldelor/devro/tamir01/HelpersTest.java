package com.teldelor.devro.tamir01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Test
    public void timeIsMinutesAndTwoDigitSeconds() {
        assertEquals("0:00", TimeFormatter.format(0));
        assertEquals("1:05", TimeFormatter.format(65999));
        assertEquals("61:00", TimeFormatter.format(3660000));
    }

    @Test
    public void colourParsesAndRejectsBadInput() {
        assertEquals(0xffbebebe, ColorParser.parseColor("#bebebe"));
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
        HomeAsUpPolicy policy = new HomeAsUpPolicy();
        assertFalse(policy.resolveHomeAsUp(main, "none"));
        assertFalse(policy.resolveHomeAsUp(screen, "classic"));
    }
}
