/*
 * Stand-in for AnyChart-Android (com.anychart), a renderer that is not served. It keeps the
 * settings and data that it is given; nothing is drawn but a plain view.
 */
package com.anychart.chart.common.listener;

public class ListenersInterface {
    public abstract static class OnClickListener {
        public final String[] fields;

        public OnClickListener(String[] fields) {
            this.fields = fields;
        }

        public abstract void onClick(Event event);
    }
}
