/*
 * Checks the exit flow. Back on the main screen starts ExitActivity without finishing the main
 * screen, and Back on the exit screen is ignored. The cancel button returns to MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and finishes; the exit button only finishes.
 */
package com.garvinix.nightmode.eyecure.bluelighteyeprotector.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garvinix.nightmode.eyecure.bluelighteyeprotector.AppTest;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ExitActivityTest extends AppTest {

    /** Presses Back on the main screen and opens the exit screen it asks for. */
    private ExitActivity openFromMainScreen() throws Exception {
        Activity main = launch();
        main.onBackPressed();
        // The exit screen is built from this recorded intent, the way Android would start it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), intent.getComponent().getClassName());
        // The main screen stays alive behind the exit screen, which is why cancel can clear back
        // to it.
        assertFalse(main.isFinishing());
        return Robolectric.buildActivity(ExitActivity.class, intent).setup().get();
    }

    @Test
    public void cancelReturnsToMainScreen() throws Exception {
        ExitActivity exit = openFromMainScreen();
        // Back here must not close the screen; only the two buttons decide.
        exit.onBackPressed();
        assertFalse(exit.isFinishing());

        exit.findViewById(R.id.btnCancelExit).performClick();
        Intent intent = shadowOf(exit).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(exit.isFinishing());
    }

    @Test
    public void exitClosesTheApp() throws Exception {
        ExitActivity exit = openFromMainScreen();
        exit.findViewById(R.id.btnExit).performClick();
        assertTrue(exit.isFinishing());
    }
}
