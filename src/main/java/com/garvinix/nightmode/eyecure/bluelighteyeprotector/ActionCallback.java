/*
 * Declares a one-method callback with no arguments or result.
 */
package com.garvinix.nightmode.eyecure.bluelighteyeprotector;

public interface ActionCallback {
    void onAction();
}
