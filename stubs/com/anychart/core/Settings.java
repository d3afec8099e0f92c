/*
 * Stand-in for AnyChart-Android (com.anychart), a renderer that is not served. It keeps the
 * settings and data that it is given; nothing is drawn but a plain view.
 */
package com.anychart.core;

import com.anychart.enums.Orientation;
import com.anychart.enums.SelectionMode;
import com.anychart.graphics.vector.SolidFill;

import java.util.LinkedHashMap;
import java.util.Map;

/** One group of chart settings (axis, scale, title, tooltip...): each setter stores its value. */
public class Settings {
    public final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, Settings> children = new LinkedHashMap<>();

    /**
     * Each setter only records its value under a fixed key here; nothing reaches a renderer,
     * unlike AnyChart-Android, whose setters send JavaScript calls to the chart in its web view.
     */
    protected Settings set(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public Settings child(String key) {
        return children.computeIfAbsent(key, k -> new Settings());
    }

    public Settings orientation(String v) { return set("orientation", v); }
    public Settings orientation(Orientation v) { return set("orientation", v); }
    public Settings labels(String v) { return set("labels", v); }
    public Settings labels() { return child("labels"); }
    public Settings stroke(String v) { return set("stroke", v); }
    public Settings fill(SolidFill v) { return set("fill", v); }
    public Settings ticks(boolean v) { return set("ticks", v); }
    public Settings ticks() { return child("ticks"); }
    public Settings interval(Number v) { return set("interval", v); }
    public Settings minimum(Number v) { return set("minimum", v); }
    public Settings maximum(Number v) { return set("maximum", v); }
    public Settings inverted(boolean v) { return set("inverted", v); }
    public Settings padding(Double top, Double right, Double bottom, Double left) {
        return set("padding", new Double[]{top, right, bottom, left});
    }
    public Settings enabled(boolean v) { return set("enabled", v); }
    public Settings text(String v) { return set("text", v); }
    public Settings title() { return child("title"); }
    public Settings useHtml(boolean v) { return set("useHtml", v); }
    public Settings format(String v) { return set("format", v); }
    public Settings selectionMode(SelectionMode v) { return set("selectionMode", v); }
    public Settings colors(String[] v) { return set("colors", v); }
}
