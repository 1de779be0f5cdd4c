package com.garvinix.nightmode.eyecure.bluelighteyeprotector;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.garvinix.nightmode.eyecure.bluelighteyeprotector.service.ServiceView;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.storage.SettingsDatabase;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Gives each test a fresh settings row and event bus, and starts the app's parts the way Android
 * does: activities from their intents, the service from the intent the app started it with.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected SettingsDatabase settings;

    @Before
    public void resetStatics() {
        ReflectionHelpers.setStaticField(SettingsDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        app = RuntimeEnvironment.getApplication();
        settings = SettingsDatabase.getInstance(app);
    }

    /** Starts the activity that the launcher intent names. */
    protected Activity launch() throws ClassNotFoundException {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Creates the service the app last started and lets bound clients reach it. */
    protected ServiceView runStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ServiceView.class.getName(), intent.getComponent().getClassName());
        ServiceView service = Robolectric.buildService(ServiceView.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ServiceView.class), service.onBind(intent));
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }
}
