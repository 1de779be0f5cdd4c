package com.garvinix.nightmode.eyecure.bluelighteyeprotector.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.garvinix.nightmode.eyecure.bluelighteyeprotector.storage.SettingsDatabase;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.service.ServiceView;

// Here is where app launches on boot complete
public class BootCompletedReceiver extends BroadcastReceiver {

    /**
     * Holds the store looked up on the last broadcast; each handled action fetches it again before
     * use.
     */
    SettingsDatabase settings;

    @Override
    public void onReceive(Context context, Intent intent) {
        //Checking boot completion, or any other action except a package update

        if(intent.getAction() != null && intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            settings = SettingsDatabase.getInstance(context);
            //Open app view when device is boot and if the mode is on
            if (settings.readColumn(1) == 1) {
                // From Android O, a service launched from the background must be started as a
                // foreground service and must call startForeground soon after, or the system stops
                // it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    Intent serviceIntent = new Intent(context, ServiceView.class);
                    context.startForegroundService(serviceIntent);
                }else{
                    Intent serviceIntent = new Intent(context, ServiceView.class);
                    context.startService(serviceIntent);
                }
            }
        } else if (intent.getAction() != null && !intent.getAction().equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            settings = SettingsDatabase.getInstance(context);
            //Open app view if the mode is on
            if (settings.readColumn(1) == 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                    Intent serviceIntent = new Intent(context, ServiceView.class);
                    context.startForegroundService(serviceIntent);
                }else{
                    Intent serviceIntent = new Intent(context, ServiceView.class);
                    context.startService(serviceIntent);
                }
            }
        }
    }
}
