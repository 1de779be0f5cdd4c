// Stand-in for the ad network's SDK, which is not rebuilt here: an ad the listener is told about.
package com.facebook.ads;

/**
 * Declares no methods, unlike the SDK's Ad.
 */
public interface Ad {
}
