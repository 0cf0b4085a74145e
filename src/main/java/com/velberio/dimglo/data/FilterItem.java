/*
 * Holds one filter row in memory with public, mutable fields, and the adapters change defaultOrNot
 * on it directly. The full constructor mirrors the table's eight columns. The two-argument one
 * sets only brightness and color, leaving id 0 and both strings null.
 */
package com.velberio.dimglo.data;

public final class FilterItem {

    public int id;
    public String name;
    public int brightness;
    public int color;
    public String defaultOrNot;
    public int colorBarPosition;
    public int alphaBarPosition;
    public int usageCount;

    public FilterItem(int id, String name, int brightness, int color, String defaultOrNot, int colorBar, int alphaBar, int usageCount) {
        this.id = id;
        this.name = name;
        this.brightness = brightness;
        this.color = color;
        this.defaultOrNot = defaultOrNot;
        this.colorBarPosition = colorBar;
        this.alphaBarPosition = alphaBar;
        this.usageCount = usageCount;
    }

    public FilterItem(int brightness, int color) {
        this.brightness = brightness;
        this.color = color;
    }
}
