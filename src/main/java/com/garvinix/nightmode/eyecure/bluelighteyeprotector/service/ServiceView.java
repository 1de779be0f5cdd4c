/*
 * Keeps a FilterView on screen as an overlay window and applies the stored and live settings to
 * it. onCreate reads color, color alpha and brightness from SettingsDatabase, adds the overlay if
 * permission allows and posts the foreground notification. The notification's buttons return as
 * intents to onStartCommand, which adjusts the stored alpha value. Live changes arrive as
 * FilterEvent posts on the default EventBus and reach onServiceEvents. A client bound through
 * LocalBinder can install the torch callback, and filterColor is shared by onCreate and
 * onServiceEvents to decide whether dimming applies.
 */
package com.garvinix.nightmode.eyecure.bluelighteyeprotector.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.garvinix.nightmode.eyecure.bluelighteyeprotector.ActionCallback;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.R;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.activities.MainActivity;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.event.FilterEvent;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.filter.FilterView;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.storage.PreferenceStore;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.storage.SettingsDatabase;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.utils.PreferenceKeys;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ServiceView extends Service {

    /**
     * The same id is used for startForeground and every later notify, so torch updates replace the
     * foreground notification instead of adding a second one.
     */
    private static int notificationId = 315;
    public RemoteViews notificationViews;
    AppWidgetManager widgetManager;
    Notification notification;
    ActionCallback torchController;
    private final String className = getClass().getSimpleName();
    /**
     * Divides a stored 0 to 100 alpha value into the fraction FilterView takes. 50 gives 0.4, and
     * the cap of 100 gives 0.8, so the tint never reaches full opacity.
     */
    private float alphaScale = 125f;
    /**
     * Divides the stored brightness value into a dim fraction. The table default of 30 gives about
     * 0.26, which FilterView draws as a black layer of alpha 66.
     */
    private float brightnessScale = 115f;
    /**
     * Set when onCreate could not add the overlay; onStartCommand then asks the service to stop.
     */
    private boolean overlayPermissionDenied = false;
    private boolean started = false;
    private WindowManager windowManager;
    private FilterView filterView;
    private WindowManager.LayoutParams layoutParams;
    private SettingsDatabase settings;
    private PreferenceStore preferences;
    private NotificationManager notificationManager;
    private int filterColor;
    /**
     * Amount each notification increase or decrease moves the stored alpha value. It is loaded
     * from preferences in onCreate and can be replaced by an event.
     */
    private int brightnessStep = 10;
    private final IBinder binder = new LocalBinder();

    /**
     * Needs showForegroundNotification to have run first, since that creates notificationViews and
     * notificationManager. Re-notifying under the same id redraws the icon in place.
     */
    public void setTorchOn() {
        notificationViews.setImageViewResource(R.id.ivNotificationTorch, R.drawable.on);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Called by a client that bound through LocalBinder. Until this is set, the torch action in
     * onStartCommand does nothing.
     */
    public void setTorchController(ActionCallback torchController) {
        this.torchController = torchController;
    }

    public void setTorchOff() {
        notificationViews.setImageViewResource(R.id.ivNotificationTorch, R.drawable.off);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Builds the custom notification whose buttons send intents back to this same service, then
     * promotes the service to the foreground with it.
     */
    void showForegroundNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "DEFAULT_CHANNEL_ID",
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            // From Android 8 the channel's sound settings govern, so the channel itself is
            // silenced as well as the builder.
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }

        //getting an instance of custom notification view, not simple text view
        notificationViews = new RemoteViews(getPackageName(), R.layout.noti);

        //creating intents
        Intent intentIncrease = new Intent(this, ServiceView.class);
        Intent intentDecrease = new Intent(this, ServiceView.class);
        Intent intentClose = new Intent(this, ServiceView.class);
        Intent intentTorch = new Intent(this, ServiceView.class);

        //setting action for each change action
        intentIncrease.setAction("increase_brightness");
        intentDecrease.setAction("decrease_brightness");
        intentClose.setAction("close_filter");
        intentTorch.setAction("torch");

        // All four share request code 0 but stay distinct PendingIntents, because their actions
        // differ and the action is part of Intent matching.
        PendingIntent pIntentForIncrease = PendingIntent.getService(this, 0, intentIncrease, 0);
        PendingIntent pIntentForDecrease = PendingIntent.getService(this, 0, intentDecrease, 0);
        PendingIntent pIntentForClose = PendingIntent.getService(this, 0, intentClose, 0);
        PendingIntent pIntentForTorch = PendingIntent.getService(this, 0, intentTorch, 0);

        PendingIntent mainActivityIntent =
                PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), 0);

        notificationViews.setOnClickPendingIntent(R.id.ivNotificationIncrease, pIntentForIncrease);
        notificationViews.setOnClickPendingIntent(R.id.ivNotificationDecrease, pIntentForDecrease);
        notificationViews.setOnClickPendingIntent(R.id.ivCloseNotification, pIntentForClose);
        notificationViews.setOnClickPendingIntent(R.id.ivNotificationSettings, mainActivityIntent);
        notificationViews.setOnClickPendingIntent(R.id.ivNotificationTorch, pIntentForTorch);

        //setting view as content view
        notification = new NotificationCompat.Builder(this, "DEFAULT_CHANNEL_ID")
                .setContent(notificationViews)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(getString(R.string.notificationTitle))
                .setContentText(getString(R.string.notificationSummery))
                .setSound(null)
                .build();

        // start service for foreground
        this.startForeground(notificationId, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder, and its getService hands out this running instance.
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        /*---marks the service as running---*/
        PreferenceKeys.appRunning = true;
        widgetManager = AppWidgetManager.getInstance(this);
        settings = SettingsDatabase.getInstance(this);
        preferences = new PreferenceStore(this);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        filterView = new FilterView(this);
        // Uses a step of 10 when the preference has never been set.
        brightnessStep = preferences.getInt(
                getString(R.string.increase_decrease_brightness_by_pref), 10);
        // Columns 4, 5 and 7 are int_color, sbval and brightness_val in config_table. readColumn
        // returns 0 while the table has no row.
        filterColor = settings.readColumn(4);
        float alpha = settings.readColumn(5) / alphaScale;
        float brightness = settings.readColumn(7) / brightnessScale;
        filterView.setFilterColor(filterColor);
        filterView.setFilterColorAlpha(alpha);

        // Set brightness to zero if black color selected
        filterView.setBrightness(brightness);
        // Black needs no extra dim layer, so brightness is forced to 0; onServiceEvents keeps the
        // same rule for later changes.
        if (filterColor == Color.BLACK) {
            filterView.setBrightness(0);
        }

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later require TYPE_APPLICATION_OVERLAY for app-drawn overlays; older
            // releases use the system overlay type.
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 218367768, PixelFormat.TRANSLUCENT);
        } else {
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, 17041176, PixelFormat.TRANSLUCENT);
        }

        // Anchor the overlay at the top-start corner of the screen
        layoutParams.gravity = Gravity.START | Gravity.TOP;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;

            int max;
            // Both sides take the longer screen edge so the square overlay still covers the
            // display after rotation. For example, 1080 by 2400 becomes 2400 by 2400.
            if (height >= width) {
                max = height;
            } else {
                max = width;
            }
            layoutParams.height = max;
            layoutParams.width = max;
        }



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android 6 the draw-over-apps permission must be granted at runtime. Without it
            // the view is never added, and the flag makes onStartCommand stop the service.
            if (Settings.canDrawOverlays(this)) {
                windowManager.addView(filterView, layoutParams);
            } else {
                overlayPermissionDenied = true;
                Toast.makeText(this, getString(R.string.drawoverOtherSummery), Toast.LENGTH_SHORT).show();
            }
        } else {
            windowManager.addView(filterView, layoutParams);
        }
        // Runs even when the overlay was refused, so startForeground is still called for this
        // start.
        showForegroundNotification();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first stops onServiceEvents from reaching a view that is about to be
        // removed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        overlayPermissionDenied = false;
        PreferenceKeys.appRunning = false;
        if (filterView != null) {
            // removeView throws when the view was never added, as after a refused permission, so
            // that failure is caught and logged.
            try {
                windowManager.removeView(filterView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            stopForeground(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void onServiceEvents(FilterEvent filterEvent) {
        // Only types 3278, 4576, 8757 and 5674 act here. The 7646 events that onStartCommand posts
        // fall through, so they do not loop back into this service.
        switch (filterEvent.getType()) {
            case 3278:
                // Replaces the step used by later increase and decrease clicks from the
                // notification.
                brightnessStep = filterEvent.getValue();
                break;
            case 4576:
                // The value is a 0 to 100 alpha setting, scaled the same way as the stored sbval.
                float alpha = filterEvent.getValue() / alphaScale;
                filterView.setFilterColorAlpha(alpha);
                break;
            case 8757:
                // Brightness changes are ignored while black is the tint, matching onCreate.
                if (filterColor != Color.BLACK) {
                    float brightness = filterEvent.getValue() / brightnessScale;
                    filterView.setBrightness(brightness);
                }
                break;
            case 5674:
                filterColor = filterEvent.getValue();
                // Brightness is recomputed before the color changes. Switching to black clears the
                // dim layer, and leaving black restores the stored brightness_val, since
                // brightness events were ignored meanwhile.
                filterView.setBrightness(filterColor == Color.BLACK ? 0
                        : settings.readColumn(7) / brightnessScale);
                filterView.setFilterColor(filterColor);
                break;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stopSelf only requests the stop, so the intent below is still handled for this call.
        if (overlayPermissionDenied) {
            this.stopSelf();
        }
        // A sticky restart can deliver a null intent, and then there is no action to handle.
        if (null == intent) {
            return START_STICKY;
        }

        if (intent.getAction() != null && intent.getAction().equals("increase_brightness")) {
            EventBus.getDefault().post(new FilterEvent(7646, brightnessStep));
            // Column 5 is sbval. For example, stored 95 plus step 10 is 105, which is above the
            // cap, so alpha is pinned at 100 / 125 = 0.8 and 100 is stored.
            int newBrightness = settings.readColumn(5) + brightnessStep;
            float alpha = newBrightness / alphaScale;
            if (newBrightness > 100) {
                alpha = 100.0f / alphaScale;
                filterView.setFilterColorAlpha(alpha);
                settings.writeColumn("sbval", 100);
                return START_STICKY;
            }
            settings.writeColumn("sbval", newBrightness);
            filterView.setFilterColorAlpha(alpha);

        } else if (intent.getAction() != null && intent.getAction().equals("decrease_brightness")) {
            EventBus.getDefault().post(new FilterEvent(7646, -brightnessStep));
            // Mirrors the increase branch: a result below zero is clamped, so alpha 0 and value 0
            // are stored.
            int newBrightness = settings.readColumn(5) - brightnessStep;
            float alpha = newBrightness / alphaScale;
            if (newBrightness < 0) {
                alpha = 0 / alphaScale;
                filterView.setFilterColorAlpha(alpha);
                settings.writeColumn("sbval", 0);
                return START_STICKY;
            }
            settings.writeColumn("sbval", newBrightness);
            filterView.setFilterColorAlpha(alpha);

        } else if (intent.getAction() != null && intent.getAction().equals("close_filter")) {
            // Sends turn_off_switch as a local broadcast for in-app receivers, then stops.
            // onDestroy removes the overlay and the notification.
            EventBus.getDefault().post(new FilterEvent(7646, brightnessStep));
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("turn_off_switch"));
            this.stopSelf();
        } else if(intent.getAction() != null && intent.getAction().equals("torch")){
            // No controller until a MainActivity has bound, for example after a start at boot.
            if (torchController != null) {
                torchController.onAction();
            }
        }
        return START_STICKY;
    }

    /**
     * Lets a client in the same process reach the service object directly after binding.
     */
    public class LocalBinder extends Binder {
        public ServiceView getService() {
            return ServiceView.this;
        }
    }

}
