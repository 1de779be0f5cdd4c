/*
 * Holds the string keys used for stored preferences, plus one static appRunning flag that any code
 * can read or change at runtime.
 */
package com.garvinix.nightmode.eyecure.bluelighteyeprotector.utils;

public class PreferenceKeys {
    public static String posKey = "pos";
    public static String colorPosKey = "color_pos";
    public static String firstRunKey = "is_app_running_first_time";
    public static boolean appRunning = false;
    public static String helperDialogKey = "helper_dialog";
    public static String introKey = "intro";
}
