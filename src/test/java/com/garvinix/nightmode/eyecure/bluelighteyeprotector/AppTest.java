/*
 * Base for the Robolectric tests. Before each test it drops the SettingsDatabase and EventBus
 * singletons, builds one ServiceView and registers that instance's binder, so every bindService
 * the app makes connects to it. Helpers then drive the real flows: launch resolves the launcher
 * intent, and switchFilterOn taps the switch and creates the service from the recorded start
 * intent. deliver and tapNotification send the service what its notification buttons send. Started
 * services are only recorded, so a test that taps a button must deliver the started intent itself.
 */
package com.garvinix.nightmode.eyecure.bluelighteyeprotector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;

import com.garvinix.nightmode.eyecure.bluelighteyeprotector.activities.MainActivity;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.service.ServiceView;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.storage.SettingsDatabase;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/**
 * Gives each test a fresh settings row and event bus, and starts the app's parts the way Android
 * does: activities from their intents, the service from the intent the app started it with.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected SettingsDatabase settings;
    /** The one ServiceView of the test, bound to by the app before and after it runs. */
    protected ServiceController<ServiceView> service;

    @Before
    public void resetStatics() {
        // Static singletons would otherwise carry the previous test's database handle and bus
        // subscribers into this test.
        ReflectionHelpers.setStaticField(SettingsDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        app = RuntimeEnvironment.getApplication();
        settings = SettingsDatabase.getInstance(app);
        // Built but not created; switchFilterOn or the test itself creates it.
        service = Robolectric.buildService(ServiceView.class);
        // From now on, binding to ServiceView yields this binder, so MainActivity's connection
        // hands its torch callback to the very instance the test drives.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ServiceView.class), service.get().onBind(null));
    }

    /** Starts the activity that the launcher intent names. */
    protected Activity launch() throws ClassNotFoundException {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Resolving the launcher intent also checks which activity the manifest starts. setup runs
        // the lifecycle through resume.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /**
     * Opens the main screen with overlay permission, turns the filter on with its switch and
     * creates the service from the intent that the app started it with.
     */
    protected MainActivity switchFilterOn() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = (MainActivity) launch();
        ((Switch) activity.findViewById(R.id.switchFilter)).performClick();
        // Takes the intent that startForegroundService recorded when the switch was tapped.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ServiceView.class.getName(), intent.getComponent().getClassName());
        // startId 1 belongs to the first start; deliver uses 2 for later intents.
        service.withIntent(intent).create().startCommand(0, 1);
        return activity;
    }

    /** Sends the service an intent, as a notification button or another app does. */
    protected void deliver(Intent intent) {
        service.withIntent(intent).startCommand(0, 2);
    }

    /** The running service's notification as the user sees it. */
    protected View notificationView() {
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    /** Taps a button of the running service's notification. */
    protected void tapNotification(int buttonId) {
        // Clearing first makes the next getNextStartedService return the intent this tap produced,
        // not an older one.
        shadowOf(app).clearStartedServices();
        notificationView().findViewById(buttonId).performClick();
    }
}
