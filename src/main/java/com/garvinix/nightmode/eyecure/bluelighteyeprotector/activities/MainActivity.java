/*
 * Keeps three things in step: the stored settings row, the running ServiceView and the screen's
 * own controls. onCreate copies the row into the switch and the two SeekBars before any listener
 * is set, then binds if the row says the filter is on. User moves are written to SettingsDatabase
 * and posted as FilterEvents on the default EventBus for the running filter. The service answers
 * with a local turn_off_switch broadcast and with FilterEvent 7646. Only the switch starts and
 * stops the service; binding just hands it the torch callback, and onDestroy undoes each
 * registration made in onCreate.
 */
package com.garvinix.nightmode.eyecure.bluelighteyeprotector.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.ads.InterstitialAd;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.ActionCallback;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.FlashlightController;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.NightModeTemplate;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.NightModeView;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.R;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.ads.AdIds;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.ads.InterstitialAdLoader;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.event.FilterEvent;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.service.ServiceView;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.storage.PreferenceStore;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.storage.SettingsDatabase;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.utils.PreferenceKeys;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;

import zalvetro.BaseActivity;
import zalvetro.GTextView;
import zalvetro.InfoDialog;

/**
 * Main screen: turns the filter service on and off and changes its preset, opacity and dimming.
 */
public class MainActivity extends BaseActivity implements NightModeView.OnTemplateSelectedListener {
    public InterstitialAdLoader interstitialAdLoader = new InterstitialAdLoader();
    private SettingsDatabase settings;
    /**
     * Created in onCreate. toggleTorch reads its turnedOn to choose between off and on, so this
     * one instance must serve every tap while the service stays bound.
     */
    FlashlightController flashlightController;
    private Switch filterSwitch;
    private SeekBar opacitySeekBar;
    /**
     * True only while bindService has accepted serviceConnection. unbindService throws on a
     * connection that is not bound, so every unbind checks this flag first.
     */
    private boolean bound = false;

    /**
     * The service sends this when its notification closes the filter.
     */
    private final BroadcastReceiver turnOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // setChecked fires the switch listener, so turnFilterOff runs as well: the row gets
            // on_off_status 0 and the binding is dropped.
            filterSwitch.setChecked(false);
        }
    };

    /**
     * Gives the running service the torch action of its notification.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            final ServiceView service = ((ServiceView.LocalBinder) binder).getService();
            // Until a binding connects, the notification's torch button has nothing to call;
            // TorchTest shows a tap on an unbound service changing nothing.
            service.setTorchController(new ActionCallback() {
                @Override
                public void onAction() {
                    toggleTorch(service);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        settings = SettingsDatabase.getInstance(this);
        PreferenceStore preferences = new PreferenceStore(this);
        if (preferences.getBoolean(PreferenceKeys.firstRunKey, true)) {
            // Creates the settings row, so that every other column reads its default.
            settings.writeColumn("on_off_status", 0);
            preferences.putBoolean(PreferenceKeys.firstRunKey, false);
        }
        flashlightController = new FlashlightController(this);

        GTextView title = findViewById(R.id.tvTitle);
        // createBoldText returns a SpannableString with one span that sets OpenSans-Bold over the
        // whole title.
        title.setText(createBoldText(getString(R.string.app_name)));

        NightModeView nightModeView = new NightModeView(this, this);
        // posKey holds the index of the preset picked last, or 0 before any pick; with 3 stored,
        // the fourth icon is highlighted and 2800K is shown.
        nightModeView.selectTemplate(preferences.getInt(PreferenceKeys.posKey, 0));
        ((FrameLayout) findViewById(R.id.presetContainer)).addView(nightModeView);

        // Column indexes follow the table order: 1 is on_off_status, 5 is sbval, 7 is
        // brightness_val.
        opacitySeekBar = findViewById(R.id.sbOpacity);
        opacitySeekBar.setProgress(settings.readColumn(5));
        // Each bar pairs a column with an event type: opacity uses sbval and type 4576, dimming
        // uses brightness_val and 8757.
        opacitySeekBar.setOnSeekBarChangeListener(new FilterSeekBarListener("sbval", 4576));
        SeekBar dimmingSeekBar = findViewById(R.id.sbDimming);
        dimmingSeekBar.setProgress(settings.readColumn(7));
        dimmingSeekBar.setOnSeekBarChangeListener(new FilterSeekBarListener("brightness_val", 8757));

        // The stored state is shown before the listener is set, so opening starts nothing.
        filterSwitch = findViewById(R.id.switchFilter);
        filterSwitch.setChecked(settings.readColumn(1) == 1);
        if (filterSwitch.isChecked()) {
            // Flag 0 only attaches to a service that is already running, for example one left on
            // from an earlier visit, so it gets the torch callback again.
            bindFilterService();
        }
        filterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Also runs for setChecked calls made by code. turnFilterOn's own
                // setChecked(false) therefore ends in turnFilterOff, and the receiver's uncheck
                // stops the service.
                if (isChecked) {
                    turnFilterOn();
                } else {
                    turnFilterOff();
                }
            }
        });

        // Local broadcasts reach only this process; the receiver stays registered until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(turnOffReceiver,
                new IntentFilter("turn_off_switch"));
        // Registers onFilterEvent. The matching unregister in onDestroy keeps the bus from calling
        // into a destroyed screen's views.
        EventBus.getDefault().register(this);
        interstitialAdLoader.load(this, new InterstitialAd(this, AdIds.interstitialPlacementId));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(turnOffReceiver);
        EventBus.getDefault().unregister(this);
        // Only the binding ends here. A started service keeps running after the screen closes, and
        // the next onCreate binds again from the stored on state.
        unbindFilterService();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // There is no super call, so Back never finishes this screen; ExitActivity decides whether
        // to leave or return.
        startActivity(new Intent(this, ExitActivity.class));
    }

    @Override
    public void onTemplateSelected(NightModeTemplate nightModeTemplate) {
        // Stored in int_color (column 4) and posted as type 5674, so both the row and a running
        // filter take the preset colour. Preset 1, for example, stores Color.argb(0, 237, 64, 15).
        settings.writeColumn("int_color", nightModeTemplate.getColor());
        EventBus.getDefault().post(new FilterEvent(5674, nightModeTemplate.getColor()));
    }

    /**
     * The service posts 7646 with the step its increase and decrease actions move sbval by.
     */
    @Subscribe
    public void onFilterEvent(FilterEvent filterEvent) {
        if (filterEvent.getType() == 7646) {
            // incrementProgressBy reports fromUser false, so FilterSeekBarListener neither writes
            // nor reposts what the service has already stored. The bar moves by the step even when
            // the column was clamped: with sbval at 5 and a step of 10, the column becomes 0 while
            // a bar at 100 shows 90. The bar also stops at its own maximum, so 95 plus 10 shows
            // 100.
            opacitySeekBar.incrementProgressBy(filterEvent.getValue());
        }
    }

    private void turnFilterOn() {
        // canDrawOverlays exists only from API 23; earlier versions grant the overlay at install,
        // so the check is skipped there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            // Unchecking re-enters the listener and runs turnFilterOff, so the row stays at
            // on_off_status 0; the user must tap again after granting.
            filterSwitch.setChecked(false);
            showOverlayPermissionDialog();
            return;
        }
        // Written before the start, so the row already says on by the time the service is created.
        settings.writeColumn("on_off_status", 1);
        // startForegroundService from Android O, startService before.
        ContextCompat.startForegroundService(this, new Intent(this, ServiceView.class));
        // The start is asynchronous. A flag-0 binding waits until the service exists, then
        // connects and hands over the torch callback.
        bindFilterService();
    }

    private void turnFilterOff() {
        settings.writeColumn("on_off_status", 0);
        unbindFilterService();
        stopService(new Intent(this, ServiceView.class));
    }

    /**
     * Flag 0 binds without creating the service, so binding never starts the filter.
     */
    private void bindFilterService() {
        bound = bindService(new Intent(this, ServiceView.class), serviceConnection, 0);
    }

    private void unbindFilterService() {
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
        }
    }

    private void showOverlayPermissionDialog() {
        final InfoDialog dialog = new InfoDialog(this);
        dialog.setListener(new InfoDialog.InfoDialogListener() {
            @Override
            public void onOk() {
                dialog.dismiss();
                // This only opens the system page for this package; the switch stays off until the
                // user taps it again.
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())));
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.setTitleResId(R.string.drawoverOtherTitle);
        dialog.setMessageResId(R.string.drawoverOtherSummery);
    }

    private void toggleTorch(ServiceView service) {
        // turnedOn is the controller's own record, so a second tap turns the torch off and has the
        // service show the off icon.
        if (flashlightController.turnedOn) {
            flashlightController.turnOff();
            service.setTorchOff();
            return;
        }
        // Index 0 holds statusOk or a failure. On failure, index 1 gives the reason: noFlashLight
        // picks its own message, and any other reason picks the generic one.
        ArrayList<String> statuses = flashlightController.turnOn();
        if (statuses.get(0).equals(FlashlightController.statusOk)) {
            service.setTorchOn();
        } else {
            // The service is not told about a failure, so its notification keeps the off icon.
            Toast.makeText(this, statuses.get(1).equals(FlashlightController.noFlashLight)
                    ? R.string.noFlashLight
                    : R.string.unableToStartTorch, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stores a user's move in the column and passes it to the running filter. Moves made by code
     * are only shown.
     */
    private class FilterSeekBarListener implements SeekBar.OnSeekBarChangeListener {
        /**
         * The column is the SettingsDatabase column name written on each user move; eventType is
         * the FilterEvent type posted with the new progress.
         */
        private final String column;
        private final int eventType;

        FilterSeekBarListener(String column, int eventType) {
            this.column = column;
            this.eventType = eventType;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // fromUser is false for setProgress and incrementProgressBy, so values shown by
            // onCreate or onFilterEvent are never written back. A code move to 10 leaves a stored
            // 51 unchanged.
            if (fromUser) {
                settings.writeColumn(column, progress);
                EventBus.getDefault().post(new FilterEvent(eventType, progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
