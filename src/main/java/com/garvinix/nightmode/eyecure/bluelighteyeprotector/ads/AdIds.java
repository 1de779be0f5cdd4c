/*
 * Holds ad identifiers; the placement id appends a suffix to the app id.
 */
package com.garvinix.nightmode.eyecure.bluelighteyeprotector.ads;

public class AdIds {
    static String appId = "YOUR_FACEBOOK_APP_ID";
    public static String interstitialPlacementId = appId + "_YOUR_PLACEMENT_ID";
}
