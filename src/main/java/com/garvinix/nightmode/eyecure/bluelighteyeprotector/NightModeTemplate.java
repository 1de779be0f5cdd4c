/*
 * Holds one colour preset: its display name, colour value, temperature label, icon resource and
 * whether it is currently selected. Fields are package-visible, and the adapter in NightModeView
 * reads selected directly.
 */
package com.garvinix.nightmode.eyecure.bluelighteyeprotector;

public class NightModeTemplate {
    String name;
    int color;
    Boolean selected;
    String temperature;
    int iconRes;

    public NightModeTemplate(String name, int color, String temperature, Boolean selected, int iconRes) {
        this.name = name;
        this.color = color;
        this.iconRes = iconRes;
        this.temperature = temperature;
        this.selected = selected;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public int getColor() {
        return color;
    }

    public String getTemperature() {
        return temperature;
    }
}
