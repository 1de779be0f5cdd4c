/*
 * Carries an int type code and an int value. MainActivity, the service and the tests post and
 * receive it on the default EventBus and dispatch on the type.
 */
package com.garvinix.nightmode.eyecure.bluelighteyeprotector.event;

/**
 * Posted on the default EventBus to change the running filter. The type says what the value is,
 * for example 5674 a color and 4576 an opacity.
 */
public class FilterEvent {
    private final int type;
    private final int value;

    public FilterEvent(int type, int value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }
}
