/*
 * Checks that the boot broadcast starts the ServiceView filter service only when the stored
 * on_off_status is 1, and that a package-replaced broadcast starts no service. The first test
 * finds receivers through the package manager, so it tests the manifest registration as well as
 * the receiver code. Results come from Robolectric's record of started services.
 */
package com.garvinix.nightmode.eyecure.bluelighteyeprotector.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.garvinix.nightmode.eyecure.bluelighteyeprotector.AppTest;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.service.ServiceView;

import org.junit.Test;

public class BootCompletedReceiverTest extends AppTest {

    /** Delivers the broadcast to the receivers the manifest registers for it, as Android does. */
    private Intent startedAfter(String action) throws Exception {
        Intent intent = new Intent(action);
        // The package manager resolves against the manifest, so a receiver not registered for this
        // action is never called, and the second boot check then fails.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            // Each receiver is built through its no-argument constructor by reflection, as the
            // system would, and is given the application as its context.
            Class.forName(receiver.activityInfo.name).asSubclass(BroadcastReceiver.class)
                    .getDeclaredConstructor().newInstance().onReceive(app, intent);
        }
        // Returns the oldest recorded start and removes it, or null when no service was started.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void bootStartsFilterOnlyWhenSwitchedOn() throws Exception {
        // With on_off_status not yet written, boot starts nothing.
        assertNull(startedAfter(Intent.ACTION_BOOT_COMPLETED));

        settings.writeColumn("on_off_status", 1);
        assertEquals(ServiceView.class.getName(),
                startedAfter(Intent.ACTION_BOOT_COMPLETED).getComponent().getClassName());
    }

    @Test
    public void packageReplacedStartsNothing() {
        settings.writeColumn("on_off_status", 1);
        // The receiver is called directly rather than through startedAfter, so this checks its own
        // handling of the action, whatever the manifest declares.
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
