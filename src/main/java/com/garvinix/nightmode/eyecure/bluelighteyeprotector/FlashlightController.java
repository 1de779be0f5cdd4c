/*
 * Switches the camera flash into torch mode through the legacy Camera API and back off. turnOn
 * opens the camera, sets torch mode and starts a preview, keeping the camera in a field that
 * turnOff later stops and releases. The turnedOn flag ties the two calls together so neither
 * repeats its work. turnOn reports its outcome as a list of status strings instead of throwing.
 */
package com.garvinix.nightmode.eyecure.bluelighteyeprotector;

import static android.content.pm.PackageManager.FEATURE_CAMERA_FLASH;
import static android.hardware.Camera.Parameters.FLASH_MODE_TORCH;

import android.content.Context;
import android.hardware.Camera;

import java.util.ArrayList;

public class FlashlightController{

    private Context context;
    /**
     * Set true only after every step of turnOn succeeds; turnOff resets it.
     */
    public boolean turnedOn;
    public static String statusOk = "status_ok";
    private static String statusFailed = "status_failed";
    private static String unableToStart = "unable_to_start";
    public static String noFlashLight = "no_flash_light";
    private Camera camera;
    private Camera.Parameters cameraParameters;

    public FlashlightController(Context context) {
        this.context = context;
        this.turnedOn = false;
    }

    /**
     * Returns a list whose first entry is statusOk or statusFailed and, on failure, a second entry
     * giving the reason; a device without a flash gets [status_failed, no_flash_light]. A call
     * while already on leaves the camera alone and returns [status_ok].
     */
    public ArrayList<String> turnOn() {
        ArrayList<String> statuses = new ArrayList<>();

        statuses.add(statusOk);
        if (context.getPackageManager().hasSystemFeature(FEATURE_CAMERA_FLASH)) {
            try {
                if (!this.turnedOn) {
                    this.camera = Camera.open();
                    this.cameraParameters = this.camera.getParameters();
                    cameraParameters.setFlashMode(FLASH_MODE_TORCH);
                    this.camera.setParameters(this.cameraParameters);
                    this.camera.startPreview();
                    this.turnedOn = true;
                }
            } catch (Exception e) {
                // A camera opened before the failure is released, or later opens find it busy.
                if (this.camera != null) {
                    this.camera.release();
                    this.camera = null;
                }
                statuses.set(0, statusFailed);
                statuses.add(unableToStart);
            }
        } else {
            statuses.set(0, statusFailed);
            statuses.add(noFlashLight);
        }

        return statuses;
    }

    public void turnOff() {
        // Has no effect unless turnOn completed, so a second call or a call before turnOn does
        // nothing.
        if (this.turnedOn && this.camera != null && this.cameraParameters != null) {
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
            this.turnedOn = false;
        }
    }
}
