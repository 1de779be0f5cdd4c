/*
 * Checks the torch button in the service's notification, which works only through the callback
 * MainActivity hands the service when it binds. Each test turns the filter on with or without the
 * camera flash feature, taps the button, delivers the resulting intent and reads one pixel of the
 * redrawn icon. That pixel is 0xFFFFD600 after turning on and 0xFF616161 when off. On failure the
 * icon stays off, a toast explains, and a camera that failed is released.
 */
package com.garvinix.nightmode.eyecure.bluelighteyeprotector.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.garvinix.nightmode.eyecure.bluelighteyeprotector.AppTest;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The notification's torch button, handed to the service by the main screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TorchTest extends AppTest {
    private MainActivity activity;

    /** Turns the filter on from the main screen on a device with or without a camera flash. */
    private void switchFilterOnWithFlash(boolean hasFlash) throws Exception {
        // Without FEATURE_CAMERA_FLASH the tap ends in the noFlashLight toast, as
        // withoutFlashTheUserIsTold expects.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, hasFlash);
        activity = switchFilterOn();
    }

    /** Taps the torch button and returns the colour of the icon the notification then shows. */
    private int tapTorch() {
        tapNotification(R.id.ivNotificationTorch);
        deliver(shadowOf(app).getNextStartedService());
        ImageView icon = notificationView().findViewById(R.id.ivNotificationTorch);
        return ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(16, 16);
    }

    @Test
    public void torchButtonTogglesTheFlashlight() throws Exception {
        switchFilterOnWithFlash(true);

        assertEquals(0xFFFFD600, tapTorch());
        assertTrue(activity.flashlightController.turnedOn);
        assertEquals(0xFF616161, tapTorch());
        assertFalse(activity.flashlightController.turnedOn);
    }

    @Test
    public void withoutFlashTheUserIsTold() throws Exception {
        switchFilterOnWithFlash(false);

        assertEquals(0xFF616161, tapTorch());
        assertFalse(activity.flashlightController.turnedOn);
        assertEquals(app.getString(R.string.noFlashLight), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = TorchRejectingCamera.class)
    public void cameraErrorIsToldAndTheCameraReleased() throws Exception {
        switchFilterOnWithFlash(true);

        assertEquals(0xFF616161, tapTorch());
        assertFalse(activity.flashlightController.turnedOn);
        assertEquals(app.getString(R.string.unableToStartTorch), ShadowToast.getTextOfLatestToast());
        assertTrue(TorchRejectingCamera.last.isReleased());
    }

    @Test
    public void torchBeforeTheMainScreenBindsDoesNothing() {
        ShadowSettings.setCanDrawOverlays(true);
        // The service runs but no activity has bound to it, so it has no torch callback and the
        // tap leaves the icon off.
        service.create();
        assertEquals(0xFF616161, tapTorch());
    }

    /** A camera that opens but rejects torch mode when its preview starts. */
    @Implements(Camera.class)
    public static class TorchRejectingCamera extends ShadowCamera {
        static TorchRejectingCamera last;

        @Implementation
        protected void startPreview() {
            last = this;
            throw new RuntimeException("torch mode rejected");
        }
    }
}
