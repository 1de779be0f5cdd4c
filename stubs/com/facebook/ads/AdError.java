// Stand-in for the ad network's SDK, which is not rebuilt here: why an ad failed. This stand-in
// never fails, so nothing creates one.
package com.facebook.ads;

/**
 * Holds no code or message, unlike the SDK's AdError.
 */
public class AdError {
}
