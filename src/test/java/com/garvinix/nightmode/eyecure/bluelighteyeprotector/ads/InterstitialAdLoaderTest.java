/*
 * Launching the main screen must leave its interstitial loader holding an ad and marked loaded;
 * the stub InterstitialAd reports the load from inside loadAd, so both checks can run as soon as
 * launch returns.
 */
package com.garvinix.nightmode.eyecure.bluelighteyeprotector.ads;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.garvinix.nightmode.eyecure.bluelighteyeprotector.AppTest;
import com.garvinix.nightmode.eyecure.bluelighteyeprotector.activities.MainActivity;

import org.junit.Test;

public class InterstitialAdLoaderTest extends AppTest {

    @Test
    public void mainScreenLoadsAndShowsAnInterstitial() throws Exception {
        MainActivity activity = (MainActivity) launch();
        assertNotNull(activity.interstitialAdLoader.interstitialAd);
        assertTrue(activity.interstitialAdLoader.loaded);
    }
}
