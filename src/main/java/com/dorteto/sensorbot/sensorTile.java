/*
 * Plain mutable holder for one sensor tile: icon resource id, name, unit, up to three label/value
 * text pairs, and a display flag.
 */
package com.dorteto.sensorbot;

public class sensorTile {
    public int icon;
    public String name;
    public String label1;
    public String label2;
    public String label3;
    public String value1;
    public String value2;
    public String value3;
    public String unit;
    /**
     * The adapter counts and draws only tiles with this set.
     */
    public boolean show;

    /**
     * Unit comes third here, before the labels, unlike the field order.
     */
    public sensorTile(int icon, String name, String unit, String label1, String label2, String label3, String value1, String value2, String value3, boolean show) {
        super();
        this.icon = icon;
        this.name = name;
        this.unit = unit;
        this.label1 = label1;
        this.label2 = label2;
        this.label3 = label3;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
        this.show = show;
    }
}
